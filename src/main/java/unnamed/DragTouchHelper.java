package unnamed;

import android.support.v7.widget.helper.CompatItemTouchHelper;

public class DragTouchHelper extends CompatItemTouchHelper{
    public DragCallback callback;
    public DragTouchHelper() {
        this(new DragCallback());
    }


    /**
     * The callback is read back through getCallback and cast, so the helper must hold a
     * DragCallback. All of the setters below forward to it.
     */
    public DragTouchHelper(DragCallback callback) {
        super(callback);
        this.callback = (DragCallback) getCallback();
    }


    public void setDragEnabled(boolean dragEnabled) {
        callback.setDragEnabled(dragEnabled);
    }


    public void setSwipeEnabled(boolean swipeEnabled) {
        callback.setSwipeEnabled(swipeEnabled);
    }


    public void setOnItemMoveListener(ItemTouchCallback listener) {
        callback.setOnItemMoveListener(listener);
    }


    public void setOnItemMovementListener(OnItemMovementListener listener) {
        callback.setOnItemMovementListener(listener);
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        callback.setOnItemStateChangedListener(listener);
    }
}
