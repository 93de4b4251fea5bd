/*
 * Shows a paged list of consultations for the status passed in the arguments, using the same
 * request, parsing and paging flow as the full consultation list. Rows offer only the review
 * action. A review that returns result 200 resets paging and reloads page 1. pageNum, totalPage
 * and isLoadMore are shared between the load-more listener and the response callback, and they
 * decide whether a page replaces or extends the list.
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
import com.ralvovo.gulou.activity.FeedBackActivity;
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

public class RepliedConsultListFragment extends BaseFragment {
    /**
     * Taken from the "currentStatus" argument and sent with each list request.
     */
    private String currentStatus;
    private RecyclerView recyclerView;
    private ConsultQuickAdapter adapter;
    private List<CourseEntity> dataList;
    /**
     * Next page to fetch, counted from 1. A failed load-more decrements it so the same page is
     * retried.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * Last page count from the response's "pages" value. It is 0 before any success, so load-more
     * stays off until then.
     */
    private int totalPage = 0;
    /**
     * Chooses append (true) or replace (false) in the response callback.
     */
    private boolean isLoadMore = false;
    private String downloadPath;
    public static int duration;

    @Override
    public void onResume() {
        super.onResume();
        // The same page name must be used in onPageEnd so Umeng can match the start and end of the
        // visit.
        MobclickAgent.onPageStart("已回复资讯列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已回复资讯列表");
    }


    /**
     * Callers must use this factory, because getContentView reads the status from the bundle
     * stored here.
     */
    public static RepliedConsultListFragment newInstance(String text){
        RepliedConsultListFragment fragment = new RepliedConsultListFragment();
        Bundle args = new Bundle();
        args.putString("currentStatus",text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lv_consult,container,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.consult_list_recycler);
        Bundle arg = this.getArguments();
        currentStatus = arg.getString("currentStatus");

        // Order matters: the adapter must exist before any response arrives, and initAdapter uses
        // recyclerView found above.
        initAdapter();
        initDataSource();
        return view;
    }


    /**
     * Returns immediately while downloadPath is null. Otherwise it downloads on a worker thread
     * and signals mHandler with message 0.
     */
    private void downLoadVoice() {
        if (downloadPath == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpDownload httpDown = new HttpDownload();
                httpDown.downloadFiles(downloadPath,"myvoice",FileUtils.getFileName(downloadPath));
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Only message 11 is acted on: its obj is taken as an image path and shown in
     * BigImageActivity.
     */
    Handler mHandler = new Handler() {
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the review screen is launched with request code 200, so this reload follows a
        // review that returns 200.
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
        // Requests page pageNum, pageSize entries at a time, filtered by currentStatus.
        JDHttpClient.getInstance().reqNewConList(getActivity(), pageNum, pageSize, currentStatus,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                // A missing payload is treated as a failure even when the result reports success.
                if (result.isSuccess() && result.getData() != null) {

                    JSONObject obj = JSONObject.parseObject(result.getData());

                    JSONArray jsonArray = obj.getJSONArray("list");

                    totalPage = obj.getIntValue("pages");

                    List<CourseEntity> list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        CourseEntity bean = new CourseEntity();
                        JSONObject jobj = jsonArray.getJSONObject(i);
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
                        // Defaults of "0" for feeStatus and 0 for reviewStatus cover entries where
                        // the key is absent.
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
                        // For example, 2 entries on a page with pageSize 5 marks the end of the
                        // data, so the footer shows its end state.
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd(true);
                        }
                    } else {
                        adapter.setNewData(list);

                    }

                    downLoadVoice();

                } else if (isLoadMore) {
                    // Restores the page number raised before the failed request.
                    pageNum--;
                    adapter.loadMoreFail();
                } else {
                    // First-page failures show loading state 0 for info code 412 and state 2 for
                    // anything else.
                    if (result.getInfoCode() == 412) {
                        setLoadingState(0);
                    } else {
                        setLoadingState(2);
                    }
                }
            }
        });

    }

    @Override
    public void initAdapter() {
        // Starting list for the adapter. Responses replace or extend it through setNewData and
        // addData.
        dataList = new ArrayList<>();
        adapter = new ConsultQuickAdapter(getContext(), dataList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.consult_comment_comment:

                        Intent intent_comment = new Intent(getActivity(), FeedBackActivity.class);

                        intent_comment.putExtra("data", (CourseEntity) adapter.getData().get(position));
                        // Uses request code 200 so that onActivityResult can refresh the list
                        // after the review.
                        startActivityForResult(intent_comment, 200);

                        // 去做评价
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With totalPage 2, a request at pageNum 1 fetches the next page; at the last page
                // load more is disabled. isLoadMore is set before the request so the callback
                // appends.
                if (pageNum < totalPage) {
                    pageNum++;
                    isLoadMore = true;
                    initDataSource();
                } else {
                    // Stops further load-more requests once the last reported page has been
                    // loaded.
                    adapter.setEnableLoadMore(false);
                }
            }
        }, recyclerView);

        recyclerView.setAdapter(adapter);
    }


}
