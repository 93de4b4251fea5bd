/*
 * Shows a paged list of consultations filtered by a status string given to newInstance, and lets
 * the user delete, edit or pay for each entry. getContentView reads the status, builds the
 * RecyclerView and adapter in initAdapter, then requests page 1 through initDataSource. pageNum,
 * totalPage and isLoadMore are shared by the load-more listener, the response callback,
 * onActivityResult and DeleteConsult. A load-more raises pageNum and sets isLoadMore so the
 * callback appends rows. A reload after a delete or a returned edit resets pageNum to 1 and clears
 * isLoadMore so the callback replaces the list.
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
import com.ralvovo.gulou.activity.AskActivity;
import com.ralvovo.gulou.activity.BigImageActivity;
import com.ralvovo.gulou.activity.PaymentSelectionActivity;
import com.ralvovo.gulou.adapter.ConsultQuickAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.CourseEntity;
import com.ralvovo.gulou.bean.CourseReplyEntity;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.utils.HttpDownload;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 未支付列表
 */
public class UnpayFragment extends BaseFragment {

    public static int duration;
    /**
     * 1-based page index sent with each request; raised by load-more, moved back after a failed
     * load-more, and reset to 1 on a full reload.
     */
    private int pageNum = 1;
    /**
     * Rows asked for per page; a load-more page that returns fewer rows than this ends loading.
     */
    private int pageSize = 5;
    /**
     * Page count from the last successful response's "pages" field; it stays 0 until then, so
     * load-more is disabled before the first page arrives.
     */
    private int totalPage = 0;
    private ConsultQuickAdapter adapter;
    private RecyclerView recyclerView;
    private List<CourseEntity> dataList;
    /**
     * Tells the shared response callback whether to append to the adapter (true) or replace its
     * data (false); it must be set before initDataSource is called.
     */
    private boolean isLoadMore = false;
    /**
     * Status filter read from the fragment arguments and passed unchanged with every list request.
     */
    private String currentStatus;
    /**
     * Source of the voice file fetched by downLoadVoice; while null, nothing is downloaded.
     */
    private String downloadPath;

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the analytics library
        // can pair the two calls.
        MobclickAgent.onPageStart("未支付资讯列表"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("未支付资讯列表");
    }

    /**
     * The status is stored in the arguments under "currentStatus" so it survives fragment
     * re-creation; getContentView reads it back.
     */
    public static UnpayFragment newInstance(String text) {
        UnpayFragment fragment = new UnpayFragment();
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
        // getArguments() is non-null only when the fragment came from newInstance, and the status
        // must be read before initDataSource sends its request.
        currentStatus = getArguments().getString("currentStatus");
        // initAdapter must run before initDataSource because the response callback writes into
        // adapter.
        initAdapter();
        initDataSource();
        return view;
    }

    private void downLoadVoice() {
        if (downloadPath == null) {
            return;
        }
        // The download runs on a new thread; when it ends, an empty message with what 0 is posted
        // to mHandler, whose switch sends it to the default branch.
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
     * Messages with what 11 carry an image path in obj and open it full screen in
     * BigImageActivity.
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
        // Only a result of 200 for request code 200, the edit screen started below, reloads the
        // list, and it does so from page 1 instead of appending.
        if (resultCode == 200 && requestCode == 200) {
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
        // Every request shows the loading view, load-more requests included, and every callback
        // path dismisses it first.
        showLoadingView();
        JDHttpClient.getInstance().reqNewConList(getActivity(), pageNum, pageSize, currentStatus, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                // The data string is parsed as an object whose "list" holds the rows and whose
                // "pages" holds the total page count.
                if (result.isSuccess() && result.getData() != null) {
                    JSONObject obj = JSONObject.parseObject(result.getData());
                    JSONArray jsonArray = obj.getJSONArray("list");
                    // totalPage is refreshed on each successful page, so the load-more check uses
                    // the latest count.
                    totalPage = obj.getIntValue("pages");
                    List<CourseEntity> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        CourseEntity bean = new CourseEntity();
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Each row's "replyList" array becomes CourseReplyEntity objects holding
                        // content, createTime and imageList.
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
                        // the adapter gets no null for either field.
                        bean.setFeeStatus(jobj.getString("feeStatus") == null ? "0"
                                : jobj.getString("feeStatus"));
                        bean.setImageList(jobj.getString("imageList"));
                        bean.setDocPrice(jobj.getString("docPrice"));
                        bean.setReviewStatus(jobj.getInteger("reviewStatus") == null ? 0
                                : jobj.getInteger("reviewStatus"));
                        // The id is read from the key "Id" with a capital I.
                        bean.setId(jobj.getString("Id"));
                        list.add(bean);
                    }
                    // Example: with pageSize 5, a third page of 3 rows is appended, load-more is
                    // completed and then ended because 3 < 5; a full page of 5 rows only completes
                    // it.
                    if (isLoadMore) {
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd(true);
                        }
                    } else {
                        adapter.setNewData(list);
                    }
                    // Called after the rows are set; it returns at once while downloadPath is
                    // null.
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
        // dataList is the adapter's initial backing list; later setNewData and addData calls
        // change the adapter's data.
        dataList = new ArrayList<>();
        adapter = new ConsultQuickAdapter(getContext(), dataList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Child clicks are routed by view id, and each branch reads the CourseEntity at the
        // clicked position from the adapter's current data.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.consult_comment_delete:
                        //删除
                        final String cId = ((CourseEntity) adapter.getData().get(position)).getId();
                        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
                        dialog.showAlertContent(getFragmentManager(), "确定删除这条咨询么？", new OnContinuousClickListener() {
                            @Override
                            public void onContinuousClick(View v) {
                                // Deletion starts only on the confirm click, and the dialog closes
                                // while the request is still running.
                                DeleteConsult(cId);
                                dialog.dismiss();
                            }
                        });
                        break;
                    case R.id.consult_comment_change:
                        //修改资讯
                        Intent intent_change = new Intent(getActivity(), AskActivity.class);
                        intent_change.putExtra("doctorName", ((CourseEntity) adapter.getData().get(position)).getDoctorName());
                        intent_change.putExtra("doctorId", ((CourseEntity) adapter.getData().get(position)).getDoctorId());
                        intent_change.putExtra("position", "");
                        intent_change.putExtra("price", ((CourseEntity) adapter.getData().get(position)).getDocPrice());
                        intent_change.putExtra("content", ((CourseEntity) adapter.getData().get(position)).getContent());
                        intent_change.putExtra("objectId", ((CourseEntity) adapter.getData().get(position)).getId());
                        intent_change.putExtra("change", true);

                        String str = ((CourseEntity) adapter.getData().get(position)).getImageList();
                        // imageList is passed on only when it is non-null, longer than one
                        // character and not ending in "amr"; its last character is cut off, so
                        // "a.jpg,b.jpg," would become "a.jpg,b.jpg".
                        if (str != null && !str.endsWith("amr") && str.length() > 1) {
                            intent_change.putExtra("imageList", str.substring(0, str.length() - 1));
                        }
                        // Request code 200 matches the check in onActivityResult, so an edit that
                        // returns result 200 reloads page 1.
                        startActivityForResult(intent_change, 200);
                        break;
                    case R.id.consult_comment_pay:
                        //资讯支付
                        Intent intent_pay = new Intent(getActivity(), PaymentSelectionActivity.class);
                        intent_pay.putExtra("doctorId", ((CourseEntity) adapter.getData().get(position)).getDoctorId());
                        intent_pay.putExtra("doctorName", ((CourseEntity) adapter.getData().get(position)).getDoctorName());
                        intent_pay.putExtra("price", ((CourseEntity) adapter.getData().get(position)).getDocPrice());
                        intent_pay.putExtra("objectId", ((CourseEntity) adapter.getData().get(position)).getId());
                        // Payment is started without asking for a result, so coming back from it
                        // does not reload this list.
                        startActivity(intent_pay);
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances while pageNum is below totalPage. With totalPage 3, pages 2 and 3 are
                // requested; at pageNum 3 (or 1 of 1 pages, or totalPage 0) load-more is disabled.
                if (pageNum < totalPage) {
                    pageNum++;
                    // isLoadMore must be set before initDataSource so the callback appends this
                    // page instead of replacing the list.
                    isLoadMore = true;
                    initDataSource();
                } else {
                    adapter.setEnableLoadMore(false);
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    //删除咨询
    private void DeleteConsult(String Id) {
        //请求删除咨询接口传入当前资讯Id
        JDHttpClient.getInstance().reqDelConsult(getActivity(), Id, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                // After a successful delete the list is rebuilt from page 1, so paging starts over
                // without the removed row.
                if (result.isSuccess() && result.getData() != null) {
                    showToast("已删除此咨询");
                    //重新加载界面
                    isLoadMore = false;
                    pageNum = 1;
                    initDataSource();
                } else {
                    showToast("删除失败");
                }
            }
        });
    }
}
