/*
 * Gives every RecyclerView row the same fixed offsets, in pixels, set once in the constructor. The
 * top offset applies to each row whatever includeEdge is.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int top;
    public int bottom;
    public int left;
    public int right;
    public boolean includeEdge;

    /**
     * Arguments are ordered left, right, top, bottom, unlike the fields; ProductListFragment
     * passes 0, 0, 0 and 2dp for a bottom-only gap.
     */
    public SpacingItemDecoration(int left, int right, int top, int bottom, boolean includeEdge) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // super resets the rectangle first, and the assignments below then set each side.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;

        if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = top;
        } else {
            outRect.top = top;
        }
    }
}
