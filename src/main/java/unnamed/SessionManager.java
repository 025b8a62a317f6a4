/*
 * Process-wide singleton adapter over a SparseArray of PolicyTask keyed by each task's index. init
 * swaps in a caller's array, and updateItem, remove and clear change it and redraw the whole list.
 * Rows follow the SparseArray's ascending key order, not insertion order. Each row shows the
 * applicant name, the item code and a progress line.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

/** The uploading list's adapter: one row per PolicyTask, keyed by the task's index. */
public class SessionManager extends RecyclerView.Adapter<ItemViewHolder> {
    public static SessionManager instance;
    public SparseArray<PolicyTask> tasks = new SparseArray<>();
    public Context context;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init(Context context, SparseArray<PolicyTask> tasks) {
        this.context = context;
        // The array is held by reference, so changes made through the caller's reference show up
        // here after the next notify.
        this.tasks = tasks;
    }

    public PolicyTask getItem(int position) {
        // position is a dense 0-based slot, not the task key: with keys 3 and 7, position 0 is
        // task 3 and position 1 is task 7.
        return tasks.valueAt(position);
    }

    public void updateItem(PolicyTask task) {
        // put replaces any task with the same index, which keeps one row per index.
        tasks.put(task.index, task);
        notifyDataSetChanged();
    }

    public void remove(PolicyTask task) {
        tasks.remove(task.index);
        notifyDataSetChanged();
    }

    public void clear() {
        tasks.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uploading, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PolicyTask task = getItem(position);
        ((TextView) holder.findView(R.id.tv_appnt_name)).setText("投保人姓名：" + task.getName());
        ((TextView) holder.findView(R.id.tv_businum)).setText(task.getItem().getCode());
        // Priority: status "E" with running false shows the resume prompt. Otherwise the last
        // progressText is shown, and failing that, the waiting text.
        String state = "E".equals(task.getItem().getStatus()) && !task.running ? "上传中断，请续传"
                : task.progressText != null ? task.progressText : "等待上传";
        ((TextView) holder.findView(R.id.tv_progress)).setText(state);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
