/*
 * Holds process-wide state: the application context captured in onCreate, a database handle set
 * from outside and read through static accessors, and a list of open BaseActivity instances.
 * Activities add themselves in onCreate and remove themselves in onDestroy, so finishAllActivities
 * and exitApp can close every tracked screen before System.exit ends the process.
 */
package com.sylarix.cs.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;

import com.sylarix.cs.common.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {

    public static Context appContext;
    /**
     * Stays null until setDatabase is called; getDatabase returns whatever was last set.
     */
    public static SQLiteDatabase database;

    // 所有的activities
    public List<BaseActivity> activities = new LinkedList<>();

    // 获取全局的context对象
    public static Context getAppContext() {
        return appContext;
    }

    // 获取全局database对象
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(SQLiteDatabase database) {
        App.database = database;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    /**
     * 初始化方法
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // before anything else runs.
        MultiDex.install(this);
    }

    /**
     * 关闭app程序
     */
    public void exitApp() {
        finishAllActivities();
        System.exit(0);
    }

    /**
     * 结束所有的activities
     */
    public void finishAllActivities() {
        // Each activity leaves the list in its onDestroy, so only live ones get finish() here.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is null until this runs, so static callers must not read it earlier.
        appContext = App.this.getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }
}
