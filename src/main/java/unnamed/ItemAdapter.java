// placeholder until: Policy entry and recording
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public class ItemAdapter extends BaseRecyclerAdapter<MessageItem> {
    public ItemAdapter(Context context, List<MessageItem> items) {
        super(context, items);
    }

    public void updateItem(int pos, String state) {
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
    }
}
