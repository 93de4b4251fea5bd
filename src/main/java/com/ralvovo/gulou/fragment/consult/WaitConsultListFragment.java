/*
 * Shows a paged list of consultations filtered by the status string given to newInstance; unlike
 * an editable list it sets no item click handlers. getContentView reads the status, builds the
 * RecyclerView and adapter, then asks for page 1. The response callback turns rows into
 * CourseEntity objects and replaces or appends them according to isLoadMore. pageNum, totalPage
 * and isLoadMore are shared by the load-more listener, that callback and onActivityResult, which
 * reloads from page 1 when both request and result codes are 200.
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

/**
 * 咨询列表
 */

public class WaitConsultListFragment extends BaseFragment {

    public static int duration;
    /**
     * 1-based page sent with each request; raised by load-more, moved back when a load-more fails,
     * reset to 1 on reload.
     */
    private int pageNum = 1;
    /**
     * Rows per page; a load-more page shorter than this ends loading.
     */
    private int pageSize = 5;
    /**
     * Taken from the response's "pages" field; while 0, the load-more check disables loading.
     */
    private int totalPage = 0;
    private ConsultQuickAdapter adapter;
    private RecyclerView recyclerView;
    private List<CourseEntity> dataList;
    /**
     * True only while a load-more request is running, so the callback appends rather than
     * replaces.
     */
    private boolean isLoadMore = false;
    private String currentStatus;
    /**
     * While null, downLoadVoice returns without starting a thread.
     */
    private String downloadPath;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("待回复资讯列表"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("待回复资讯列表");
    }

    /**
     * The status is kept in the arguments so getContentView can read it after re-creation.
     */
    public static WaitConsultListFragment newInstance(String text) {
        WaitConsultListFragment fragment = new WaitConsultListFragment();
        Bundle args = new Bundle();
        args.putString("currentStatus", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lv_consult, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.consult_list_recycler);
        // Read before initDataSource so the first request carries the status; needs arguments set
        // by newInstance.
        currentStatus = getArguments().getString("currentStatus");
        initAdapter();
        initDataSource();
        return view;
    }

    private void downLoadVoice() {
        if (downloadPath == null) {
            return;
        }
        // The file is fetched on a new thread, and afterwards an empty message with what 0 goes to
        // mHandler, whose switch sends it to the default branch.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpDownload httpDownload = new HttpDownload();
                httpDownload.downloadFiles(downloadPath, "myvoice",
                        FileUtils.getFileName(downloadPath));
                mHandler.sendEmptyMessage(0);
            }

        }).start();
    }

    /**
     * what 11 opens the image path carried in obj in BigImageActivity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: // 照片放大
                    String img = (String) msg.obj;
                    Intent intent = new Intent(getActivity(), BigImageActivity.class);
                    intent.putExtra("path", img);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 200 for request 200 resets paging and reloads page 1 in place of the current
        // rows.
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
        // The loading view is shown for every request and dismissed first in the callback.
        showLoadingView();
        JDHttpClient.getInstance().reqNewConList(getActivity(), pageNum, pageSize, currentStatus, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                // The data string holds "list" with the rows and "pages" with the total page
                // count.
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
                        // Missing feeStatus falls back to "0" and missing reviewStatus to 0.
                        bean.setFeeStatus(jobj.getString("feeStatus") == null ? "0"
                                : jobj.getString("feeStatus"));
                        bean.setImageList(jobj.getString("imageList"));
                        bean.setDocPrice(jobj.getString("docPrice"));
                        bean.setReviewStatus(jobj.getInteger("reviewStatus") == null ? 0
                                : jobj.getInteger("reviewStatus"));
                        // The id key is "Id" with a capital I.
                        bean.setId(jobj.getString("Id"));
                        list.add(bean);
                    }
                    // Example: with pageSize 5, a page of 2 rows is appended and load-more is then
                    // ended, since 2 < 5.
                    if (isLoadMore) {
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd(true);
                        }
                    } else {
                        adapter.setNewData(list);
                    }
                    downLoadVoice();
                } else if (isLoadMore) {
                    pageNum--;
                    adapter.loadMoreFail();
                } else if (result.getInfoCode() == 412) {
                    setLoadingState(0); //设置加载提示状态为暂无数据
                } else {
                    setLoadingState(2); //请求失败
                }
            }
        });
    }

    @Override
    public void initAdapter() {
        // The adapter starts with this empty list; later data goes through setNewData and addData.
        dataList = new ArrayList<>();
        adapter = new ConsultQuickAdapter(getContext(), dataList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With totalPage 3, pages 2 and 3 are requested; the last page, or totalPage 0,
                // disables load-more.
                if (pageNum < totalPage) {
                    pageNum++;
                    // Set before the request so its callback appends the new page.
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
