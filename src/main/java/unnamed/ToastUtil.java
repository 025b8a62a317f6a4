package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * resId must name a string resource.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        // The application context keeps the toast from holding the caller, such as an Activity,
        // after it closes.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
