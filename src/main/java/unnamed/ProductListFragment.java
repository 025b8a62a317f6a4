/*
 * Shows product risk items parsed from a JSON string in a SwipeMenuRecyclerView, with a text view
 * made visible when the list is empty. Setup follows the fragment lifecycle: onCreateView inflates
 * the layout, onViewCreated finds the views, and onActivityCreated reads the "listStr" argument,
 * parses it and attaches an adapter whose rows report clicks to the listener given through
 * setClickListener. updateList can later replace the data from a new JSON string and reuses the
 * adapter once one exists. Row clicks are wired only by the adapter built in onActivityCreated.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {
    public static final String TAG = ProductListFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout;
    public SwipeMenuRecyclerView recyclerView;
    /**
     * Created by whichever of updateList or onActivityCreated first runs with data; later calls
     * hand it new items through setItems.
     */
    public BaseListAdapter<ProductInfo.Item> adapter;
    public List<ProductInfo.Item> riskList;
    public TextView emptyText;
    /**
     * The click handler calls this directly, so it has to be set through setClickListener before a
     * row can be tapped.
     */
    public ItemClickListener clickListener;

    /**
     * Called from onViewCreated, so the three views exist before onActivityCreated or updateList
     * use them; the ids must be in the layout inflated by onCreateView.
     */
    public final void initViews(View view){
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.smrv_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_data);
        refreshLayout.setRefreshing(false);
    }

    @NonNull
    public final ArrayList<ProductInfo.Item> parseRiskList(String listStr) {
        String message = "getRiskListBeans: ====" + listStr;
        ArrayList<ProductInfo.Item> list = new ArrayList<>();
        try {
            JSONArray listJson = new JSONArray(listStr);
            for (int i = 0; i < listJson.length(); i++) {
                JSONObject jsonObject = listJson.getJSONObject(i);
                ProductInfo.Item item = new ProductInfo.Item();
                item.setRiskName(jsonObject.getString("riskName"));
                item.setRiskType(jsonObject.getString("riskType"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateList(String listStr) {
        this.riskList = parseRiskList(listStr);
        // An empty result, including one from text that failed to parse, shows the empty-data text
        // in place of rows.
        if (riskList.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }
        // The first call builds an adapter that only shows each risk name and sets no click
        // handler; later calls keep that adapter and give it the new list.
        if (adapter == null){
            adapter = new BaseListAdapter<ProductInfo.Item>(getContext(), riskList) {
                @Override
                public void bindData(ItemViewHolder holder, ProductInfo.Item item, int position) {
                    TextView productItem = (TextView) holder.findView(R.id.tv_product_item);
                    productItem.setText(item.getRiskName());
                }

                @Override
                public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The parent is passed so the row gets its layout parameters, but with
                    // attachToRoot false because the RecyclerView adds the view itself.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.rv_product_item, parent, false);
                    return new ItemViewHolder(view);
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }else {
            this.adapter.setItems(riskList);
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the arguments carry no "listStr" string the method returns early, leaving no
        // adapter attached and pull-to-refresh enabled.
        String listStr = getArguments().getString("listStr");
        if (listStr == null) {
            return;
        }
        this.riskList = parseRiskList(listStr);
        // Pull-to-refresh is turned off once data is shown, so this list is not reloaded by
        // swiping.
        refreshLayout.setEnabled(false);
        if (riskList.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new BaseListAdapter<ProductInfo.Item>(getContext(), riskList) {
                @Override
                public void bindData(ItemViewHolder holder, final ProductInfo.Item item, final int position) {
                    TextView productItem = (TextView) holder.findView(R.id.tv_product_item);
                    productItem.setText(item.getRiskName());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemClick(position,item);

                        }
                    });
                }

                @Override
                public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.rv_product_item, parent, false);
                    return new ItemViewHolder(view);
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // SpacingItemDecoration takes left, right, top, bottom, so this adds only a bottom gap
            // of 2dp converted to pixels under each row.
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dpToPx(getContext(), 2.0F), true));
            recyclerView.setAdapter(adapter);
        } else {
            // adapter is already set when updateList ran first; the same layout manager, spacing
            // and adapter are then attached as in the branch above.
            this.adapter.setItems(riskList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dpToPx(getContext(), 2.0F), true));
            recyclerView.setAdapter(adapter);
        }
    }

    public void setClickListener(ItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_recycler_list,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Receives the position a row had when it was bound and that row's item.
     */
    public interface ItemClickListener{
        void onItemClick(int position,ProductInfo.Item item);
    }
}
