/*
 * RecyclerView adapter for a paged guide with one page per drawable resource id in the list. Each
 * page shows its image as a background with a "page N" label. While the loading flag is set, each
 * page is bound blank with a visible progress bar instead. setLoading only stores the flag and
 * does not notify the adapter, so pages already bound change only when they are next rebound.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

import java.util.List;

public class GuidePagerAdapter extends RecyclerView.Adapter<GuidePagerAdapter.PageViewHolder> {
    /**
     * The adapter keeps the caller's list itself, so later changes to that list show up in
     * getItemCount and binding.
     */
    public List<Integer> imageResIds;
    public boolean loading;

    public GuidePagerAdapter(List<Integer> imageResIds) {
        this.imageResIds = imageResIds;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {

        if(!isLoading()) {
            holder.image.setBackgroundResource(imageResIds.get(position));
            // The label is 1-based, so position 0 shows 第1页.
            holder.label.setText("第" + (position+1)  +"页");
            // INVISIBLE hides the bar but keeps its space in the layout.
            holder.progress.setVisibility(View.INVISIBLE);
        }else{
            // Resource id 0 removes the background.
            holder.image.setBackgroundResource(0);
            holder.label.setText("");
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View container =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guidefragment_imageview, parent, false);

        return new PageViewHolder(container);
    }

    public void setLoading(boolean loading) {
        String message = "boolean:" + loading;
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        return imageResIds.size();
    }

    /**
     * Looks up the three views once per holder, so binding only sets their content.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView label;

        public ProgressBar progress;

        public PageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.guideFragment_image);
            label = (TextView) itemView.findViewById(R.id.guideFragment_tv);
            progress = (ProgressBar) itemView.findViewById(R.id.loading);
        }
    }
}
