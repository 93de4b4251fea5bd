/*
 * Builds the home screen as one vertical RecyclerView whose adapter shows five fixed sections:
 * banner, function icons, a knowledge block, a topic block and a forum list. initAdapter fills the
 * shared data list with placeholders in that order. The request methods later overwrite slots 0,
 * 1, 2 and 4 by index from their network callbacks and hand the same list back to the adapter.
 * Loading starts 500 ms after the view is created and runs again on pull-to-refresh. Scrolling the
 * list also restyles a search header that lives in the host activity's layout, not in the
 * fragment's own view.
 */
package com.ralvovo.gulou.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.adapter.MultipleItemQuickAdapter;
import com.ralvovo.gulou.bean.BannerDao;
import com.ralvovo.gulou.bean.BannerEntity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.FunctionListDao;
import com.ralvovo.gulou.bean.FunctionListEntity;
import com.ralvovo.gulou.bean.KnowLedgeEntity;
import com.ralvovo.gulou.bean.KnowledgeDao;
import com.ralvovo.gulou.bean.MultipleItem;
import com.ralvovo.gulou.bean.SocialDao;
import com.ralvovo.gulou.bean.SocialEntity;
import com.ralvovo.gulou.bean.TopicEntity;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.fragment.group.SocialFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnMainFuncClickListener;
import com.ralvovo.gulou.listener.SocialMoreTopicsListener;
import com.ralvovo.gulou.storage.JDStorage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the swipe-to-refresh listener and the adapter's load-more listener; both handlers
 * set the isRefresh and isLoad flags, and only refresh schedules a reload.
 */
public class IndexFragment extends BaseFragment implements
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    public static final String BUNDLE_TITLE = "title";
    public List<String> urlList = new ArrayList<>();
    private View view;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    MultipleItemQuickAdapter multipleItemAdapter;
    private BannerDao mBannerDao;
    private FunctionListDao mFunctionListDao;
    private KnowledgeDao mKnowledgeDao;
    private SocialDao mSocialDao;

    private FrameLayout flMsg;
    private EditText etSearch;
    private RelativeLayout rl;
    private ImageView imgXx;
    /**
     * Running sum of vertical scroll deltas, clamped at zero; onScrolled compares it with 400 to
     * pick the header style.
     */
    private int distance = 0;

    /**
     * Read once from the current user in getContentView and sent with the knowledge requests.
     */
    private Long hospitalId;
    /**
     * Set to the stored latest-topics address just before the forum list request is sent.
     */
    private String url;


    /**
     * Puts the title into the fragment's arguments under BUNDLE_TITLE, so it is kept when the
     * system re-creates the fragment.
     */
    public static IndexFragment newInstance(String title) {

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);

        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Section list shared with the adapter, with fixed positions: 0 banner, 1 functions, 2
     * knowledge, 3 topic, 4 forum. Every callback writes by index, so the list must already hold
     * five entries or set throws IndexOutOfBoundsException.
     */
    List<MultipleItem> data = new ArrayList<>();

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_index, container, false);
        ButterKnife.bind(this, view);

        // These header views are looked up through getActivity(), so the host layout must contain
        // search_pannel and rl_action; if rl were null, the next two lookups would throw
        // NullPointerException.
        rl = (RelativeLayout) getActivity().findViewById(R.id.search_pannel);
        flMsg = (FrameLayout) getActivity().findViewById(R.id.rl_action);
        imgXx = (ImageView) rl.findViewById(R.id.xx_action);
        etSearch = (EditText) rl.findViewById(R.id.et_search);

        hospitalId = fanrApp.userManager.getUserBean().getHospitalId();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("state", "" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i("position", dx + " >>>> " + dy);
                // dy is positive when the content scrolls up. Scrolling 300 then 150 gives 450,
                // which is past 400, so the header turns white and uses the _b icon variants.
                // Scrolling back up by 100 gives 350 and restores the translucent style. Clamping
                // keeps an upward overshoot from driving the sum below zero.
                distance += dy;
                distance = distance < 0 ? 0 : distance;
                if (distance > 400) {
                    rl.setBackgroundColor(getResources().getColor(R.color.white));
                    imgXx.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.xx_b));
                    etSearch.setHintTextColor(getResources().getColor(R.color.textColorNormal));
                    Drawable drawable = getResources().getDrawable(R.mipmap.ss_b);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                    etSearch.setCompoundDrawables(drawable, null, null, null);
                } else {
                    rl.setBackgroundColor(getResources().getColor(R.color.transparent_9));
                    imgXx.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.xx));
                    etSearch.setHintTextColor(getResources().getColor(R.color.white));
                    Drawable drawable = getResources().getDrawable(R.mipmap.ss);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这一步必须要做,否则不会显示.
                    etSearch.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });

        // 添加测试数据
        List<BannerEntity> bannerEntities = new ArrayList<>();
        // Seeds the banner with one local entry that has a fixed image path, so the first section
        // has something to show until requestRollPics replaces the list.
        mBannerDao = new BannerDao();
        for(int i = 0; i < 1; i++) {
            BannerEntity mBannerEntity = new BannerEntity();
            switch(i) {
                case 0:
                    mBannerEntity.setUrl("");
                    mBannerEntity.setPath("/attached/20160912/20160912190751_81-compress.jpg");
                    break;
                case 1:
                    mBannerEntity.setUrl(JDHttpClient.getHost() + "/MpWechat/medias/html/pregnantClass1488521684648.html?token=");
                    mBannerEntity.setPath("/attach/20170419/8395791167845635-compress.jpg");
                    break;
            }
            bannerEntities.add(mBannerEntity);
        }

        mBannerDao.setBannerEntities(bannerEntities);
        mFunctionListDao = new FunctionListDao();

        mKnowledgeDao = new KnowledgeDao();

        mSocialDao = new SocialDao();

        // Must run after the four DAO objects exist, because the placeholder items hold these same
        // instances. It must also run before any request, because the callbacks overwrite slots in
        // data.
        initAdapter();

        // A Handler created here binds to the main looper, so initDataSource runs on the UI thread
        // half a second after the view is returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDataSource();
            }
        }, 500);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer; onPause ends it under the same page name, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart("首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * isLoad is read in the forum callback to choose between replacing and inserting the forum
     * item at slot 4.
     */
    private boolean isRefresh= false, isLoad = false;

    // 处理下拉刷新
    @Override
    public void onRefresh() {
        isRefresh = true;
        isLoad = false;
        // Load-more stays off while the refresh is pending and is switched back on in the delayed
        // runnable.
        multipleItemAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // initDataSource only sends the requests. setRefreshing(false) runs right after,
                // so the spinner stops about one second after the pull, whenever the responses
                // arrive.
                initDataSource();
                mSwipeRefreshLayout.setRefreshing(false);
                multipleItemAdapter.setEnableLoadMore(true);

            }
        }, 1000);
    }

    // 处理上拉加载更多
    @Override
    public void onLoadMoreRequested() {
        // Sets flags only, so the next forum response takes the insert branch instead of replacing
        // slot 4.
        isRefresh = false;
        isLoad = true;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Sends four independent async requests. Their arrival order does not matter because each
     * callback writes its own slot, and slot 3 (topic) is left as built in initAdapter.
     */
    @Override
    protected void initDataSource() {
        // 轮播图
        requestRollPics();
        // 功能图标列表接口
        requestFuncList();
        // 每日一答
        requestTodayTask();

        // 论坛列表
        requestBBSList();
    }

    /**
     * 首页轮播图
     */
    private void requestRollPics() {
        // The callback parses the data string as a JSON array of BannerEntity, replaces the DAO's
        // list and puts a new item in slot 0. A parse failure is printed, and the earlier banner
        // stays on screen.
        JDHttpClient.getInstance().requestBannerList(getActivity(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    try {
                        List<BannerEntity> bannerEntityList = JSONArray.parseArray(result.getData(), BannerEntity.class);

                        mBannerDao.setBannerEntities(bannerEntityList);

                        data.set(0, new MultipleItem(1, 1, mBannerDao));
                        multipleItemAdapter.setNewData(data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("BANNERLIST", "BANNERLIST获取错误");
                }
            }
        });
    }

    /**
     * 功能图标列表接口
     */
    private void requestFuncList() {
        JDHttpClient.getInstance().requestFuncList(getActivity(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    try {
                        // Same pattern as the banner for slot 1; the placeholder used 3 as the
                        // second MultipleItem argument, and the replacement uses 1.
                        List<FunctionListEntity> functionList = JSONArray.parseArray(result.getData(), FunctionListEntity.class);

                        // 图标列表
                        mFunctionListDao.setFunctionListEntities(functionList);

                        data.set(1, new MultipleItem(2, 1, mFunctionListDao));
                        multipleItemAdapter.setNewData(data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("FUNCTIONLIST", "FUNCTIONLIST获取错误");
                }
            }
        });
    }

    public void requestKnowLedgeTitle() {
        // Sends the request and only runs the base callback, so nothing from the response is
        // stored or shown.
        JDHttpClient.getInstance().requestKnowLedgeTypes(getActivity(), hospitalId, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
            }
        });
    }

    public void requestTodayTask() {
        JDHttpClient.getInstance().requestTodayTask(getActivity(), hospitalId, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    // This call has no try block, unlike the banner and function callbacks, so
                    // malformed data throws out of the callback instead of being caught here.
                    List<KnowLedgeEntity> mKnowLedgeEntities = JSONArray.parseArray(result.getData(), KnowLedgeEntity.class);

                    mKnowledgeDao.setKnowLedgeEntityList(mKnowLedgeEntities);

                    data.set(2, new MultipleItem(4, 1, mKnowledgeDao));
                    multipleItemAdapter.setNewData(data);
                } else {
                    Log.i("error", result.getMessage());
                }
            }
        });
    }

    /**
     * 按类型获取知识列表
     */
    public void requestKnowLedgeByType() {
        JDHttpClient.getInstance().requestKnowLedgesByType(getActivity(), hospitalId, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    // Expects data to be a JSON object with a "list" array; if the key is missing,
                    // get returns null and toString throws NullPointerException. This writes the
                    // same slot 2 as requestTodayTask, so whichever response arrives last is what
                    // is shown.
                    List<KnowLedgeEntity> mKnowledgeEntities = JSONArray.parseArray(JSONObject.parseObject(result.getData()).get("list").toString(), KnowLedgeEntity.class);

                    mKnowledgeDao.setKnowLedgeEntityList(mKnowledgeEntities);

                    data.set(2, new MultipleItem(4, 1, mKnowledgeDao));
                    multipleItemAdapter.setNewData(data);
                } else {
                    Log.i("error", result.getMessage());
                }
            }
        });
    }

    public void requestBBSList() {
        // Chains three requests: this one fetches forum settings by key, then a token is requested
        // from the stored token URL, then the latest topics are fetched from the stored topics
        // URL.
        JDHttpClient.getInstance().requestBBSURL(getActivity(), "BBS_REQUEST_URL_2017", new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    try {
                        // The "value" field holds JSON encoded as a string, so it is parsed a
                        // second time to reach the three URLs.
                        JSONObject a = JSONObject.parseObject(JSONObject.parseObject(result.getData()).getString("value"));

                        JDStorage.getInstance().storeStringValue("bbsFgiUrl", a.getString("bbsFgiUrl"));
                        JDStorage.getInstance().storeStringValue("getBbsTokenUrl", a.getString("getBbsTokenUrl"));
                        JDStorage.getInstance().storeStringValue("findLastestTopics", a.getString("findLastestTopics"));

                        String getBbsTokenUrl = JDStorage.getInstance().getStringValue("getBbsTokenUrl", "");

                        // The nested callbacks run after this method has returned and outside this
                        // try, so the catch below only covers parsing and storing the URLs.
                        JDHttpClient.getInstance().requestBBSToken(getActivity(), getBbsTokenUrl, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                            @Override
                            public void onRequestCallback(BaseBean<String> result) {
                                super.onRequestCallback(result);


                                // The token is accepted only when the message equals this exact
                                // text; isSuccess is not checked here, and any other message is
                                // shown as a toast.
                                if ("新增成功！".equals(result.getMessage())) {
                                    UserBean mUserBean = fanrApp.userManager.getUserBean();
                                    mUserBean.setBbsToken(result.getData());
                                    JDStorage.getInstance().storeStringValue("bbsToken", result.getData() );
                                    // The token is written both to storage and to the user bean,
                                    // which is handed back to the user manager.
                                    fanrApp.userManager.resetUser(mUserBean);

                                    url = JDStorage.getInstance().getStringValue("findLastestTopics", "");
                                    JDHttpClient.getInstance().requestBBSList(getActivity(), url, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {

                                        @Override
                                        public void onRequestCallback(BaseBean<String> result) {
                                            super.onRequestCallback(result);
                                            if (result.isSuccess()) {
                                                List<SocialEntity> list = JSONArray.parseArray(result.getData(), SocialEntity.class);

                                                mSocialDao.setSocialEntityList(list);

                                                // When isLoad is false the forum item replaces slot
                                                // 4. When it is true a new item is inserted at 4,
                                                // shifting the previous one to 5 and growing the
                                                // list by one with each such response.
                                                if(!isLoad) {
                                                    data.set(4, (new MultipleItem(7, 1, mSocialDao)));
                                                    multipleItemAdapter.setNewData(data);
                                                } else {
                                                    data.add(4, (new MultipleItem(7, 1, mSocialDao)));
                                                    multipleItemAdapter.setNewData(data);
                                                }

                                            } else {
                                                Log.i("error", result.getMessage());
                                                ToastUtils.show(getActivity(), result.getMessage());
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.show(getActivity(), result.getMessage());
                                }
                            }
                        });

                    } catch (Exception e) {
                        ToastUtils.show(getActivity(), e.getMessage());
                    }

                }
            }
        });

    }

    @Override
    public void initAdapter() {
        // Builds the five placeholders in slot order; the topic section gets a fresh TopicEntity
        // that no request in this class fills.
        TopicEntity topicEntity = new TopicEntity();

        data.add(new MultipleItem(1, 1, mBannerDao));
        data.add(new MultipleItem(2, 3, mFunctionListDao));
        data.add(new MultipleItem(4, 3, mKnowledgeDao));
        data.add(new MultipleItem(6, 3, topicEntity));
        data.add(new MultipleItem(7, 3, mSocialDao));

        // The adapter receives the same list instance that the callbacks later modify and pass to
        // setNewData.
        multipleItemAdapter = new MultipleItemQuickAdapter(getActivity(), data);

        multipleItemAdapter.setSocialMoreTopicsListener(new SocialMoreTopicsListener() {
            @Override
            public void getMore() {
                // The static flag is set before switching to tab index 3 so that the social screen
                // can read it; the cast requires a MainActivity host.
                SocialFragment.navipage = true;
                ((MainActivity) getActivity()).getNavTab().setTabCurrenItem(3);
            }
        });

        multipleItemAdapter.setOnMainFuncClickListener(new OnMainFuncClickListener() {
            @Override
            public void onItemFuncClick(View view) {
                Intent i = new Intent();
                // Maps the clicked view id to a settings key; views with other ids fall through
                // and start nothing.
                switch (view.getId()) {
                    case R.id.zjzd:
                        getKeyValue(i, "EXPERT_GUIDANCE_2017");
                        break;
                    case R.id.zxkt:
                        getKeyValue(i, "CLASS_ONLINE_2017");
                        break;

                }
            }
        });

        /**
         * 布局样式
         */
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(multipleItemAdapter);

    }

    /**
     * Fetches a setting by key and opens it in WebViewActivity, using "comment" as the page name
     * and "value" as the address.
     */
    public void getKeyValue(Intent intent,String key){
        JDHttpClient.getInstance().requestBBSURL(getActivity(), key, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                String name,url;

                if (result.isSuccess()) {
                    try {
                        JSONObject obj = JSON.parseObject(result.getData());
                        name = obj.get("comment").toString();
                        url = obj.get("value").toString();
                        // The address and name travel as extras under "urlstr" and "name". If
                        // either field is missing, toString throws, the empty catch swallows it,
                        // and no page opens.
                        intent.putExtra("urlstr", url);
                        intent.putExtra("name", name);
                        intent.setClass(getActivity(), WebViewActivity.class);
                        startActivity(intent);
                    }catch (Exception e){

                    }
                }
            }
        });

    }

}
