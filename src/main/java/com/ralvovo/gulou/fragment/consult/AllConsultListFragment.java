/*
 * Shows a paged list of consultations, filtered by a status string passed in through the fragment
 * arguments, and lets the user act on each entry. Data flows from reqNewConList through the
 * response callback, which parses the JSON page into CourseEntity objects and hands them to
 * ConsultQuickAdapter. The callback either replaces the list or appends to it, depending on the
 * shared pageNum, totalPage and isLoadMore fields. Row buttons open the review, payment and re-ask
 * screens or delete an entry after confirmation. A successful review, re-ask or delete resets
 * paging to page 1 and reloads.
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
import com.ralvovo.gulou.activity.FeedBackActivity;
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

public class AllConsultListFragment extends BaseFragment {
    /**
     * Status filter read from the arguments in getContentView and sent unchanged with every list
     * request.
     */
    private String currentStatus;
    private RecyclerView recyclerView;
    private ConsultQuickAdapter adapter;
    private List<CourseEntity> dataList;
    /**
     * 1-based page requested next. The load-more listener raises it, a failed load-more lowers it
     * again, and a reload sets it back to 1.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * Page count reported by the last successful response under "pages". It stays 0 until the
     * first one arrives.
     */
    private int totalPage = 0;
    /**
     * Tells the response callback whether to append the page (true) or replace the whole list
     * (false). It must be set before initDataSource runs.
     */
    private boolean isLoadMore = false;
    /**
     * While this is null, downLoadVoice returns at once.
     */
    private String downloadPath;
    public static int duration;
    @Override
    public void onResume() {
        super.onResume();
        // Umeng pairs this with onPageEnd by the same page name to time the visit, so both strings
        // must stay identical.
        MobclickAgent.onPageStart("资讯列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("资讯列表");
    }

    /**
     * Stores the status under "currentStatus" in the argument bundle, so it is kept when Android
     * recreates the fragment.
     */
    public static AllConsultListFragment newInstance(String text){
        AllConsultListFragment fragment = new AllConsultListFragment();
        Bundle args = new Bundle();
        args.putString("currentStatus",text);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lv_consult, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.consult_list_recycler);
        Bundle arg = this.getArguments();
        // The fragment must be created through newInstance; without arguments, arg is null and
        // this line throws.
        currentStatus = arg.getString("currentStatus");

        // initAdapter must run first, because the request callback writes into adapter and
        // initAdapter needs recyclerView already found.
        initAdapter();
        initDataSource();
        return view;
    }


    /**
     * Runs the download on a new thread so the network call stays off the main thread, then posts
     * message 0 to mHandler.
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
     * Handles message 11, whose obj is an image path string, by opening BigImageActivity with that
     * path under "path".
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
        // Request code 200 is used for both FeedBackActivity and AskActivity, so a result of 200
        // from either reloads the list from page 1, replacing the old rows.
        if(resultCode == 200 && requestCode ==200){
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
        JDHttpClient.getInstance().reqNewConList(getActivity(), pageNum, pageSize ,currentStatus,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                dismissLoadingView();
                // A success flag alone is not enough; a null payload is handled like a failure.
                if (result.isSuccess() && result.getData() != null) {

                    JSONObject obj = JSONObject.parseObject(result.getData());

                    JSONArray jsonArray = obj.getJSONArray("list");

                    // getIntValue yields 0 when "pages" is absent, which leaves load-more disabled
                    // the next time it is requested.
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
                        // A missing feeStatus is stored as "0" and a missing reviewStatus as 0, so
                        // later readers never see null for these two fields.
                        bean.setFeeStatus(jobj.getString("feeStatus")==null?"0":jobj.getString("feeStatus"));
                        bean.setImageList(jobj.getString("imageList"));
                        bean.setDocPrice(jobj.getString("docPrice"));
                        bean.setReviewStatus(jobj.getInteger("reviewStatus")==null?0:jobj.getInteger("reviewStatus"));
                        bean.setId(jobj.getString("Id"));

                        list.add(bean);
                    }


                    if (isLoadMore) {
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // With pageSize 5, an appended page of 3 entries means no further page
                        // exists, so the footer switches to its end state.
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd(true);
                        }
                    } else {
                        adapter.setNewData(list);

                    }

                    // Runs after every successful page, whether the page was appended or replaced.
                    downLoadVoice();

                } else if (isLoadMore) {
                    // Undoes the increment made in onLoadMoreRequested, so the retry asks for the
                    // same page. For example, a failed request for page 3 leaves pageNum at 2, and
                    // the next load-more asks for 3 again.
                    pageNum--;
                    adapter.loadMoreFail();
                } else {
                    // On a failed first-page load, info code 412 selects loading state 0 and every
                    // other failure selects state 2.
                    if (result.getInfoCode() == 412){
                        setLoadingState(0);
                    }else {
                        setLoadingState(2);
                    }
                }
            }
        });

    }

    @Override
    public void initAdapter() {
        // Empty starting list given to the adapter. Later pages arrive through setNewData and
        // addData.
        dataList = new ArrayList<>();
        adapter = new ConsultQuickAdapter(getContext(), dataList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.consult_comment_comment:

                        Intent intent_comment = new Intent(getActivity(), FeedBackActivity.class);

                        // Passing the entity as an extra requires CourseEntity to be Serializable
                        // or Parcelable. Request code 200 makes a successful review reload the
                        // list.
                        intent_comment.putExtra("data", (CourseEntity)adapter.getData().get(position));
                        startActivityForResult(intent_comment, 200);

                        // 去做评价
                        break;
                    case R.id.consult_comment_pay:
                        // 去做支付
                        Intent intent_pay = new Intent(getActivity(), PaymentSelectionActivity.class);
                        // Passes the row's doctor, its docPrice as "price" and its id as
                        // "objectId". Because it uses plain startActivity, returning from payment
                        // does not refresh the list.
                        intent_pay.putExtra("doctorId", ((CourseEntity) adapter.getData().get(position)).getDoctorId());
                        intent_pay.putExtra("doctorName", ((CourseEntity) adapter.getData().get(position)).getDoctorName());
                        intent_pay.putExtra("price", ((CourseEntity) adapter.getData().get(position)).getDocPrice());
                        intent_pay.putExtra("objectId", ((CourseEntity) adapter.getData().get(position)).getId());
                        startActivity(intent_pay);
                        break;

                    case R.id.consult_comment_change:
                        // 重新咨询
                        Intent intent_change = new Intent(getActivity(), AskActivity.class);
                        intent_change.putExtra("doctorName", ((CourseEntity) adapter.getData().get(position)).getDoctorName());
                        intent_change.putExtra("doctorId", ((CourseEntity) adapter.getData().get(position)).getDoctorId());
                        intent_change.putExtra("position", "");
                        intent_change.putExtra("price", ((CourseEntity) adapter.getData().get(position)).getDocPrice());
                        intent_change.putExtra("content", ((CourseEntity) adapter.getData().get(position)).getContent());
                        intent_change.putExtra("objectId", ((CourseEntity) adapter.getData().get(position)).getId());
                        // Marks the launch as a change of an existing consultation identified by
                        // objectId.
                        intent_change.putExtra("change", true);
                        String str = ((CourseEntity) adapter.getData().get(position)).getImageList();
                        // Image lists ending in "amr" are not forwarded, and neither are values
                        // one character long or shorter. Otherwise the last character is dropped;
                        // for example, "a.jpg,b.jpg," is passed as "a.jpg,b.jpg".
                        if (str != null && !str.endsWith("amr")) {
                            if (str.length()>1){
                                intent_change.putExtra("imageList", str.substring(0, str.length() - 1));
                            }
                        }
                        startActivityForResult(intent_change, 200);
                        break;
                    case R.id.consult_comment_delete:
                        // 删除项目
                        final String cId = ((CourseEntity) adapter.getData().get(position)).getId();
                        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
                        dialog.showAlertContent(getFragmentManager(), "确定删除这条咨询么？", new OnContinuousClickListener() {
                            @Override
                            public void onContinuousClick(View v) {
                                // The entry is deleted only after the user confirms, and the
                                // dialog is closed right after the request is sent.
                                DeleteConsult(cId);
                                dialog.dismiss();
                            }
                        });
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
                // With totalPage 3, a request at pageNum 1 or 2 fetches the next page; at the last
                // page load more is switched off instead. isLoadMore is set before the request so
                // the callback appends.
                if (pageNum < totalPage) {
                    pageNum++;
                    isLoadMore = true;
                    initDataSource();
                } else {
                    // Once pageNum has reached totalPage, further scroll-to-end events stop
                    // triggering requests.
                    adapter.setEnableLoadMore(false);
                }
            }
        }, recyclerView);

        // The adapter is attached only after its listeners and load-more setup are in place.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the server to delete the consultation with this id. On success the list is reloaded
     * from page 1, so the removed row disappears; otherwise a failure toast is shown and the list
     * is left as it was.
     */
    private void DeleteConsult(String Id) {

        JDHttpClient.getInstance().reqDelConsult(getActivity(), Id,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        // As with the list request, success also requires a non-null payload, so a
                        // success flag with no data shows "删除失败".
                        if (result.isSuccess() && result.getData() != null) {

                            showToast("已删除此咨询");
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
