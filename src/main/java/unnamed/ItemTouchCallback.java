/*
 * Receives touch events for RecyclerView rows: a swiped row's holder, or a moved holder with its
 * target.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 *Desc: 触摸反馈接口
 *
 */
public interface ItemTouchCallback {

    void onItemSwiped(RecyclerView.ViewHolder viewHolder);

    boolean onItemMove(RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder);

}
