package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/** 持有数据列表和条目点击回调的 RecyclerView 适配器 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    public Context context;
    public List<T> items;
    public ItemClickListener<T> clickListener;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnClickListener(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, int position, T item, String type);
    }
}
