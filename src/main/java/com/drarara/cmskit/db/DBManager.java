package com.drarara.cmskit.db;

/**
 * Process-wide holder of the SDK's database; made once when the client starts.
 */
public class DBManager {
    public static DBManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }
}
