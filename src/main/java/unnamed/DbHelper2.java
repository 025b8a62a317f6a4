/*
 * Supplies the database for DbHelper. The name passed to the constructor is not used, and
 * getDatabase returns whatever App.getDatabase returns on each call.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.sylarix.cs.common.app.App;

public class DbHelper2 {
    public ErrorHandler logger = new ErrorHandler();

    public DbHelper2(String dbName) {
    }

    /******************************************************
     * 取数据库对象
     ******************************************************/
    public SQLiteDatabase getDatabase() {
        return App.getDatabase();
    }
}
