/*
 * Lists the base adapter's MessageItem entries and adds one button row after them. Both kinds of
 * row report taps to the shared clickListener: item rows pass their item with the tag "item", and
 * the button passes null with "wancheng".
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

import java.util.List;

/** 话术列表：每条一行（序号、标题、内容、勾选标记），末尾一行“完成”按钮 */
public class ItemAdapter extends BaseRecyclerAdapter<MessageItem> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DONE = 1;

    public ItemAdapter(Context context, List<MessageItem> items) {
        super(context, items);
    }

    /** state "0" 标记已读，"1" 取消标记 */
    public void updateItem(int pos, String state) {
        // Only "0" checks the item; any other state, null included, unchecks it. pos must be a
        // valid index in items.
        items.get(pos).setChecked("0".equals(state));
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        // One more than the data, for the button row; an empty list still shows the button at
        // position 0.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are item rows and 3 is the button.
        return position < super.getItemCount() ? TYPE_ITEM : TYPE_DONE;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DONE) {
            Button done = new Button(context);
            done.setText("完成");
            return new ItemViewHolder(done);
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_ctrl_word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_DONE) {
            holder.itemView.setOnClickListener(v -> {
                // getAdapterPosition is read when the tap happens, so it stays correct after rows
                // move.
                if (clickListener != null) clickListener.onItemClick(v, holder.getAdapterPosition(), null, "wancheng");
            });
            return;
        }
        final MessageItem item = items.get(position);
        ((TextView) holder.findView(R.id.tv_order)).setText(String.valueOf(position + 1));
        ((TextView) holder.findView(R.id.tv_title)).setText(item.getTitle());
        ((TextView) holder.findView(R.id.tv_content)).setText(item.getContent());
        holder.findView(R.id.iv_select).setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onItemClick(v, holder.getAdapterPosition(), item, "item");
        });
    }
}
