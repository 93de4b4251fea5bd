/*
 * Shows a paged list of doctors fetched with JDHttpClient.requestDocList, plus a separate search
 * list driven by the search box in MainActivity's toolbar. getContentView binds the views, gives
 * each list its own DoctorListAdapter, wires the listeners and requests the first page.
 * Swipe-to-refresh resets to page 1, and the adapter's load-more callback advances mPage before
 * calling getAdvisedDoctor again. Both response handlers parse the data string as a DoctorListDao,
 * then either replace the adapter's rows or append to them depending on a load-more flag. Typing
 * in the search box hides the refresh layout and shows the search list, and clearing the box
 * switches back; tapping a row in either list opens DoctorActivity with that DoctorEntity.
 */
package com.ralvovo.gulou.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.ConsultListActivity;
import com.ralvovo.gulou.activity.DoctorActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.adapter.DoctorListAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.DoctorEntity;
import com.ralvovo.gulou.bean.DoctorListDao;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConsultFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    @BindView(R.id.gv_doctors)
    RecyclerView mRecycleView;

    @BindView(R.id.search_rv)
    RecyclerView mSearchRecycleView;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private EditText searchText;
    /**
     * mPage is the 1-based page of the main list that the next getAdvisedDoctor call asks for.
     * Each request takes mPageSize rows, and the same size is the threshold for recognising a
     * short, final page.
     */
    private int mPage = 1, mPageSize = 10;
    /**
     * When true, a successful main-list response is appended and load-more is closed out; when
     * false it replaces the list. onLoadMoreRequested sets it and onRefresh clears it.
     */
    private boolean isLoadMore = false;
    /**
     * Chooses between appending and replacing rows in the search response handler in
     * afterTextChanged.
     */
    private boolean isLoadMoreSearch = false;
    /**
     * Lets only the first getAdvisedDoctor call show the loading view; every response handler
     * dismisses it.
     */
    private boolean isFirstTime = true;
    private DoctorListAdapter mAdapter, mSearchAdapter;
    /**
     * Page counts the server reports through DoctorListDao.getPages(); totalPage is what
     * onLoadMoreRequested compares mPage against.
     */
    private int totalPage = 0, totalSearchPage = 0;

    private List<DoctorEntity> doctorList, searchDoctorList;

    /**
     * Filled in onCreate from MyApplication's userManager.
     */
    private com.ralvovo.gulou.bean.UserBean userBean;


    public static ConsultFragment newInstance(String title) {
        ConsultFragment fragment = new ConsultFragment();
        return fragment;
    }

    /**
     * getActivity() is read here, which relies on the fragment already being attached when
     * onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        MyApplication application = (MyApplication) getActivity().getApplication();
        userBean = application.userManager.getUserBean();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity's toolbar is shared, so this fragment's right button and search box are set
        // again whenever it is shown.
        if (!hidden) {
            generateToolBar();
        }
    }

    /**
     * onPageStart here and onPageEnd in onPause use the same page name, so MobclickAgent can pair
     * the two calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("咨询首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 结束统计页面
        MobclickAgent.onPageEnd("咨询首页");
    }

    /**
     * Called from getContentView and each time the fragment is shown. It casts the host to
     * MainActivity, so this fragment only works inside that activity.
     */
    public void generateToolBar() {
        MainActivity activity = (MainActivity) getActivity();

        activity.setRightTvFunc("问诊记录", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyConsult();
            }
        });

        activity.showCustomView("TOPSEARCH", " 搜索医生", false, true);
        searchText = (EditText) activity.getSearchView();
        // Added once: the search box is the same view every time the tab is shown.
        searchText.removeTextChangedListener(this);
        searchText.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empties the search backing list before every edit, so the list handed to mSearchAdapter no
     * longer holds the previous query's rows.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        searchDoctorList.clear();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty box returns to the main list. Any other text, including whitespace only, sends
        // a search for the trimmed text, asking for page 1 with mPageSize rows.
        if (TextUtils.isEmpty(s.toString())) {
            searchDoctorList.clear();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSearchRecycleView.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mSearchRecycleView.setVisibility(View.VISIBLE);
            final String query = s.toString().trim();
            JDHttpClient.getInstance().requestDocList(getActivity(),
                    String.valueOf(19), query, 1, mPageSize, null,
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            dismissLoadingView();
                            // Drops any response whose query no longer matches the box. Typing
                            // "li" then "liu" sends two requests, and if the "li" reply arrives
                            // last it is ignored because "li" differs from "liu".
                            if (searchText != null && !query.equals(searchText.getText().toString().trim())) {
                                return;
                            }
                            if (result.isSuccess()) {
                                DoctorListDao mDoctorListDao = JSONObject.parseObject(result.getData(), DoctorListDao.class);
                                List<DoctorEntity> list = mDoctorListDao.getList();
                                totalSearchPage = mDoctorListDao.getPages();
                                // A search page with fewer than mPageSize rows is taken as the
                                // last one when appending.
                                int mCurrentCounter = list.size();
                                if (isLoadMoreSearch) {
                                    mSearchAdapter.addData(list);
                                    mSearchAdapter.loadMoreComplete();
                                    mSwipeRefreshLayout.setEnabled(true);
                                    if (mCurrentCounter < mPageSize) {
                                        mSearchAdapter.loadMoreEnd(true);
                                    }
                                } else {
                                    // A fresh search replaces the shown results with its first
                                    // page.
                                    mSearchAdapter.setNewData(list);
                                }
                            } else {
                                // The search asks for page 1 only, so the main list's page stays.
                                Toast.makeText(getActivity(), R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                                mSearchAdapter.loadMoreFail();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }


    /**
     * Decides from mPage and totalPage whether to fetch another main-list page. With totalPage 3,
     * mPage 1 or 2 is incremented and fetched, and mPage 3 (equal, but not 1) is incremented to 4
     * and fetched as well. Once mPage passes totalPage, or when both are 1, load-more is disabled
     * instead. Refresh stays disabled until the response arrives.
     */
    @Override
    public void onLoadMoreRequested() {
        if (mPage >= totalPage) {
            if (mPage == totalPage) {
                if (mPage == 1) {
                    mAdapter.setEnableLoadMore(false);
                } else {
                    mPage++;
                    isLoadMore = true;
                    mSwipeRefreshLayout.setEnabled(false);
                    getAdvisedDoctor();
                }
            } else {
                mAdapter.setEnableLoadMore(false);
            }

        } else {
            mPage++;
            isLoadMore = true;
            mSwipeRefreshLayout.setEnabled(false);
            getAdvisedDoctor();
        }
    }

    /**
     * Resets to page 1 in replace mode, then waits 1000 ms before requesting. The spinner is
     * stopped and load-more re-enabled right after the request is sent, not when its response
     * arrives.
     */
    @Override
    public void onRefresh() {
        mPage = 1;
        isLoadMore = false;
        mAdapter.setEnableLoadMore(false);
        // 这里的作用是防止下拉刷新的时候还可以上拉加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdvisedDoctor();
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consult, container, false);
        ButterKnife.bind(this, view);
        generateToolBar();
        // Each adapter gets its own list; the text watcher also clears searchDoctorList directly.
        doctorList = new ArrayList<>();
        searchDoctorList = new ArrayList<>();
        mAdapter = new DoctorListAdapter(getActivity(), doctorList);
        mSearchAdapter = new DoctorListAdapter(getActivity(), searchDoctorList);
        mRecycleView.setAdapter(mAdapter);
        mSearchRecycleView.setAdapter(mSearchAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        mRecycleView.setLayoutManager(manager);
        mSearchRecycleView.setLayoutManager(manager1);
        mRecycleView.setAdapter(mAdapter);
        mSearchRecycleView.setAdapter(mSearchAdapter);

        // Only the main list gets a load-more listener; the search list has none.
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Both click handlers take the row from the adapter passed in, so they open whatever data
        // that adapter currently shows.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), DoctorActivity.class);
                intent.putExtra("KEY_CURRENT_DOCTOR", (DoctorEntity) adapter.getData().get(position));
                startActivity(intent);
            }
        });
        mSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), DoctorActivity.class);
                intent.putExtra("KEY_CURRENT_DOCTOR", (DoctorEntity) adapter.getData().get(position));
                startActivity(intent);
            }
        });
        // First page request; because isFirstTime is still true, it also shows the loading view.
        getAdvisedDoctor();
        return view;
    }

    /**
     * Requests page mPage of the main list with no search text. The response either replaces the
     * list (first load, refresh) or appends to it (load-more), so callers must set isLoadMore
     * before calling.
     */
    private void getAdvisedDoctor() {
        if (isFirstTime) {
            showLoadingView();
            isFirstTime = false;
        }
        JDHttpClient.getInstance().requestDocList(getActivity(),
                String.valueOf(19), null, mPage, mPageSize, null,
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        if (result.isSuccess()) {
                            DoctorListDao mDoctorListDao = JSONObject.parseObject(result.getData(), DoctorListDao.class);
                            List<DoctorEntity> list = mDoctorListDao.getList();
                            totalPage = mDoctorListDao.getPages();
                            int mCurrentCounter = list.size();
                            // An empty page shows the empty layout. During load-more it also ends
                            // paging, which stops a request made for a page past the last.
                            if (mCurrentCounter != 0) {
                                if (isLoadMore) {
                                    mAdapter.addData(list);
                                    mAdapter.loadMoreComplete();
                                    mSwipeRefreshLayout.setEnabled(true);
                                    // A page shorter than mPageSize is taken as the last: 7 rows
                                    // with mPageSize 10 ends load-more.
                                    if (mCurrentCounter < mPageSize) {
                                        mAdapter.loadMoreEnd(true);
                                    }
                                } else {
                                    mAdapter.setNewData(list);
                                }
                            } else {
                                mAdapter.setEmptyView(R.layout.empty_view);
                                if (isLoadMore) {
                                    mAdapter.loadMoreEnd(true);
                                    mSwipeRefreshLayout.setEnabled(true);
                                }
                            }
                        } else {
                            // Undoes the increment from onLoadMoreRequested so the next attempt
                            // asks for the same page. A failed page 3 sets mPage back to 2, and
                            // pages 1 and 2 both fall back to 1.
                            mPage = mPage - 1 <= 1 ? 1 : mPage - 1;

                            Toast.makeText(getActivity(), R.string.error_tip_no_network, Toast.LENGTH_LONG).show();
                            mAdapter.loadMoreFail();
                        }
                    }
                });
    }

    // click for check my consults
    void clickMyConsult() {
        // Bound to the toolbar's right button in generateToolBar.
        Intent intent = new Intent(getActivity(), ConsultListActivity.class);
        startActivity(intent);
    }
}
