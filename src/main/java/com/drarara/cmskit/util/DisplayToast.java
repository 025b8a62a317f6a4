package com.drarara.cmskit.util;

import android.content.Context;

/**
 * Holds the application context the SDK's toasts are shown with.
 */
public class DisplayToast {
    public static DisplayToast instance;
    public Context context;

    public static synchronized DisplayToast getInstance() {
        if (instance == null) {
            instance = new DisplayToast();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so a passed-in activity isn't held. MToast fails until
        // init has run.
        this.context = context.getApplicationContext();
    }
}
