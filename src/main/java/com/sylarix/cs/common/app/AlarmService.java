/*
 * Shows a long toast with the short class name of the top activity in the most recent running
 * task, one second after the service is first started. onStartCommand posts the runnable on the
 * handler once per service instance, guarded by scheduled, and then stops the service.
 */
package com.sylarix.cs.common.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

public class AlarmService extends Service {

    public boolean scheduled = false;
    public Handler handler = new Handler();

    public Runnable topActivityToast = new Runnable() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            ComponentName componentName = info.topActivity;
            String shortClassName = componentName.getShortClassName();
            Toast.makeText(getApplicationContext(), "当前运行的程序为" + shortClassName, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(topActivityToast, 1000);
            // Stopping the service does not remove the posted runnable; it stays queued on the
            // handler's looper and still runs after the delay.
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
