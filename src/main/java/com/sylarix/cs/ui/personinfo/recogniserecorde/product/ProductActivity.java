/*
 * Lets the user pick a risk from the products that PolicyPresenter.fetchRiskType loads, and
 * returns the risk's code and name to the calling screen. onCreate and the search button both
 * start a fetch with the comCode from the launching intent and show the loading dialog while it
 * runs. The reply arrives on handler, where what 1007 is parsed from JSON into ProductInfo objects
 * and passed to bindProducts. bindProducts builds one tab and one ProductListFragment per product
 * on the first reply and refreshes those fragments after that. A click in a fragment comes back
 * through onItemClick, which sets the result and finishes the screen.
 */
package com.sylarix.cs.ui.personinfo.recogniserecorde.product;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProductInfo;
import unnamed.ProductListFragment;
import unnamed.TabPagerAdapter;
import unnamed.PolicyPresenter;
import unnamed.LoadingDialog;

/**
 * 产品
 */
public class ProductActivity extends BaseActivity implements ProductListFragment.ItemClickListener {

    /**
     * setupWithViewPager in bindProducts ties this to viewPager, so tab positions match fragment
     * indices; the refresh loop relies on this when it reads tab titles.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Static, so every instance of this screen shares it. onStop and onItemClick set it back to
     * null.
     */
    private static List<ProductInfo> products;
    private EditText searchEditText;
    private Button searchButton;

    /**
     * Null until the first successful reply; bindProducts checks for null to choose between
     * building the tabs and refreshing them.
     */
    private ArrayList<Fragment> fragments;
    private Button backButton;
    private static final String TAG = ProductActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        bindViews();
        // comCode is read once here and reused by every later search request.
        comCode = getIntent().getStringExtra("comCode");
        loadingDialog = new LoadingDialog(ProductActivity.this);
        productLoader = new PolicyPresenter(this, null, null);

        // The dialog is made non-cancelable so the user waits for the first reply; handler
        // dismisses it whatever code arrives.
        try {
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("正在初始化，请稍后。。。");
            loadingDialog.show();
            // keyword is still the empty field value here, so the first request carries an empty
            // keyword.
            productLoader.fetchRiskType(handler, comCode, keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // products is static, so it is cleared here instead of still holding this screen's last
        // result after the screen stops.
        products = null;
    }

    /**
     * The first call builds one tab and one list fragment per product. Later calls only refresh
     * the existing fragments. The tab count and titles therefore stay as they were after the
     * first result; each tab shows the later result's product of its title, or an empty list.
     */
    private void bindProducts(ArrayList<ProductInfo> productInfos) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String logMessage = "bindDatas: -----" + productInfos.size();
        products = productInfos;
        ArrayList<String> titles = new ArrayList<>();
        if (products == null) {
            return;
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
            // Tab i, its title and fragment i all come from productInfos.get(i), so the order of
            // the reply fixes the tab order.
            for (int i = 0; i < productInfos.size(); i++) {
                titles.add(productInfos.get(i).getProductName());
                ProductListFragment productListFragment = new ProductListFragment();
                Bundle bundle = new Bundle();
                // Each fragment gets its product's riskList, as JSON array text, under the key
                // listStr.
                bundle.putString("listStr", productInfos.get(i).getRiskList());
                productListFragment.setClickListener(this);
                productListFragment.setArguments(bundle);
                fragments.add(productListFragment);
            }
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(tabPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // Example: the first reply gives tabs A, B and C, and a search reply holds only B;
            // fragment 1 gets B's list and fragments 0 and 2 get "[]".
            for(int i=0;i<fragments.size();i++){
                String riskList = "[]";
                // The loop doesn't stop at a match, so when two products share a name the later
                // one's list is used.
                for (ProductInfo productInfo : productInfos) {
                    if (productInfo.getProductName().equals(tabLayout.getTabAt(i).getText().toString())) {
                        riskList = productInfo.getRiskList();
                    }
                }
                ((ProductListFragment)fragments.get(i)).updateList(riskList);
            }
        }

    }

    private void bindViews() {
        searchEditText = (EditText) findViewById(R.id.et_input_search);
        searchButton = (Button) findViewById(R.id.btn_confirm_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_product_type);
        viewPager = (ViewPager) findViewById(R.id.vp_lists);

        backButton = (Button) findViewById(R.id.btn_head_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // ViewPager keeps up to eight pages alive on each side of the current one, so with up to
        // 17 tabs no fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text goes straight into the request; the keyword field is not
                // updated and stays empty.
                String keyword = searchEditText.getText().toString().trim();
                try {
                    // This is the same dialog instance as in onCreate, so it keeps the
                    // non-cancelable setting and the message set there.
                    loadingDialog.show();
                    productLoader.fetchRiskType(handler, comCode, keyword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, ProductInfo.Item risk) {
        // The caller reads riskCode, which comes from the item's getRiskType, and riskName from
        // the RESULT_OK intent.
        Intent intent = new Intent();
        intent.putExtra("riskCode", risk.getRiskType());
        intent.putExtra("riskName", risk.getRiskName());
        setResult(RESULT_OK, intent);
        finish();
        products = null;
    }

    private LoadingDialog loadingDialog;
    private PolicyPresenter productLoader;//风险获取请求

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so this handler
     * already exists when onCreate passes it to fetchRiskType, even though it is declared below.
     * Handler() binds to the looper of the constructing thread, so messages are handled on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first means every reply code, errors included, ends the waiting state.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                // 调用接口返回成功
                case 1007:
                    // 1007 carries a JSON string holding a result array, and each entry needs
                    // productCode, productName and a riskList array. A missing key throws
                    // JSONException, which is only printed, so no tabs are built or refreshed for
                    // that reply.
                    String msgObString = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(msgObString);
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        Gson gson = new Gson();
                        ArrayList<ProductInfo> productInfos = new ArrayList<>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject productObj = resultArray.getJSONObject(i);
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setProductCode(productObj.getString("productCode"));
                            productInfo.setProductName(productObj.getString("productName"));
                            // riskList is kept as its JSON text, the form the fragments receive
                            // through listStr.
                            productInfo.setRiskList(productObj.getJSONArray("riskList").toString());
                            productInfos.add(productInfo);
                        }
                        bindProducts(productInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2000:  // 接口返回错误
                    // The dialog and the toasts below use MainActivity.appContext, not this
                    // activity, as their context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                    builder.setTitle(R.string.dialog_title_server_error).setMessage(msg.obj.toString()).setPositiveButton("确定", null).create();
                    builder.show();
                    break;

                // 3000 and 4000 are handled the same way: the text of msg.obj is shown as a long
                // toast.
                case 3000:
                    Toast.makeText(MainActivity.appContext, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 4000:
                    Toast.makeText(MainActivity.appContext, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;

            }
        }

    };
    private String keyword = "";
    private String comCode = "";

}
