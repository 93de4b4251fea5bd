/*
 * Shows the signed-in user's followed doctors as a paged list with pull-to-refresh and load-more.
 * onRefresh resets to page one and requests it after a delay, and onLoadMoreRequested advances
 * curPage and requests the next page. Every request goes through initDataSource, whose callback
 * reads the shared isLoadMore flag to decide whether the page replaces or extends the adapter's
 * data. Pull-to-refresh is off while a load-more page is pending. curPage is stepped back when a
 * request fails or a load-more page cannot be parsed.
 */
package com.ralvovo.gulou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.DocFocusAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.FocusDao;
import com.ralvovo.gulou.bean.FocusEntity;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentDoctorListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.attendDoc_rv)
    RecyclerView recyclerView;


    @BindView(R.id.attendDoc_sl)
    SwipeRefreshLayout swipeRefreshLayout;
    private DocFocusAdapter mAdapter;
    /**
     * Item count of the most recent page, compared with pageSize to spot the last page.
     */
    private int mCurrentCounter = 0;
    private boolean isFirstTime = true, isLoadMore = false; //是否是第一次进入
    /**
     * curPage is 1-based and is sent with pageSize; totalPage comes from the response's page count
     * and stays 0 until the first page arrives.
     */
    private int totalPage = 0, pageSize = 20, curPage = 1;
    /**
     * Reassigned to each page as it arrives, so it holds only the last page received.
     */
    private List<FocusEntity> list;
    private FocusDao mFocusDao;
    private int delayMillis = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attent_doctor_list);
        ButterKnife.bind(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        initViews();
        initDataSource();
        showCustomView("TOPTITLE", "我的关注", true, true);
    }


    @Override
    public void onLoadMoreRequested() {
        //如果数据加载结束了；和两种特殊情况
        if (curPage >= totalPage && (curPage != totalPage || curPage == 1)) {
            mAdapter.setEnableLoadMore(false);
        } else {
            // isLoadMore tells the response callback to append instead of replace.
            isLoadMore = true;
            curPage++;
            // Pull-to-refresh stays off while a page loads so a refresh cannot reset curPage
            // mid-request. It is turned back on once the page request finishes.
            swipeRefreshLayout.setEnabled(false);
            initDataSource();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off so no next-page request starts while page one is being
        // reloaded.
        mAdapter.setEnableLoadMore(false);
        curPage = 1;
        isLoadMore = false;
        // The Handler is created on the UI thread, so the request runs there after delayMillis
        // (1000 ms); the spinner stops and load-more is re-enabled as soon as the request is sent,
        // not when its answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDataSource();
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);

    }

    private void initViews() {
        list = new ArrayList<>();
        mAdapter = new DocFocusAdapter(this, list);
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void initDataSource() {
        // The full-screen loading view is shown only on the first call, though the callback
        // dismisses it after every response.
        if (isFirstTime) {
            showLoadingView();
            isFirstTime = false;
        }
        JDHttpClient.getInstance().requestAttDoc(
                this,
                MyApplication.getInstance().userManager.getUserBean().getId(),
                curPage,
                pageSize,
                new JDHttpResponseHandler<String>(
                        new TypeReference<BaseBean<String>>() {
                        }) {

                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        if (result.isSuccess()) {
                            try {
                                // The data field is a JSON string parsed into FocusDao; a payload
                                // that cannot be read throws and lands in the catch below.
                                mFocusDao = JSONObject.parseObject(result.getData(), FocusDao.class);
                                list = mFocusDao.getList();
                                totalPage = mFocusDao.getPages();
                                mCurrentCounter = list.size();
                                if (mCurrentCounter != 0) {
                                    if (isLoadMore) {
                                        mAdapter.addData(list);
                                        mAdapter.loadMoreComplete();
                                        swipeRefreshLayout.setEnabled(true);
                                        // A load-more page shorter than pageSize is taken as the
                                        // last: with pageSize 20, a page of 7 items ends
                                        // load-more.
                                        if (mCurrentCounter < pageSize) {
                                            mAdapter.loadMoreEnd(true);
                                        }
                                    } else {
                                        // A refresh or first load replaces all items with page
                                        // one.
                                        mAdapter.setNewData(list);
                                    }
                                } else {
                                    // An empty page sets the empty view in both refresh and
                                    // load-more, and ends load-more.
                                    if (isLoadMore) {
                                        mAdapter.loadMoreEnd(true);
                                        swipeRefreshLayout.setEnabled(true);
                                    } else {
                                        mAdapter.setNewData(list);
                                    }
                                    mAdapter.setEmptyView(R.layout.empty_view);
                                }

                            } catch (Exception e) {
                                // Parse errors are logged and a pending load-more is marked
                                // failed. The loading view is still dismissed below.
                                Log.i("PARSEERROR", String.valueOf(e.getMessage()));
                                if (isLoadMore) {
                                    // Steps back over the page that was never shown, without going
                                    // below 1: curPage 3 becomes 2, and 2 or 1 becomes 1.
                                    curPage = curPage - 1 <= 1 ? 1 : curPage - 1;
                                    mAdapter.loadMoreFail();
                                    swipeRefreshLayout.setEnabled(true);
                                }
                            }
                        } else {
                            // A failed response rolls curPage back the same way; on a refresh
                            // curPage is already 1 and stays 1.
                            curPage = curPage - 1 <= 1 ? 1 : curPage - 1;
                            Toast.makeText(AttentDoctorListActivity.this, R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                            mAdapter.loadMoreFail();
                            swipeRefreshLayout.setEnabled(true);
                        }
                        // Runs after every response, success or failure, so the first-time loading
                        // view closes once an answer arrives.
                        dismissLoadingView();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is paired: onPageStart here with onPageEnd in onPause, under the
        // same page name.
        MobclickAgent.onPageStart("关注医生");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关注医生");
        MobclickAgent.onPause(this);
    }
}
