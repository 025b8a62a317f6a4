/*
 * Reads and writes the LSRecord table of the app's SQLite database. The class extends RecordItem,
 * so an instance's own fields are the row it inserts, updates, deletes or looks up by FileId.
 * Before running SQL, each method takes the database from the DbHelper2 built during construction:
 * always in some methods, and only while ready is false in others. Except in queryRecords, values
 * are bound to placeholders, and a null field or the text "null" counts as absent. Exceptions are
 * caught and reported through logger with the tag LSRecordDB; the method then returns false or the
 * rows read so far.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音数据信息
 */
public class DbHelper extends RecordItem {
    /**
     * This initializer creates the DbHelper2, stores it in dbHelper as a side effect, and then
     * takes the database from it. It runs before either constructor body.
     */
    public SQLiteDatabase database = (dbHelper = new DbHelper2("LSRecord")).getDatabase();
    /**
     * This field has no initializer, so it keeps the object assigned in the line above. Adding an
     * initializer here would replace that object after the database was already taken from it.
     */
    public DbHelper2 dbHelper;
    /**
     * Every caught failure in this class reaches this handler as an ErrorReporter tagged
     * LSRecordDB.
     */
    public ErrorHandler logger = new ErrorHandler();
    /**
     * Only the constructors here write ready, each setting it to false. deleteByFileId and
     * hasRecord therefore fetch the database again unless a caller sets ready to true.
     */
    public boolean ready = false;

    /**
     * The context is not used, so both constructors behave the same.
     */
    public DbHelper(Context context) {
        ready = false;
    }

    /**
     * The field initializers above have already taken the database before this body runs.
     */
    public DbHelper() {
        ready = false;
    }

    /******************************************************
     * 删除录音数据
     ******************************************************/
    public boolean deleteByFileId() {
        // Deletes the rows whose FileId equals this record's FileId. A null FileId, or the literal
        // text "null", matches no row. The method returns true only if execSQL did not throw.
        boolean flag = false;
        if (!ready) {
            database = dbHelper.getDatabase();
        }
        try {
            StringBuffer sql = new StringBuffer();
            List<Object> args = new ArrayList<>();
            // The 1=1 base lets either branch append its condition with "and"; the else branch
            // adds 1=0 so the statement still runs.
            sql.append("DELETE FROM LSRecord  WHERE 1=1 ");
            if (this.getFileId() != null && !this.getFileId().equals("null")) {
                sql.append(" and  FileId = ?");
                args.add(this.getFileId());
            } else {
                sql.append(" and 1=0 ");
            }
            // In the 1=0 case args is empty, which matches a statement that has no placeholders.
            database.execSQL(sql.toString(), args.toArray());
            flag = true;
        } catch (Exception e) {
            logger.attach(dbHelper.logger);
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.objectTag = "LSRecordDB";
            e.toString();
            logger.handle(errorReporter);
            flag = false;
        }

        return flag;
    }

    /******************************************************
     * 按SQL语句查询录音数据
     ******************************************************/
    public QueryResult queryRecords(String sql) {
        // Runs the caller's SQL text as given, with no bound arguments, and returns one RecordItem
        // per row in cursor order. The database is fetched again whatever ready holds. If an
        // exception occurs, the result holds only the rows read before it, and nothing is thrown.
        QueryResult queryResult = new QueryResult();
        database = dbHelper.getDatabase();
        Cursor cursor = null;
        int recordsCount = 0;
        try {
            cursor = database.rawQuery(sql, null);
            // moveToNext starts before the first row, so each row is visited once; an empty result
            // gives an empty QueryResult.
            while (cursor.moveToNext()) {
                recordsCount++;
                RecordItem record = new RecordItem();
                // Row numbers passed to readFromCursor start at 1, so three rows give 1, 2 and 3.
                // A row that fails to read is reported but still added, so the result always holds
                // one item per row visited.
                boolean successful = record.readFromCursor(cursor, recordsCount);
                if (!successful) {
                    ErrorReporter errorRpt = new ErrorReporter();
                    errorRpt.objectTag = "LSRecordDB";
                    logger.handle(errorRpt);
                }
                queryResult.add(record);
            }
        } catch (Exception e) {
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.objectTag = "LSRecordDB";
            e.toString();
            logger.handle(errorReporter);
        }

        // Closing has its own try. If rawQuery threw, cursor is still null, and the resulting
        // NullPointerException is ignored here.
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        return queryResult;
    }

    /******************************************************
     * 判定数据库中是否存在的录音拍摄视频信息
     ******************************************************/
    public boolean hasRecord() {
        // Returns true when at least one row matches, and loads the first match into this object
        // through readFromCursor with row number 1. With a null or "null" FileId, the selection is
        // only "1=1", so any row in the table counts and whichever row comes first is loaded.
        boolean flag = false;
        Cursor cursor = null;

        if (!ready) {
            database = dbHelper.getDatabase();
        }
        try {
            StringBuffer sql = new StringBuffer();
            String[] selectionArgs = null;
            sql.append("1=1");
            if (this.getFileId() != null && !this.getFileId().equals("null")) {
                sql.append(" and  FileId = ?");
                selectionArgs = new String[]{this.getFileId()};
            } else {
                sql.append(" ");
            }

            // A null column array selects every column. selectionArgs stays null when no
            // placeholder was added, so the placeholders and arguments stay equal in number.
            cursor = database.query(" LSRecord", null, sql.toString(), selectionArgs, null, null, null);
            // getCount alone decides the result; moveToNext then positions the cursor on the first
            // row for the read.
            if (cursor.getCount() != 0) {
                flag = true;
                if (cursor.moveToNext()) {
                    boolean isSuccess = this.readFromCursor(cursor, 1);
                    // A failed read is reported but flag stays true, since a matching row exists.
                    if (!isSuccess) {
                        ErrorReporter errorReporter = new ErrorReporter();
                        errorReporter.objectTag = "LSRecordDB";
                        logger.handle(errorReporter);
                    }
                }
            } else {
                flag = false;
            }
        } catch (Exception e) {
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.objectTag = "LSRecordDB";
            e.toString();
            logger.handle(errorReporter);
            // Any failure, including one in the query itself, returns false, the same result as no
            // match, so callers cannot tell the two apart.
            return false;
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        return flag;
    }

    /******************************************************
     * 添加录音数据
     ******************************************************/
    public boolean insertRecord() {
        // Inserts this object's fields as one new LSRecord row. Each of the 22 if blocks below
        // adds one placeholder and one argument, in the same order as the column list, so the
        // counts stay matched; a new column needs an entry in both places. For example, FileId
        // "A1" with ContId null binds "A1", then "", and so on.
        database = dbHelper.getDatabase();
        try {
            StringBuffer sql = new StringBuffer();
            List<Object> args = new ArrayList<>();
            sql.append(
                    "INSERT INTO  LSRecord (FileId,ContId,FilePath,FileType,OperationType,RecordStartTiem,RecordDuration,"
                            + "FileName,VodFileId,SelectInfo,SelectTimePoint,IsLocal,"
                            + "VodRequestCode,remark1,remark2,remark3,remark4,remark5,remark6,remark7,remark8,remark9) values (");

            // Only this first value has no leading comma; every later block starts its placeholder
            // with one.
            if (this.getFileId() != null && !this.getFileId().equals("null")) {
                sql.append(" ? ");
                args.add(this.getFileId());
            } else {
                sql.append(" ?");
                // An empty string is bound instead of null, so this insert never writes SQL NULL
                // into any column.
                args.add("");
            }

            if (this.getContId() != null && !this.getContId().equals("null")) {
                sql.append(",? ");
                args.add(this.getContId());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getFilePath() != null && !this.getFilePath().equals("null")) {
                sql.append(",? ");
                args.add(this.getFilePath());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getFileType() != null && !this.getFileType().equals("null")) {
                sql.append(",? ");
                args.add(this.getFileType());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getOperationType() != null && !this.getOperationType().equals("null")) {
                sql.append(",? ");
                args.add(this.getOperationType());
            } else {
                sql.append(",?");
                args.add("");
            }
            // The SQL names this column RecordStartTiem, here and in updateRecord, while the
            // getter is getRecordStartTime. The text in the SQL must match the table's column name
            // exactly.
            if (this.getRecordStartTime() != null && !this.getRecordStartTime().equals("null")) {
                sql.append(",? ");
                args.add(this.getRecordStartTime());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRecordDuration() != null && !this.getRecordDuration().equals("null")) {
                sql.append(",? ");
                args.add(this.getRecordDuration());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getFileName() != null && !this.getFileName().equals("null")) {
                sql.append(",? ");
                args.add(this.getFileName());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getVodFileId() != null && !this.getVodFileId().equals("null")) {
                sql.append(",? ");
                args.add(this.getVodFileId());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getSelectInfo() != null && !this.getSelectInfo().equals("null")) {
                sql.append(",? ");
                args.add(this.getSelectInfo());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getSelectTimePoint() != null && !this.getSelectTimePoint().equals("null")) {
                sql.append(",? ");
                args.add(this.getSelectTimePoint());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getIsLocal() != null && !this.getIsLocal().equals("null")) {
                sql.append(",? ");
                args.add(this.getIsLocal());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getVodRequestCode() != null && !this.getVodRequestCode().equals("null")) {
                sql.append(",? ");
                args.add(this.getVodRequestCode());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark1() != null && !this.getRemark1().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark1());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark2() != null && !this.getRemark2().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark2());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark3() != null && !this.getRemark3().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark3());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark4() != null && !this.getRemark4().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark4());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark5() != null && !this.getRemark5().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark5());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark6() != null && !this.getRemark6().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark6());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark7() != null && !this.getRemark7().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark7());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark8() != null && !this.getRemark8().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark8());
            } else {
                sql.append(",?");
                args.add("");
            }
            if (this.getRemark9() != null && !this.getRemark9().equals("null")) {
                sql.append(",? ");
                args.add(this.getRemark9());
            } else {
                sql.append(",?");
                args.add("");
            }
            sql.append(")");

            // execSQL binds the argument array to the placeholders in order, so the list order
            // must follow the column list.
            database.execSQL(sql.toString(), args.toArray());
        } catch (Exception e) {
            // The report gets only the tag LSRecordDB, after attach is called with dbHelper's
            // logger, and the method returns false.
            logger.attach(dbHelper.logger);
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.objectTag = "LSRecordDB";
            e.toString();
            logger.handle(errorReporter);
            return false;
        }

        // The result is true when the insert did not throw. An insert error is reported through logger and returns false.
        return true;
    }

    /******************************************************
     * 更新数据
     ******************************************************/
    public boolean updateRecord() {
        // Rewrites all 22 columns of the rows matched by FileId. A null or "null" field is written
        // as two spaces here, while insertRecord writes an empty string. args holds the 22 SET
        // values followed by the WHERE FileId value when there is one, so it has 22 or 23 entries.
        // Without a usable FileId, no row is updated.
        database = dbHelper.getDatabase();
        try {

            StringBuffer sql = new StringBuffer();
            List<Object> args = new ArrayList<>();
            sql.append("UPDATE LSRecord SET  ");

            // Each SET entry binds this object's current value. FileId is set to the same value
            // that the WHERE clause matches, so a matched row keeps its FileId.
            sql.append("FileId = ");
            if (this.getFileId() != null && !this.getFileId().equals("null")) {
                sql.append("?,");
                args.add(this.getFileId());
            } else {
                // This placeholder text differs from the other branch only by a space, which SQL
                // ignores.
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("ContId = ");
            if (this.getContId() != null && !this.getContId().equals("null")) {
                sql.append("?,");
                args.add(this.getContId());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("FilePath = ");
            if (this.getFilePath() != null && !this.getFilePath().equals("null")) {
                sql.append("?,");
                args.add(this.getFilePath());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("FileType = ");
            if (this.getFileType() != null && !this.getFileType().equals("null")) {
                sql.append("?,");
                args.add(this.getFileType());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("OperationType = ");
            if (this.getOperationType() != null && !this.getOperationType().equals("null")) {
                sql.append("?,");
                args.add(this.getOperationType());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("RecordStartTiem = ");
            if (this.getRecordStartTime() != null && !this.getRecordStartTime().equals("null")) {
                sql.append("?,");
                args.add(this.getRecordStartTime());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("RecordDuration = ");
            if (this.getRecordDuration() != null && !this.getRecordDuration().equals("null")) {
                sql.append("?,");
                args.add(this.getRecordDuration());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("FileName = ");
            if (this.getFileName() != null && !this.getFileName().equals("null")) {
                sql.append("?,");
                args.add(this.getFileName());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("VodFileId = ");
            if (this.getVodFileId() != null && !this.getVodFileId().equals("null")) {
                sql.append("?,");
                args.add(this.getVodFileId());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("SelectInfo = ");
            if (this.getSelectInfo() != null && !this.getSelectInfo().equals("null")) {
                sql.append("?,");
                args.add(this.getSelectInfo());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("SelectTimePoint = ");
            if (this.getSelectTimePoint() != null && !this.getSelectTimePoint().equals("null")) {
                sql.append("?,");
                args.add(this.getSelectTimePoint());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("IsLocal = ");
            if (this.getIsLocal() != null && !this.getIsLocal().equals("null")) {
                sql.append("?,");
                args.add(this.getIsLocal());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("VodRequestCode = ");
            if (this.getVodRequestCode() != null && !this.getVodRequestCode().equals("null")) {
                sql.append("?,");
                args.add(this.getVodRequestCode());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark1 = ");
            if (this.getRemark1() != null && !this.getRemark1().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark1());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark2 = ");
            if (this.getRemark2() != null && !this.getRemark2().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark2());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark3 = ");
            if (this.getRemark3() != null && !this.getRemark3().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark3());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark4 = ");
            if (this.getRemark4() != null && !this.getRemark4().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark4());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark5 = ");
            if (this.getRemark5() != null && !this.getRemark5().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark5());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark6 = ");
            if (this.getRemark6() != null && !this.getRemark6().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark6());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark7 = ");
            if (this.getRemark7() != null && !this.getRemark7().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark7());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            sql.append("remark8 = ");
            if (this.getRemark8() != null && !this.getRemark8().equals("null")) {
                sql.append("?,");
                args.add(this.getRemark8());
            } else {
                sql.append("? ,");
                args.add("  ");
            }
            // The last SET entry has no trailing comma, so the clause ends before "where". Adding
            // a column after it means moving this comma rule to the new last entry.
            sql.append("remark9 = ");
            if (this.getRemark9() != null && !this.getRemark9().equals("null")) {
                sql.append("? ");
                args.add(this.getRemark9());
            } else {
                sql.append("? ");
                args.add("  ");
            }
            sql.append(" where 1=1 ");
            if (this.getFileId() != null && !this.getFileId().equals("null")) {
                sql.append(" and  FileId = ?");
                args.add(this.getFileId());
            } else {
                sql.append(" and 1=0 ");
            }

            // The statement runs even when no row matches, and an update that changes zero rows
            // still returns true.
            database.execSQL(sql.toString(), args.toArray());
        } catch (Exception e) {
            logger.attach(dbHelper.logger);
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.objectTag = "LSRecordDB";
            e.toString();
            logger.handle(errorReporter);
            return false;
        }
        // True when the update did not throw; errors go to logger and return false.
        return true;
    }

}
