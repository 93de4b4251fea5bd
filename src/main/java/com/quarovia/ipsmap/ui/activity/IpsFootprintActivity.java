/*
 * Shows a paged list of footprint records for the map id passed in the launching intent, with
 * pull-to-refresh and a load-more footer. onRefresh resets the presenter to page 1 and asks it to
 * load. The presenter answers through renderItems, which refills the items list and updates the
 * adapter's load-more state. When the adapter calls onAdapterAttached outside a refresh, the page
 * number goes up by one and the same load runs again. initView must run before initData, because
 * initData attaches the adapter to the RecyclerView that initView set up and then starts the first
 * load.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenterActivity;
import com.quarovia.ipsmap.presenter.BackgroundPresenter;
import com.quarovia.ipsmap.presenter.view.MappingView;
import com.quarovia.ipsmap.ui.adapter.ItemAdapter;
import com.quarovia.ipsmap.ui.adapter.LoadMoreItemFactory;
import com.quarovia.ipsmap.ui.adapter.OnAdapterAttachedListener;
import com.quarovia.ipsmap.ui.item.footprint.FootprintItemFactory;
import com.quarovia.ipsmap.ui.item.footprint.FootprintRecordItemFactory;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.quarovia.location.ipsmap.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class IpsFootprintActivity extends BasePresenterActivity<BackgroundPresenter> implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        MappingView,
        OnAdapterAttachedListener {

    private RelativeLayout topBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView idText;
    private ItemAdapter adapter;
    private List<Object> items;

    /**
     * The map id travels as the "map_id" extra, which onRefresh and onAdapterAttached read back on
     * every load.
     */
    public static void launch(Context context, String mapId) {
        Intent intent = new Intent(context, IpsFootprintActivity.class);
        intent.putExtra("map_id", mapId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_footprint;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        idText = findViewById(R.id.tv_id);
        topBar = findViewById(R.id.rl_top);
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.iv_back).setOnClickListener(this);
        String mobile = SpUtils.getUserMobile(context);
        idText.setText(mobile);
        // From API 21 the top bar gets a fixed 48dp height and is pushed down by the status bar
        // height, so it sits below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 48));
            layoutParams.setMargins(0, DensityUtils.getStatusBarHeight(context), 0, 0);
            topBar.setLayoutParams(layoutParams);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new com.quarovia.ipsmap.ui.utils.ListDividerDecoration(context, LinearLayoutManager.VERTICAL));

        refreshLayout.setColorSchemeResources(R.color.ipsmap_colorAccent);
        refreshLayout.setProgressViewOffset(false, -20, 150);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // renderItems clears and refills this list in place and then calls notifyDataSetChanged,
        // rather than giving the adapter a new list.
        items = new ArrayList<>();
        adapter = new ItemAdapter(items);
        adapter.addItemFactory(new FootprintItemFactory(context));
        adapter.addItemFactory(new FootprintRecordItemFactory(context));
        recyclerView.setAdapter(adapter);
        // Starts the first load at page 1 once the adapter is in place.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The spinner is shown here and is cleared in renderItems, or in onAdapterAttached while a
        // refresh is still running.
        refreshLayout.setRefreshing(true);
        String deviceID = IpsUtils.getDeviceID();
        presenter.setPage(1);
        presenter.loadBackgrounds(getIntent().getStringExtra("map_id"), deviceID);
    }

    @Override
    public void renderItems(List<Object> list) {
        refreshLayout.setRefreshing(false);
        items.clear();
        items.addAll(list);
        // The load-more footer factory is set only when page 1 reports a next page; with a single
        // page, setLoadMoreEnd is called instead.
        if (presenter.getPage() == 1 && presenter.hasNextPage()) {
            adapter.setLoadMoreItem(new LoadMoreItemFactory(IpsFootprintActivity.this));
        }
        if (!presenter.hasNextPage()) {
            adapter.setLoadMoreEnd();
        }
        // loadMoreFinished runs on every result, whether it is page 1 or a later page.
        adapter.loadMoreFinished();
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.setStatusBarStyle(this, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onAdapterAttached(ItemAdapter adapter) {
        //是否在下拉刷新的状态
        if (refreshLayout.isRefreshing() && adapter != null) {
            //下拉刷新完成回调
            refreshLayout.setRefreshing(false);
            // While a refresh is in progress no page is requested; the spinner is stopped and the
            // load-more state is closed.
            adapter.loadMoreFinished();
        } else {
            //加载下一页数据
            String deviceID = IpsUtils.getDeviceID();
            // Example: after page 1 is shown, getPage returns 1, so page 2 is requested with the
            // same map id and device id.
            presenter.setPage(presenter.getPage() + 1);

            presenter.loadBackgrounds(getIntent().getStringExtra("map_id"), deviceID);
        }
    }
}
