/*
 * Binds a list of OrderInfo entries to item_record rows, writing each order's getBusiNum,
 * getMakeDate and getStateName into three text views. setItems swaps the whole list and redraws
 * every row, and a null list shows as empty.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

import java.util.List;

/** The finished list's rows: policy number, date and the server's state of each order. */
public class RecordAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public FragmentActivity activity;
    public List<OrderInfo> items;

    public RecordAdapter(FragmentActivity activity, List<OrderInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<OrderInfo> items) {
        this.items = items;
        // This is a whole-list refresh with no per-item diffing, so any replacement rebinds all
        // visible rows.
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        OrderInfo order = items.get(position);
        ((TextView) holder.findView(R.id.tv_businum)).setText(order.getBusiNum());
        ((TextView) holder.findView(R.id.tv_date)).setText(order.getMakeDate());
        ((TextView) holder.findView(R.id.tv_state)).setText(order.getStateName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before data arrives, and
        // onBindViewHolder is never reached with a null list.
        return items == null ? 0 : items.size();
    }
}
