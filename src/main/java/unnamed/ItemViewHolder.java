/*
 * Row holder that caches child views by id, so repeat lookups skip the view tree search.
 */
package unnamed;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public SparseArray<View> views = null;

    public ItemViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }


    /**
     * Only hits are cached, so an id that is not found is searched again on every call and yields
     * null. The cast is unchecked, so a wrong T fails at the caller's assignment.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view != null) {
            return (T) view;
        }
        view = itemView.findViewById(viewId);
        if (view == null) {
            return null;
        }
        views.put(viewId, view);
        return (T) view;
    }
}
