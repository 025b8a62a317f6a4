/*
 * Maps one database row to a column-name-to-string map and runs its queries against
 * App.getDatabase(). Subclasses name the table, the key columns and every column. Values set on
 * the keys become the WHERE clause, which where() builds with its arguments in a parallel list.
 * load and insert take a snapshot of the keys into stored, and update and delete use it to find
 * the row even after a key has changed. Database exceptions go to ErrorReporter.reportError, and
 * the boolean methods then return false.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylarix.cs.common.app.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 一张表的一行及其增删改查：列值按列名保存，键列（keys）中已设置的值作为查询条件。
 * null 或 "null" 的列值按空串写入，与工程中已有 DAO 一致。
 */
public abstract class TableRow implements Record, Serializable {
    public static final long serialVersionUID = 1L;

    private final String table;
    /**
     * Key columns; only those holding a value other than null or "null" constrain a query.
     */
    private final String[] keys;
    /**
     * Every column that readRow reads and contentValues writes; keys must be listed here too, or
     * they are never read or written.
     */
    private final String[] columns;
    /**
     * Current values, whether set or read. An entry present with null still counts for update,
     * which writes it as "".
     */
    private final HashMap<String, String> values = new HashMap<String, String>();
    /** ErrorReporter.reportError 记录错误处 */
    public ErrorHandler mErrors = new ErrorHandler();
    /** 上次读出或写入时的键值，update/delete 以它定位该行 */
    private HashMap<String, String> stored;

    protected TableRow(String table, String[] keys, String... columns) {
        this.table = table;
        this.keys = keys;
        this.columns = columns;
    }

    protected String get(String column) {
        return values.get(column);
    }

    protected void set(String column, String value) {
        values.put(column, value);
    }

    /**
     * Example: keys {"UserID","UserCode"} with UserID "7" and UserCode unset give "1=1 and
     * UserID=?" and args ["7"]. With no key set, the clause stays "1=1" and matches every row.
     */
    private String where(HashMap<String, String> from, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder("1=1");
        for (String key : keys) {
            String v = from.get(key);
            if (v != null && !v.equals("null")) {
                sb.append(" and ").append(key).append("=?");
                args.add(v);
            }
        }
        return sb.toString();
    }

    /**
     * Unset keys are copied as null, which where() later skips.
     */
    private HashMap<String, String> keyValues() {
        HashMap<String, String> k = new HashMap<String, String>();
        for (String key : keys) {
            k.put(key, values.get(key));
        }
        return k;
    }

    /** 按已设置的键读出第一条匹配行，有则返回 true */
    public boolean load() {
        ArrayList<String> args = new ArrayList<String>();
        Cursor c = null;
        try {
            // The limit "1" reads only one match; when several rows match, which one comes back
            // follows the database's order.
            c = App.getDatabase().query(table, null, where(values, args), args.toArray(new String[0]),
                    null, null, null, "1");
            if (!c.moveToFirst()) {
                return false;
            }
            readRow(c);
            // The snapshot is taken after readRow, so it holds the key values as read back
            // (trimmed) from the row.
            stored = keyValues();
            return true;
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /** 表中是否有与已设置的键匹配的行 */
    public boolean exists() {
        ArrayList<String> args = new ArrayList<String>();
        Cursor c = null;
        try {
            c = App.getDatabase().rawQuery("select count(*) from " + table + " where " + where(values, args),
                    args.toArray(new String[0]));
            // An empty cursor and a zero count both give false.
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /** all 为 false 时只取已设置或已读出的列 */
    private ContentValues contentValues(boolean all) {
        ContentValues cv = new ContentValues();
        for (String column : columns) {
            if (!all && !values.containsKey(column)) {
                continue;
            }
            String v = values.get(column);
            // Example: a column set to null or to the text "null" is written as "".
            cv.put(column, v == null || v.equals("null") ? "" : v);
        }
        return cv;
    }

    public boolean insert() {
        try {
            // insertOrThrow raises constraint failures as exceptions, so they reach the catch
            // instead of coming back as -1.
            App.getDatabase().insertOrThrow(table, null, contentValues(true));
            stored = keyValues();
            return true;
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
            return false;
        }
    }

    /** 写回已设置或已读出的列；定位用上次读出/写入时的键，未读过则用当前的键 */
    public boolean update() {
        ArrayList<String> args = new ArrayList<String>();
        try {
            // With all=false, only entries present in values are written, so columns never set or
            // read keep their stored contents.
            int n = App.getDatabase().update(table, contentValues(false), where(stored != null ? stored : keyValues(), args),
                    args.toArray(new String[0]));
            // stored moves to the current keys even when no row matched, so the next update or
            // delete locates by them.
            stored = keyValues();
            return n > 0;
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
            return false;
        }
    }

    /** 已有则更新，否则新增 */
    public boolean save() {
        // exists tests the current keys, while update locates by stored when it is set, so the two
        // can look at different rows after a key change.
        return exists() ? update() : insert();
    }

    public boolean delete() {
        ArrayList<String> args = new ArrayList<String>();
        try {
            // Returns true whether or not any row matched, because delete's row count is not
            // checked.
            App.getDatabase().delete(table, where(stored != null ? stored : keyValues(), args),
                    args.toArray(new String[0]));
            // Clearing stored makes a later update locate by the current keys.
            stored = null;
            return true;
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
            return false;
        }
    }

    /** 把游标当前行的全部列（去首尾空格）读入本对象 */
    protected void readRow(Cursor c) {
        for (String column : columns) {
            int i = c.getColumnIndex(column);
            // Columns absent from the cursor keep whatever value this object already held.
            if (i >= 0) {
                String v = c.getString(i);
                values.put(column, v == null ? null : v.trim());
            }
        }
    }

    /** 执行查询语句，每行读入 make 新建的对象后交给 add */
    protected <T extends TableRow> void queryRows(String sql, Supplier<T> make, Consumer<T> add) {
        Cursor c = null;
        try {
            // The SQL runs without bound arguments, so every value must already be in the text.
            c = App.getDatabase().rawQuery(sql, null);
            while (c.moveToNext()) {
                T row = make.get();
                row.readRow(c);
                // Rows go to add one at a time, so rows read before an exception have already been
                // delivered.
                add.accept(row);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(this, e.toString());
        } finally {
            if (c != null) c.close();
        }
    }
}
