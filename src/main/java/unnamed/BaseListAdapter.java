/*
 * Base RecyclerView adapter that holds a list and a context, casts each holder to ItemViewHolder
 * and hands subclasses one item per bind through bindData. setItems and removeItem change the list
 * and send the matching change notifications, and getItemCount treats a null list as empty.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    public List<T> items;
    public Context context;

    public Context getContext() {
        return context;
    }

    public BaseListAdapter(@NonNull Context context, @NonNull List<T> items) {
        if (context == null) {
            throw new NullPointerException("context is not allow null!");
        }
        this.items = items;
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The passed position is replaced by the holder's layout position. If the list is null,
        // empty or too short, bindData gets null data instead of an exception.
        position = holder.getLayoutPosition();
        bindData(holder, items == null || items.isEmpty() || items.size() <= position ? null : items.get(position), position);
    }

    /**
     * 设置数据
     * @param holder
     * @param position 条目的布局位置，即ItemViewHolder.getLayoutPosition()
     * @param data
     */
    public abstract void bindData(ItemViewHolder holder, T data, int position);


    /**
     * Notifies the removal and removes the item, then marks every later item as changed. With five
     * items and position 1, the changed range starts at 1 and covers 3 items.
     */
    public void removeItem(@IntRange(from = 0) int position) {
        if (!CollectionUtil.isEmpty(items) && position > -1) {
            // remove current item
            notifyItemRemoved(position);
            items.remove(position);
            // item after removed item need to be moved forward
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ItemViewHolder) holder, position);
    }
}
