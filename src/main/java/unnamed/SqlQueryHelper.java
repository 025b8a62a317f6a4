/*
 * Runs raw SQL against the app's database, either reading one scalar or executing a statement. Any
 * exception is logged and turned into "" or false.
 */
package unnamed;

import android.database.Cursor;

import com.sylarix.cs.common.app.App;

/**
 * 直接执行 SQL 语句的帮助类
 */
public class SqlQueryHelper {

    /** 第一行第一列的值；无结果、NULL 或出错时为 "" */
    public String queryValue(String sql) {
        Cursor c = null;
        try {
            c = App.getDatabase().rawQuery(sql, null);
            // moveToFirst is false on an empty result, and isNull catches SQL NULL; both fall
            // through to "".
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            LogUtil2.info("SqlQueryHelper", sql + " : " + e);
        } finally {
            // Runs on every path, including the early return, so the cursor is always closed once
            // opened.
            if (c != null) c.close();
        }
        return "";
    }

    /** 执行一条不返回结果的语句，成功返回 true */
    public boolean execute(String sql) {
        try {
            App.getDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            LogUtil2.info("SqlQueryHelper", sql + " : " + e);
            return false;
        }
    }
}
