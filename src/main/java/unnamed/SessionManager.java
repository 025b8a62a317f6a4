// placeholder until: Watching policies and uploading them
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class SessionManager extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static SessionManager instance;
    public SparseArray<PolicyTask> tasks = new SparseArray<>();

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init(Context context, SparseArray<PolicyTask> tasks) {
        this.tasks = tasks;
    }

    public PolicyTask getItem(int position) {
        return tasks.valueAt(position);
    }

    public void updateItem(PolicyTask task) {
        tasks.put(task.index, task);
        notifyDataSetChanged();
    }

    public void remove(PolicyTask task) {
        tasks.remove(task.index);
        notifyDataSetChanged();
    }

    public void clear() {
        tasks.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
