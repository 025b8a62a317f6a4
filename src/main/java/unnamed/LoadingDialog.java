package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's busy dialog: a spinner with a message. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        // The message, style and cancel rules are left to the caller through ProgressDialog.
        super(context);
    }
}
