/*
 * Opens a SQLite database through SQLiteOpenHelper and keeps two tables, LSContExp and
 * LSIntelligentize, in place. onCreate and onUpgrade both end up running the same pair of CREATE
 * TABLE IF NOT EXISTS statements, so a new file and an upgraded file get the same tables while
 * existing tables and rows are left as they are. Downgrades use the SQLiteOpenHelper default,
 * which throws an SQLiteException.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.sylarix.cs.common.app.App;

/**
 * sqlit的数据存储类，管理创建和版本升级
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 构造函数，使用APP上下文
     *
     * @param name    数据库的文件的名字，不需要文件的后缀，如果设置为null，那么创建的是内存数据库
     * @param factory 游标工厂构造器
     * @param version 当前数据库文件的版本号。必须是>=1否则会报异常
     */
    public DatabaseHelper(@Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // Takes its context from App.getAppContext(), so callers need no Context of their own.
        super(App.getAppContext(), name, factory, version);
    }

    /**
     * 构造函数
     *
     * @param context APP上下文，最好传递ApplicationContext，以免造成内存泄漏
     * @param name    数据库的文件的名字，不需要文件的后缀，如果设置为null，那么创建的是内存数据库
     * @param factory 游标工厂构造器
     * @param version 当前数据库文件的版本号。必须是>=1否则会报异常
     */
    public DatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        LogUtil2.info("wx","DbOpenHelper: -----");
    }

    /**
     * 数据库第一次被创建的时候的回调
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created by the statements in onUpgrade.
        LogUtil2.info("wx","onCreate: ----");
        // db.getVersion() still reads 0 here, because SQLiteOpenHelper stores the new version only
        // after onCreate returns; onUpgrade uses both numbers only in its log line, so this call
        // simply creates the tables.
        onUpgrade(db, 0, db.getVersion());
    }

    /**
     * 数据库版本升级的时候的回调
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The versions are only logged: every upgrade runs the same statements whatever the old
        // and new numbers are.
        LogUtil2.info("wx","onUpgrade: ------"+oldVersion+"---"+newVersion);
        // IF NOT EXISTS lets this run against a database that already has the table, but an
        // existing table keeps its old columns, so a column added here would not reach an upgraded
        // file. With no primary key, duplicate ContId rows are allowed.
        db.execSQL("CREATE TABLE if not exists LSContExp (" +
                "ContId varchar(255)," +
                "Organization varchar(255)," +
                "IsOffsite varchar(255)," +
                "IsEhome varchar(255)," +
                "SelfInsure varchar(255)," +
                "Channel varchar(255)" +
                ")");
        // id is the primary key and NOT NULL, so inserting a row with a null id or with an id
        // already present fails.
        db.execSQL("CREATE TABLE if not exists LSIntelligentize ( " +
                "id varchar(50)  primary key not null, " +
                "contid varchar(50) , " +
                "intellId varchar(50), " +
                "intellFileId varchar(50)  , " +
                "intellTypeparent varchar(100) , " +
                "intellTypeSub varchar(100) , " +
                "intellResult varchar(10) , " +
                "intellTypeString varchar(100) , " +
                "intellTypeStartTime varchar(100) , " +
                "intellTypeEndTime varchar(100))");
    }

    /**
     * 数据库被降级的时候的回调
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The SQLiteOpenHelper default throws, so opening with a lower version than the file has
        // fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
