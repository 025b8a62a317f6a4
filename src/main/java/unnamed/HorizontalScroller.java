/*
 * Scroll item that moves its view's content along x only, with every limit measured in multiples
 * of the view's width.
 */
package unnamed;

import android.view.View;
import android.widget.OverScroller;

public class HorizontalScroller extends ScrollItem {

    public HorizontalScroller (View view) {
        super(1, view);
    }

    @Override
    public void startScroll(OverScroller overScroller, int distance, int duration) {
        // Always animates back to x 0: a distance of 300 or -300 starts at -300 and moves +300.
        overScroller.startScroll(-Math.abs(distance), 0, Math.abs(distance), 0, duration);
    }

    @Override
    public void computeScroll(OverScroller overScroller, int distance, int duration) {
        // With width 1080 and distance 300 it starts at 300, moves 780 and ends at the full width.
        overScroller.startScroll(Math.abs(distance), 0, this.getView().getWidth() - Math.abs(distance), 0, duration);
    }

    @Override
    public ScrollItem.ScrollState createState(int distance, int duration) {
        // Clamps into [-width, 0]: with width 1080, -1500 gives -1080; only an input of exactly 0
        // marks the state finished.
        state.distance = distance;
        state.duration = duration;
        state.finished = false;
        if ( distance == 0 ) {
            state.finished = true;
        }
        if ( state.distance >= 0 ) {//距离大于等于0的时候 说明需要滚到起始位置
            state.distance = 0;
        }
        if ( state.distance <= -this.getView().getWidth() ) {//一直滚动到一屏的距离 接下来就是下一item
            state.distance = -this.getView().getWidth();
        }
        return state;
    }

    @Override
    public boolean onScrollEvent(int preIndex, float velocity) {
        if ( velocity > this.getView().getWidth() ) {
            return true;
        }
        return false;
    }

    public boolean isBeyondStart(int distance) {
        int start = -this.getView().getWidth() * this.getPosition();
        if ( distance <= start && start != 0 ) {
            return true;
        }
        return false;
    }

    public boolean isBeyondEnd(int distance) {
        // Uses the same -width times position threshold as isBeyondStart, but strictly and with no
        // zero exception, so position 0 flags any negative distance.
        int end = -this.getView().getWidth() * this.getPosition();

        if ( distance < end ) {
            return true;
        }
        return false;
    }

}
