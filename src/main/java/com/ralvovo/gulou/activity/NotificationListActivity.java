/*
 * Shows the user's notifications of one type in a paged RecyclerView, with pull-to-refresh, load
 * more and an edit mode for marking rows read or deleting them. initDataSource requests page
 * curPage of pageSize items. Its callback replaces the adapter data on a first load or refresh, or
 * appends it on load more, as isLoadMore says. onRefresh, onLoadMoreRequested and the callback
 * share curPage, totalPage and isLoadMore. onClick toggles edit mode and sends the ticked ids to
 * the read or delete request, and changes the rows once the reply succeeds.
 */
package com.ralvovo.gulou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.NotificationListAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.Notificationhistory;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class NotificationListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * ButterKnife.bind in onCreate fills the fields below; they are null before it.
     */
    @BindView(R.id.rv_notification)
    RecyclerView notification_rv;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.edit_pannel)
    LinearLayout editPannel;
    @BindView(R.id.item_read)
    TextView itemRead;
    @BindView(R.id.item_delet)
    TextView itemDelet;

    private NotificationListAdapter mAdapter;
    private TextView tv;

    /**
     * Items requested per page; a reply shorter than this counts as the last page.
     */
    private int pageSize = 10;
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load more advances
     * it.
     */
    private int curPage = 1;
    /**
     * Size of the latest page received, zero when the server returned no items.
     */
    private int mCurrentCounter = 0;
    private int delayMillis = 1000;
    /**
     * Notification type from the launching intent, 0 when absent, sent with every list request.
     */
    private int type;

    private boolean isFirstTime = true;
    /**
     * Tells the callback whether a page is appended (true) or replaces the list (false).
     */
    private boolean isLoadMore = false;
    /**
     * True while not editing; the right title button flips it.
     */
    private boolean isEdit = true;

    /**
     * Page count from the last reply's pages field. It is 0 until the first reply, so a load-more
     * request before then stops at once.
     */
    private int totalPage = 0;

    /**
     * Given to the adapter in initViews as its initial data.
     */
    private List<Notificationhistory> notificationList = new ArrayList<>();

    @Override
    public void onLoadMoreRequested() {
        // Load more stops once curPage has reached totalPage. With totalPage 3 it stops at
        // curPage 3.
        if (curPage >= totalPage) {
            mAdapter.setEnableLoadMore(false);
        } else {
            isLoadMore = true;
            curPage++;
            // Pull-to-refresh is off while a page loads, because a refresh would reset curPage
            // mid-request. The callback turns it back on when the reply arrives.
            mSwipeRefreshLayout.setEnabled(false);
            initDataSource();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 with isLoadMore false makes the next reply replace the list instead
        // of appending to it.
        mAdapter.setEnableLoadMore(false);
        curPage = 1;
        isLoadMore = false;

        // The request runs delayMillis later on this thread's looper; the spinner is hidden when
        // the request is sent, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDataSource();
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        showCustomView("TOPTITLE", "消息", true, true);
        setRightTvFunc("编辑", R.color.white);
        tv = (TextView) findViewById(R.id.right_text_tv);
        // The right title text, the read item and the delete item all go to onClick, which
        // switches on their ids.
        tv.setOnClickListener(this);
        itemRead.setOnClickListener(this);
        itemDelet.setOnClickListener(this);

        // initViews must run before initDataSource because the reply callback uses mAdapter, and
        // type must be read before the request that sends it.
        initViews();
        type = getIntent().getIntExtra("type", 0);
        initDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause under the same page name.
        MobclickAgent.onPageStart("消息列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息列表");
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        mAdapter = new NotificationListAdapter(notificationList);
        // Tying load more to notification_rv lets the adapter call onLoadMoreRequested when the
        // list scrolls to its end.
        mAdapter.setOnLoadMoreListener(this, notification_rv);
        mAdapter.openLoadAnimation(4);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        notification_rv.setLayoutManager(manager);
        notification_rv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                // The checkbox and the item's checked flag are toggled together, so the read and
                // delete loops in onClick see what the user ticked.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_sel);
                if (cb.isChecked()) {
                    notificationList.get(position).setChecked(false);
                    cb.setChecked(false);
                } else {
                    notificationList.get(position).setChecked(true);
                    cb.setChecked(true);
                }

            }
        });
    }

    @Override
    protected void initDataSource() {
        // isFirstTime is cleared here and never set again, so refreshes and load more show no
        // loading view.
        if (isFirstTime) {
            showLoadingView();
            isFirstTime = false;
        }

        // The reply's data is a JSON string parsed below, not a typed bean.
        JDHttpClient.getInstance().requestMsgList(this, MyApplication.getInstance().userManager.getUserBean().getId(), type,curPage,pageSize,new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                dismissLoadingView();
                if (result.isSuccess()) {
                    try {
                        JSONObject obj = JSONObject.parseObject(result.getData());
                        // A missing pages field unboxes null and throws, which lands in the catch
                        // below.
                        totalPage = obj.getInteger("pages");
                        // The page's items go to the adapter through addData or setNewData;
                        // notificationList then is the adapter's list of all loaded pages, so the
                        // item click and the edit, read and delete loops index the rows shown.
                        List<Notificationhistory> page = JSONArray.parseArray(obj.get("list").toString(),Notificationhistory.class);
                        mCurrentCounter = page.size();
                        if (mCurrentCounter != 0) {
                            if (isLoadMore) {
                                mAdapter.addData(page);
                                mAdapter.loadMoreComplete();
                                mSwipeRefreshLayout.setEnabled(true);
                                // A short page marks the end: with pageSize 10, a page of 7 items
                                // ends load more, while a full page of 10 leaves it open.
                                if (mCurrentCounter < pageSize)
                                    mAdapter.loadMoreEnd(true);
                            } else {
                                mAdapter.setNewData(page);
                            }
                            notificationList = mAdapter.getData();
                        }else{
                            mSwipeRefreshLayout.setEnabled(true);
                            // An empty page shows the empty view: a refresh empties the list and
                            // a load more ends.
                            if (isLoadMore) {
                                mAdapter.loadMoreEnd(true);
                            } else {
                                mAdapter.setNewData(page);
                                notificationList = mAdapter.getData();
                            }
                            mAdapter.setEmptyView(R.layout.empty_view);
                        }

                    } catch (Exception e) {
                        // Parse errors are only logged; on refresh the list stays as it was.
                        Log.i("PARSEERROR", String.valueOf(e.getMessage()));
                        if (isLoadMore) {
                            // Undo the page step so the next load more retries the same page:
                            // curPage 3 goes back to 2, and 1 stays 1.
                            curPage = curPage - 1 <= 1 ? 1 : curPage - 1;
                            mAdapter.loadMoreFail();
                            mSwipeRefreshLayout.setEnabled(true);
                        }
                    }
                } else {
                    // A failed reply rolls curPage back the same way, then shows a network error
                    // and marks load more failed; on refresh curPage is 1 and stays 1.
                    curPage = curPage - 1 <= 1 ? 1 : curPage - 1;
                    Toast.makeText(NotificationListActivity.this, R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                    mAdapter.loadMoreFail();
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rows ticked for read or delete are gathered here, and the reply callbacks use this list
        // to pick the rows to change.
        List<Notificationhistory> temp = new ArrayList<>();
        switch (v.getId()) {
            case R.id.right_text_tv:
                // Entering edit mode shows the checkbox on every row; the notify at the end of
                // onClick redraws them.
                if (isEdit) {
                    tv.setText("完成");
                    editPannel.setVisibility(View.VISIBLE);
                    isEdit = false;
                    for (int i = 0; i < notificationList.size(); i++) {
                        notificationList.get(i).setShowed(true);
                    }
                } else {
                    tv.setText("编辑");
                    editPannel.setVisibility(View.GONE);
                    isEdit = true;
                    for (int i = 0; i < notificationList.size(); i++) {
                        notificationList.get(i).setShowed(false);
                        notificationList.get(i).setChecked(false);
                        notificationList.get(i).setReadstatus("1");
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.item_read:
                // The checked ids are joined with a trailing comma, so ids 5 and 9 give "5,9,".
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0; i < notificationList.size(); i++) {
                    if (notificationList.get(i).isChecked()) {
                        temp.add(notificationList.get(i));
                        sb1.append(notificationList.get(i).getId()).append(",");
                    }
                }
                JDHttpClient.getInstance().requestReadMsg(this,sb1.toString(),new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        // On success edit mode ends, and every row is unticked and hides its
                        // checkbox.
                        if (result.isSuccess()) {
                            editPannel.setVisibility(View.GONE);
                            isEdit = true;
                            tv.setText("编辑");
                            for (int i = 0; i < notificationList.size(); i++) {
                                notificationList.get(i).setShowed(false);
                                notificationList.get(i).setChecked(false);
                                // the rows just marked read lose their unread dot
                                if (temp.contains(notificationList.get(i))) notificationList.get(i).setReadstatus("1");
                            }
                            mAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtils.show(NotificationListActivity.this,result.getMessage());
                        }
                    }
                });
                break;
            case R.id.item_delet:
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < notificationList.size(); i++) {
                    if (notificationList.get(i).isChecked()) {
                        temp.add(notificationList.get(i));
                        sb2.append(notificationList.get(i).getId()).append(",");
                    }
                }

                JDHttpClient.getInstance().requestDelMsg(this,sb2.toString(),new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        // Here the base handler sees the reply first, which the read callback does
                        // not do.
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            // removeAll acts on the adapter's own list, because notificationList
                            // was last set from mAdapter.getData() or handed to the adapter at
                            // creation, so the notify shows the deletion.
                            notificationList.removeAll(temp);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtils.show(NotificationListActivity.this,result.getMessage());
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Runs after every click. It is the only redraw when edit mode starts, so the checkboxes
        // appear; for read and delete it runs before the reply arrives.
        mAdapter.notifyDataSetChanged();
    }
}
