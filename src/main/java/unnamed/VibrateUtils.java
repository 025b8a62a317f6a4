/*
 * Looks up the system Vibrator from the given Context and vibrates once for the given
 * milliseconds.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {//振动

    public static void vibrate2(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

}
