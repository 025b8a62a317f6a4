/*
 * Tells from the running-process list whether this app's process still has foreground importance.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ScreenUtil {

    /** True when the app's process has left the foreground, i.e. another app covers its screen. */
    public static boolean isScreenCovered(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null service or process list gives false, and so does not finding the package's
        // process. Only a matching process whose importance is not foreground gives true.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only the process named exactly like the package counts, so components in separately
            // named processes are not checked.
            if (p.processName.equals(activity.getPackageName())) {
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
