/*
 * Checks whether a code row exists in a SQLite table, filtering on the CodeType and Code values
 * inherited from CodeSchema. When a row matches, the first match is read back into this object
 * with readFromCursor, and read or query failures are reported through errorLogger. executeSql
 * runs raw SQL and signals success or failure only through its boolean result. Each method gets
 * its database from dbHelper.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CodeDao extends CodeSchema
{
    public DbHelper2 dbHelper;
    
    public SQLiteDatabase database;
    
    public boolean opened;
    
    public ErrorHandler errorLogger;
    
    public CodeDao()
    {
        opened = false;
        errorLogger = new ErrorHandler();
        dbHelper = new DbHelper2("LDCode");
        database = dbHelper.getDatabase();
        opened = false;
    }
    
    public boolean executeSql(String sql)
    {
        // The database is fetched again on every call instead of reusing the handle taken in the
        // constructor.
        database = dbHelper.getDatabase();
        try
        {
            database.execSQL(sql);
        }
        catch (Exception e)
        {
            // Any SQL failure is swallowed; only the false result shows it.
            return false;
        }
        return true;
    }
    
    public boolean checkCodeExists()
    {
        // The database is fetched again unless opened has been set to true.
        if (!opened)
        {
            database = dbHelper.getDatabase();
        }
        Cursor cursor = null;
        try
        {
            StringBuffer query = new StringBuffer();
            List<String> args = new ArrayList<String>();
            // "1=1" lets each optional filter be appended the same way as " and ...". A null value
            // or the literal string "null" leaves that filter out, so with both left out every row
            // matches.
            query.append("1=1");
            if (getCodeType() != null && !getCodeType().equals("null"))
            {
                query.append(" and  CodeType =?");
                args.add(getCodeType());
            }
            else
                query.append(" ");
            if (getCode() != null && !getCode().equals("null"))
            {
                query.append(" and  Code =?");
                args.add(getCode());
            }
            else
                query.append(" ");
            // The bound arguments are in the same order in which their placeholders were appended.
            cursor = database.query(" LDCode", null, query.toString(), args.toArray(new String[0]),
                    null, null, null);
            // No match returns false. Any match returns true, even if reading it fails, because
            // that failure is only logged.
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            // Only the first matching row is read into this object.
            if (cursor.moveToNext() && !readFromCursor(cursor, 1))
            {
                ErrorReporter error = new ErrorReporter();
                error.objectTag = "LDCodeDB";
                errorLogger.handle(error);
            }
        }
        catch (Exception e)
        {
            ErrorReporter error = new ErrorReporter();
            error.objectTag = "LDCodeDB";
            String exceptionStr = e.toString();
            errorLogger.handle(error);
            return false;
        }
        try
        {
            // A failure on close is ignored, so it cannot change the true result.
            cursor.close();
        }
        catch (Exception ignored)
        {
        }
        return true;
    }
}
