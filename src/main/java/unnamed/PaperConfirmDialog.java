/*
 * Shows the documents passed in the "list" argument as a checklist in a dialog that cannot be
 * cancelled. It reports through ConfirmCallback: true only if every item was ticked when the
 * positive button is pressed, and false on the negative button.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/** 列出参数 "list" 中需确认的单证，全部勾选后确认才算通过 */
public class PaperConfirmDialog extends DialogFragment {
    private ConfirmCallback confirmCallback;

    public interface ConfirmCallback {
        void onConfirm(boolean confirm);
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments holding a "list" string array; without them this line throws.
        ArrayList<String> list = getArguments().getStringArrayList("list");
        // All items start unticked; the multi-choice listener keeps this array in step with the
        // user's taps.
        final boolean[] checked = new boolean[list.size()];
        // Back and outside touches do not close the dialog, so it ends through one of the two
        // buttons.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("请确认以下单证")
                .setMultiChoiceItems(list.toArray(new String[0]), checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("确定", (d, w) -> {
                    boolean all = true;
                    // all starts true and is ANDed with each box, so one unticked box gives false;
                    // an empty list gives true.
                    for (boolean c : checked) all &= c;
                    if (confirmCallback != null) confirmCallback.onConfirm(all);
                })
                .setNegativeButton("取消", (d, w) -> {
                    if (confirmCallback != null) confirmCallback.onConfirm(false);
                })
                .create();
    }
}
