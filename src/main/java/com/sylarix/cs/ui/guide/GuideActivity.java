/*
 * Shows a vertical RecyclerView of guide images, with a button that moves on to
 * GuideWordsToolActivity. onCreate calls initViews, which finds the views and sets the layout
 * manager. It then calls setupAdapter, which fills imageIds, attaches a GuidePagerAdapter and a
 * scroll listener, and adds the spacing decoration. The scroll listener sets the adapter's loading
 * flag from the scroll state, and onPause stops any scroll in progress.
 */
package com.sylarix.cs.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.GuidePagerAdapter;
import unnamed.SpacingItemDecoration;

/**
 * 操作指引页面
 */

public class GuideActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public Button nextButton;
    public Button backButton;
    public GuidePagerAdapter adapter;
    public ScrollListener scrollListener;
    /**
     * Resource ids of the guide images in display order; loadImages fills it and onDestroy clears
     * it.
     */
    public List<Integer> imageIds = new ArrayList<>();


    /**
     * Needs initViews to have run first, since it uses recyclerView. Calling it twice would append
     * the images again and add a second listener and decoration.
     */
    public final void setupAdapter() {
        loadImages();
        adapter = new GuidePagerAdapter(imageIds);
        recyclerView.setAdapter(adapter);
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        // All four spacing values are 20 dp, each converted to pixels for this screen through
        // DensityUtils.dpToPx.
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F),
                        DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F), true));
    }

    /**
     * Appends 21 ids; the list order, with guide_21 in second place, is the order shown on screen.
     */
    public final void loadImages() {
        imageIds.add(R.drawable.guide_1);
        imageIds.add(R.drawable.guide_21);
        imageIds.add(R.drawable.guide_2);
        imageIds.add(R.drawable.guide_3);
        imageIds.add(R.drawable.guide_4);
        imageIds.add(R.drawable.guide_5);
        imageIds.add(R.drawable.guide_6);
        imageIds.add(R.drawable.guide_7);
        imageIds.add(R.drawable.guide_8);
        imageIds.add(R.drawable.guide_9);
        imageIds.add(R.drawable.guide_10);
        imageIds.add(R.drawable.guide_11);
        imageIds.add(R.drawable.guide_12);
        imageIds.add(R.drawable.guide_13);
        imageIds.add(R.drawable.guide_14);
        imageIds.add(R.drawable.guide_15);
        imageIds.add(R.drawable.guide_16);
        imageIds.add(R.drawable.guide_17);
        imageIds.add(R.drawable.guide_18);
        imageIds.add(R.drawable.guide_19);
        imageIds.add(R.drawable.guide_20);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.guideFragment_recycler);
        backButton = (Button) findViewById(R.id.btn_head_back);
        nextButton = (Button) findViewById(R.id.btn_click);

        // A LinearLayoutManager built this way is vertical, so the images stack from top to
        // bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, GuideWordsToolActivity.class);
                startActivity(intent);
            }
        });
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initViews();

        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageIds.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Halts a fling so the list does not keep settling while the activity is not in front.
        recyclerView.stopScroll();
    }

    /**
     * Sets the adapter's loading flag from the scroll state: true only while settling after a
     * fling, and false while dragging or idle.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    adapter.setLoading(false);
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    adapter.setLoading(false);
                    // Rebinds all visible items once the list comes to rest, after the loading
                    // flag has been cleared.
                    adapter.notifyDataSetChanged();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // Falls through into default, which only breaks.
                    adapter.setLoading(true);
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    }
}
