/*
 * Shows the signed-in user's message groups in a RecyclerView with pull-to-refresh and load-more,
 * and opens NotificationListActivity for a tapped group. onCreate sets up the list and fires the
 * first request; refresh and load-more adjust the paging fields and then call initDataSource
 * again. The request callback parses the response's JSON array string into NotificationType rows
 * and, depending on isLoadMore, either replaces the adapter's rows or appends to them. The request
 * itself carries only the user id.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.NotificationAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.NotificationType;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class MyNotificationActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_notification)
    RecyclerView notification_rv;
    private NotificationAdapter mAdapter;

    /**
     * A load-more response with fewer rows than this is treated as the last page.
     */
    private int pageSize = 20;
    /**
     * Page counter starting at 1: load-more advances it, refresh resets it, a failed response
     * steps it back.
     */
    private int curPage = 1;
    /**
     * Row count of the latest response, used for the empty and last-page checks.
     */
    private int mCurrentCounter = 0;
    /**
     * Milliseconds a pull-to-refresh waits before reloading.
     */
    private int delayMillis = 1000;
    /**
     * Lets the loading view appear only on the first request.
     */
    private boolean isFirstTime = true;
    /**
     * Decides whether the next response is appended or replaces the rows.
     */
    private boolean isLoadMore = false;
    /**
     * Upper bound used by the paging check in onLoadMoreRequested.
     */
    private int totalPage = 0;

    /**
     * Reassigned to each response's parsed list, which then reaches the adapter through setNewData
     * or addData.
     */
    private List<NotificationType> typeList = new ArrayList<>();

    @Override
    public void onLoadMoreRequested() {
        // Advances only while below totalPage, or on reaching it past page 1; e.g. curPage 2 with
        // totalPage 3 moves to page 3 and requests again, while curPage 1 with totalPage 1 turns
        // load-more off.
        if (curPage < totalPage || (curPage == totalPage && curPage != 1)) {
            isLoadMore = true;
            ++curPage;

            // Pull-to-refresh is blocked while a load-more runs and is turned back on in the
            // callback's append branch.
            mSwipeRefreshLayout.setEnabled(false);
            initDataSource();
        } else {
            mAdapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is paused and paging reset before the delayed reload, so the response replaces
        // the rows instead of appending.
        mAdapter.setEnableLoadMore(false);
        curPage = 1;
        isLoadMore = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner stops and load-more reopens as soon as the request is sent, not when
                // its response arrives.
                initDataSource();
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause are reported under the same label.
        MobclickAgent.onPageStart("消息分组");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息分组");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sys_notification);
        // Binding needs the layout set first; initViews must run before initDataSource because the
        // callback uses mAdapter.
        ButterKnife.bind(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        initViews();
        initDataSource();
        showCustomView("TOPTITLE", "消息", true, true);
    }

    private void initViews() {
        mAdapter = new NotificationAdapter(this,typeList);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, notification_rv);
        mAdapter.openLoadAnimation(4);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        notification_rv.setLayoutManager(manager);

        notification_rv.setAdapter(mAdapter);

        notification_rv.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The extra "type" carries the tapped row's group type to
                // NotificationListActivity.
                Intent TracePoint = new Intent(MyNotificationActivity.this,NotificationListActivity.class);
                // The clicked position indexes the adapter's own rows.
                TracePoint.putExtra("type",((NotificationType) adapter.getData().get(position)).getType());
                startActivity(TracePoint);
            }
        });
    }

    @Override
    protected void initDataSource() {
        // Only the first call shows the loading view, while dismissLoadingView runs at the end of
        // every callback whatever the outcome.
        if (isFirstTime) {
            showLoadingView();

            isFirstTime = false;
        }

        JDHttpClient.getInstance().requestMsgGroup(this, MyApplication.getInstance().userManager.getUserBean().getId(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}){
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);

                if (result.isSuccess()) {
                    try {
                        // Malformed data lands in the catch below, which shows the no-network tip
                        // and leaves the rows unchanged.
                        typeList = JSONObject.parseArray(result.getData(), NotificationType.class);

                        mCurrentCounter = typeList.size();

                        // An empty result empties the adapter's rows and shows the empty view.
                        if (mCurrentCounter == 0) {
                            mAdapter.setNewData(typeList);
                            mAdapter.setEmptyView(R.layout.empty_view);
                        } else {
                            if (isLoadMore) {
                                mAdapter.addData(typeList);
                                mAdapter.loadMoreComplete();
                                mSwipeRefreshLayout.setEnabled(true);

                                // With pageSize 20, a page of 12 rows calls loadMoreEnd, while a
                                // full page of 20 leaves load-more open.
                                if (mCurrentCounter < pageSize) {
                                    // the end
                                    mAdapter.loadMoreEnd(true);
                                }
                            } else {
                                // The first load or a refresh replaces every row.
                                mAdapter.setNewData(typeList);
                            }
                        }

                    } catch (Exception e) {
                        Log.i("PARSEERROR", String.valueOf(e.getMessage()));
                        Toast.makeText(MyNotificationActivity.this, R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Steps the page back without going under 1: page 3 becomes 2, pages 2 and 1
                    // become 1.
                    curPage = (curPage - 1 <= 1) ? 1 : curPage - 1;
                    Toast.makeText(MyNotificationActivity.this, R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                    mAdapter.loadMoreFail();
                }
                dismissLoadingView();
            }
        });
    }
}
