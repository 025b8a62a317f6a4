/*
 * Shows each BankItem as one list row through BaseListAdapter, which calls onCreateViewHolder to
 * inflate a row and bindData to fill its text views. The two label prefixes are set in the
 * constructor and joined to item values each time a row is bound.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

import java.util.List;

public class ContNoUploadAdapter  extends BaseListAdapter<BankItem>{

    /**
     * Public and read on every bind, so assigning a new prefix changes rows bound afterwards, not
     * rows already on screen.
     */
    public String appntNameLabel;
    public String videoDurationLabel;

    public ContNoUploadAdapter(@NonNull Context context, @NonNull List<BankItem> list) {
        super(context, list);
        appntNameLabel="投保人姓名：";
        videoDurationLabel="视频时长：";
    }

    @Override
    public void bindData(ItemViewHolder holder, BankItem bankItem, int position) {
        TextView contnoView = (TextView) holder.findView(R.id.tv_businum);
        TextView dateView = (TextView) holder.findView(R.id.tv_date);
        TextView orderNumView = (TextView) holder.findView(R.id.tv_pract_order);
        TextView durationView = (TextView) holder.findView(R.id.tv_file_size);
        TextView contholderView = (TextView) holder.findView(R.id.tv_appnt_name);
        contnoView.setText(bankItem.getCode());
        dateView.setText(bankItem.getUid());
        contholderView.setText(appntNameLabel+bankItem.getLabel());
        // A null getReference() would print as "null" after the prefix, so the fixed text "0分" is
        // shown instead.
        durationView.setText(videoDurationLabel+(bankItem.getReference()==null?"0分":bankItem.getReference()));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the row is not attached here; the RecyclerView attaches the
        // returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cont_list_no_upload, null);
        return new ItemViewHolder(view);
    }
}
