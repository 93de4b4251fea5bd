/*
 * Shows a paged list of consultation entries for the status given in the fragment arguments,
 * fetched five at a time. getContentView wires the RecyclerView, builds the adapter and starts the
 * first request. initDataSource turns each JSON page into CourseEntity objects with their reply
 * lists, then replaces or appends the adapter's data depending on isLoadMore. The load-more
 * listener and the response callback share pageNum, totalPage and isLoadMore, and a matching
 * activity result resets paging to page one.
 */
package com.ralvovo.gulou.fragment.consult;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiadao.corelibs.utils.FileUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BigImageActivity;
import com.ralvovo.gulou.adapter.ConsultQuickAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.CourseEntity;
import com.ralvovo.gulou.bean.CourseReplyEntity;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.utils.HttpDownload;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WithdrawConsultListFragment extends BaseFragment {

    /**
     * Empty list handed to the adapter when it is built; later pages reach the adapter through
     * setNewData and addData, not through this field.
     */
    private List<CourseEntity> dataList;
    private RecyclerView recyclerView;
    private ConsultQuickAdapter adapter;
    private String currentStatus;
    /**
     * pageNum starts at 1 and is incremented before each load-more request. totalPage stays 0
     * until a response supplies the server's page count, so a load-more request made before then
     * disables loading.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    private int totalPage = 0;
    /**
     * True while the pending request is for a further page; it stays true after a successful
     * load-more until onActivityResult resets it.
     */
    private boolean isLoadMore = false;
    private String downloadPath;
    public static int duration;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("已退回资讯列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已退回资讯列表");
    }

    public WithdrawConsultListFragment() {

    }

    /**
     * Intended way to create the fragment, because getContentView reads currentStatus from the
     * arguments and an instance made with the bare constructor has none to read.
     */
    public static WithdrawConsultListFragment newInstance(String text) {
        WithdrawConsultListFragment fragment = new WithdrawConsultListFragment();
        Bundle args = new Bundle();
        args.putString("currentStatus", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lv_consult, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.consult_list_recycler);
        // Read before initDataSource because the status is sent with every list request.
        // recyclerView is found first because initAdapter sets its layout manager.
        currentStatus = getArguments().getString("currentStatus");
        initAdapter();
        initDataSource();
        return view;
    }


    /**
     * Handles only message code 11, whose obj must be an image path String; it opens
     * BigImageActivity with that path under the "path" extra. Other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    String img = (String) msg.obj;
                    Intent intent = new Intent(getActivity(), BigImageActivity.class);
                    intent.putExtra("path", img);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Returns at once when downloadPath is null. Otherwise it runs the download on a new
     * background thread, passing "myvoice" and the file name taken from the path, then posts
     * message 0 to mHandler.
     */
    private void downLoadVoice() {
        if (downloadPath == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpDownload httpDownload = new HttpDownload();
                httpDownload.downloadFiles(downloadPath, "myvoice", FileUtils.getFileName(downloadPath));
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 200 with resultCode 200 triggers a reload. It clears isLoadMore so the
        // first page replaces the shown data instead of being appended.
        if (requestCode == 200 && resultCode == 200) {
            isLoadMore = false;
            pageNum = 1;
            initDataSource();
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    protected void initDataSource() {
        showLoadingView();
        // Requests page pageNum of pageSize items for currentStatus. The loading view shown here
        // is dismissed first in the callback, whatever the outcome.
        JDHttpClient.getInstance().reqNewConList(getActivity(), pageNum, pageSize, currentStatus, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();

                if (result.isSuccess() && result.getData() != null) {
                    JSONObject obj = JSONObject.parseObject(result.getData());
                    JSONArray jsonArray = obj.getJSONArray("list");
                    totalPage = obj.getIntValue("pages");
                    List<CourseEntity> list = new ArrayList<>();
                    for (int index = 0; index < jsonArray.size(); index++) {
                        CourseEntity bean = new CourseEntity();
                        JSONObject jobj = jsonArray.getJSONObject(index);
                        JSONArray replayArr = jobj.getJSONArray("replyList");
                        List<CourseReplyEntity> replayList = new ArrayList<>();
                        for (int j = 0; j < replayArr.size(); j++) {
                            JSONObject replyobj = replayArr.getJSONObject(j);
                            CourseReplyEntity en = new CourseReplyEntity();
                            en.setContent(replyobj.getString("content"));
                            en.setCreateTime(replyobj.getString("createTime"));
                            en.setImageList(replyobj.getString("imageList"));
                            replayList.add(en);
                        }
                        bean.setReplyList(replayList);
                        bean.setCurrentStatus(jobj.getString("currentStatus"));
                        bean.setDoctorName(jobj.getString("doctorName"));
                        bean.setDoctorId(jobj.getString("doctorId"));
                        bean.setCreateTime(jobj.getString("createTime"));
                        bean.setContent(jobj.getString("content"));
                        bean.setFee(jobj.getString("fee"));
                        // A missing feeStatus becomes "0" and a missing reviewStatus becomes 0, so
                        // neither setter receives null.
                        bean.setFeeStatus(jobj.getString("feeStatus") == null ? "0" : jobj.getString("feeStatus"));
                        bean.setImageList(jobj.getString("imageList"));
                        bean.setDocPrice(jobj.getString("docPrice"));
                        bean.setReviewStatus(jobj.getInteger("reviewStatus") == null ? 0 : jobj.getInteger("reviewStatus"));
                        bean.setId(jobj.getString("Id"));
                        list.add(bean);
                    }

                    if (isLoadMore) {
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // A short page means no more data: with pageSize 5, a page of 3 items ends
                        // loading even if pageNum is still below totalPage.
                        if (list.size() < pageSize)
                            adapter.loadMoreEnd(true);
                    } else {
                        adapter.setNewData(list);
                    }
                    downLoadVoice();//获取列表语音
                } else if (isLoadMore) {
                    // Rolls back the listener's increment so a retry asks for the same page. For
                    // example, a failed request for page 2 sets pageNum back to 1, and the next
                    // attempt requests page 2 again.
                    pageNum--;
                    adapter.loadMoreFail();
                } else
                if (result.getInfoCode() == 412) {
                    setLoadingState(0);
                } else {
                    setLoadingState(2);
                }
            }
        });
    }

    @Override
    public void initAdapter() {
        dataList = new ArrayList<>();
        adapter = new ConsultQuickAdapter(getContext(), dataList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalPage 3, two scrolls request pages 2 and 3; at pageNum 3 the
                // next request disables load more instead of fetching.
                if (pageNum < totalPage) {
                    pageNum++;
                    isLoadMore = true;
                    initDataSource();
                } else {
                    adapter.setEnableLoadMore(false);
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

}
