/*
 * Item touch helper that lets a list turn long-press dragging and swiping on or off and register
 * move, movement and state listeners. Each setter forwards to the DefaultItemTouchHelperCallback
 * the helper was built with.
 */
package unnamed;

import android.support.v7.widget.helper.CompatItemTouchHelper;

import com.yanzhenjie.recyclerview.swipe.touch.DefaultItemTouchHelperCallback;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

public class DragTouchHelper extends CompatItemTouchHelper{
    public DefaultItemTouchHelperCallback callback;
    public DragTouchHelper() {
        // Delegates so that both constructors share the setup of the callback field in the
        // one-argument constructor.
        this(new DefaultItemTouchHelperCallback());
    }


    /**
     * The callback is read back through getCallback and cast, so the helper must hold a
     * DefaultItemTouchHelperCallback. All of the setters below forward to it.
     */
    public DragTouchHelper(DefaultItemTouchHelperCallback callback) {
        super(callback);
        this.callback = (DefaultItemTouchHelperCallback) getCallback();
    }


    /**
     * Forwards to setLongPressDragEnabled, so this flag governs drags that start on a long press.
     */
    public void setDragEnabled(boolean dragEnabled) {
        callback.setLongPressDragEnabled(dragEnabled);
    }


    public void setSwipeEnabled(boolean swipeEnabled) {
        callback.setItemViewSwipeEnabled(swipeEnabled);
    }


    public void setOnItemMoveListener(OnItemMoveListener listener) {
        callback.setOnItemMoveListener(listener);
    }


    public void setOnItemMovementListener(OnItemMovementListener listener) {
        callback.setOnItemMovementListener(listener);
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        callback.setOnItemStateChangedListener(listener);
    }
}
