/*
 * Dialog fragment with three speed options, a close control and listener hooks. Clicking an option
 * passes that view's resource id, not an index, to the speed listener; the dialog does not
 * highlight it, and the caller does so through setSelectedSpeed. A selection set before the view
 * exists is stored and applied in onCreateView. The state listener hears true on start and false
 * on dismiss.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylarix.chinalife.intelligent.R;

/** 录制前选择朗读方式：自己朗读 / 中速 / 快速；回传所点视图的 id */
public class SpeedSelectDialog extends DialogFragment {
    private static final int[] SPEED_IDS = {R.id.tv_self_speak, R.id.tv_speed_medium, R.id.tv_speed_high};
    private OnSpeedControlListener speedControlListener;
    private OnStateChangedListener stateChangedListener;
    private View.OnClickListener closeClickListener;
    /**
     * -1 matches no option id, so nothing is highlighted until a real id is set.
     */
    private int selectedSpeed = -1;
    private View root;

    public interface OnSpeedControlListener {
        void speedControl(int speed);
    }

    public interface OnStateChangedListener {
        void onStateChanged(boolean showing);
    }

    public void setOnSpeedControlListener(OnSpeedControlListener listener) {
        this.speedControlListener = listener;
    }

    public void setOnStateChanged(OnStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    public void setSelectedSpeed(int speed) {
        this.selectedSpeed = speed;
        // Before onCreateView, root is null and only the field is stored. An id outside SPEED_IDS
        // clears all three highlights.
        if (root != null) {
            for (int id : SPEED_IDS) {
                root.findViewById(id).setSelected(id == speed);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_speed_select, container, false);
        for (int id : SPEED_IDS) {
            root.findViewById(id).setOnClickListener(v -> {
                if (speedControlListener != null) speedControlListener.speedControl(v.getId());
            });
        }
        root.findViewById(R.id.tv_speed_close).setOnClickListener(v -> {
            // A close listener replaces the default dismiss; it must dismiss the dialog itself if
            // the dialog should go away.
            if (closeClickListener != null) closeClickListener.onClick(v);
            else dismiss();
        });
        // Reapplies the stored selection to the freshly inflated views, covering a
        // setSelectedSpeed made before creation.
        setSelectedSpeed(selectedSpeed);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible again, so true can be reported more
        // than once before a false.
        if (stateChangedListener != null) stateChangedListener.onStateChanged(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (stateChangedListener != null) stateChangedListener.onStateChanged(false);
    }
}
