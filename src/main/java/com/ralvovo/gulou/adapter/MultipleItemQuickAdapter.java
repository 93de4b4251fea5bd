/*
 * Shows a home screen as one scrolling list of seven section kinds, where each MultipleItem's type
 * picks a layout registered in the constructor and a branch in convert. Sections that hold lists
 * (function grid, knowledge tabs, VIP row, social posts) get a nested RecyclerView with a new
 * child adapter on every bind. This class registers itself as the click listener of those child
 * adapters. onItemClick then tells them apart and opens a web page, the health card screen or the
 * hospital binding screen. Header taps go through onClick to the two listeners set from outside,
 * so those setters must be called before the matching views can be tapped.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BindHospitalActivity;
import com.ralvovo.gulou.activity.HealthCardActivity;
import com.ralvovo.gulou.activity.WebDetailViewActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.bean.BannerEntity;
import com.ralvovo.gulou.bean.FunctionListEntity;
import com.ralvovo.gulou.bean.KnowLedgeDetail;
import com.ralvovo.gulou.bean.KnowLedgeEntity;
import com.ralvovo.gulou.bean.MultipleItem;
import com.ralvovo.gulou.bean.SocialEntity;
import com.ralvovo.gulou.bean.TopicEntity;
import com.ralvovo.gulou.listener.OnMainFuncClickListener;
import com.ralvovo.gulou.listener.SocialMoreTopicsListener;
import com.ralvovo.gulou.loader.GlideImageLoader;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.view.banner.Banner;
import com.ralvovo.gulou.view.banner.listener.OnBannerListener;
import com.ralvovo.gulou.widget.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MultipleItemQuickAdapter extends
        BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> implements
        View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener
{

    private MainFuncListAdapter mainFuncListAdapter;
    private SocialAdapter socialAdapter;
    /**
     * Replaced each time a type 4 section is bound. The tab listener reads this field when a tab
     * is chosen, so it always updates the adapter built most recently.
     */
    private KnowledgeAdapter knowledgeAdapter;
    private VipAdapter vipAdapter;
    /**
     * Stays null until setSocialMoreTopicsListener is called, and onClick calls it without
     * checking.
     */
    private SocialMoreTopicsListener socialMoreTopicsListener;
    /**
     * Stays null until setOnMainFuncClickListener is called, and the zjzd and zxkt taps call it
     * without checking.
     */
    private OnMainFuncClickListener onMainFuncClickListener;
    private Context context;

    /**
     * Registers item types 1 to 7 with their layouts. Items in data must carry one of these types
     * to get a layout from this table.
     */
    public MultipleItemQuickAdapter(Context context, List data) {
        super(data);
        this.context = context;
        addItemType(1, R.layout.head_view_bannber);

        addItemType(2, R.layout.head_view_main_func);
        addItemType(3, R.layout.head_view_two_func);
        addItemType(4, R.layout.head_view_task);


        addItemType(5, R.layout.head_view_vip);

        addItemType(6, R.layout.head_view_social_label);
        addItemType(7, R.layout.head_view_social);
    }


    @Override
    protected void convert(final BaseViewHolder helper, final MultipleItem item) {
        Log.i("item", item + "");
        // The view type is the item's type value, so each case below matches one of the
        // addItemType registrations in the constructor.
        switch (helper.getItemViewType()) {
            case 1:
                Banner banner = (Banner) helper.itemView.findViewById(R.id.banner);
                List<String> imgList = new ArrayList<>();
                // Each banner path is appended to the hospital server's address (a setting). The
                // image order follows getBannerEntities, so the click position indexes the same list.
                for (int i = 0; i < item.getmBannerDao().getBannerEntities().size(); i++) {
                    imgList.add(JDHttpClient.getHost() + item.getmBannerDao().getBannerEntities().get(i).getPath());
                }
                // The click listener reads the same entity list by position, so image n and entity
                // n always match.
                banner.setImages(imgList)
                        .setImageLoader(new GlideImageLoader())
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // An entry with a null or empty url ignores clicks. Otherwise its
                                // title and url go out under the same "name" and "urlstr" extras
                                // as every other WebViewActivity launch in this class.
                                if (!TextUtils.isEmpty(item.getmBannerDao().getBannerEntities().get(position).getUrl()))
                                {
                                    Intent intent = new Intent(helper.itemView.getContext(), WebViewActivity.class);
                                    intent.putExtra("name", item.getmBannerDao().getBannerEntities().get(position).getTitle());
                                    intent.putExtra("urlstr", item.getmBannerDao().getBannerEntities().get(position).getUrl());
                                    helper.itemView.getContext().startActivity(intent);
                                }
                            }
                        }).start();
                break;
            case 2:
                helper.setNestView(R.id.root_fun_list);
                RecyclerView funcRv = (RecyclerView) helper.getView(R.id.rv_main_func);
                final List<FunctionListEntity> functionListEntities = item.getmFunctionListDao().getFunctionListEntities();
                List<FunctionListEntity> result=new ArrayList<>();
                // A null list skips the whole setup, so the grid gets no adapter and shows
                // nothing.
                if(functionListEntities!=null)
                {
                    for (int i=0;i<functionListEntities.size();i++)
                    {
                        // Only entries whose isvalid is exactly "1" are kept. For example, flags
                        // "1", "0", "1" give two cells. A null flag is skipped without error
                        // because the constant is on the left.
                        if("1".equals(functionListEntities.get(i).getIsvalid()))
                        {
                            result.add(functionListEntities.get(i));
                        }
                    }
                    // Four columns, so six valid entries make two rows of four and two.
                    funcRv.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(),
                            4));
                    funcRv.setHasFixedSize(false);
                    mainFuncListAdapter = new MainFuncListAdapter(context,result);
                    // Both listeners point at this class: a cell tap goes to onItemClick and a
                    // child view tap goes to onItemChildClick.
                    mainFuncListAdapter.setOnItemClickListener(this);
                    mainFuncListAdapter.setOnItemChildClickListener(this);
                    funcRv.setAdapter(mainFuncListAdapter);
                }
                break;
            case 3:
                // The zjzd and zxkt buttons have fixed ids, and onClick routes both to
                // onMainFuncClickListener.
                helper.getView(R.id.zjzd).setOnClickListener(this);
                helper.getView(R.id.zxkt).setOnClickListener(this);
                break;
            case 4:
                final List<KnowLedgeEntity> knowLedgeEntities = item.getmKnowledgeDao().getKnowLedgeEntityList();
                // The section is built only when at least one category exists, so get(0) below
                // always has an element.
                if (knowLedgeEntities != null && !knowLedgeEntities.isEmpty()) {
                    helper.setNestView(R.id.task_nest);
                    RecyclerView rvKnow = (RecyclerView) helper.getView(R.id.rv_know);
                    NavigationTabStrip tabStrip = (NavigationTabStrip) helper.getView(R.id.group_tab);
                    // One tab per category, in list order, so a tab index is also an index into
                    // knowLedgeEntities.
                    String[] titles = new String[knowLedgeEntities.size()];
                    for (int i = 0; i < knowLedgeEntities.size(); i++) {
                        titles[i] = knowLedgeEntities.get(i).getName();
                    }
                    tabStrip.setTitles(titles);
                    // Selects the first tab, which matches the adapter below being filled from
                    // category 0.
                    tabStrip.setTabIndex(0, true);
                    tabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
                        @Override
                        public void onStartTabSelected(String title, int index) {

                        }

                        @Override
                        public void onEndTabSelected(String title, int index) {
                            // Swaps in the chosen category's details once the tab animation ends,
                            // through the knowledgeAdapter field.
                            knowledgeAdapter.setNewData(knowLedgeEntities.get(index).getDetailList());
                        }
                    });
                    knowledgeAdapter = new KnowledgeAdapter(context, knowLedgeEntities.get(0).getDetailList());
                    knowledgeAdapter.setOnItemChildClickListener(this);
                    knowledgeAdapter.setOnItemClickListener(this);
                    LinearLayoutManager manager1 = new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager
                            .VERTICAL, false);
                    rvKnow.setLayoutManager(manager1);
                    rvKnow.setHasFixedSize(true);
                    rvKnow.setAdapter(knowledgeAdapter);
                }
                break;

            case 5:
                RecyclerView vipRv = (RecyclerView) helper.getView(R.id.vip_rcv);
                // Five items of type 5 that all share one empty TopicEntity. VipAdapter lays each
                // one out with item_vip_layout in a horizontal row.
                List<MultipleItem> data = new ArrayList<>();
                TopicEntity topicEntity = new TopicEntity();
                data.add(new MultipleItem(5, 1, topicEntity));
                data.add(new MultipleItem(5, 1, topicEntity));
                data.add(new MultipleItem(5, 1, topicEntity));
                data.add(new MultipleItem(5, 1, topicEntity));
                data.add(new MultipleItem(5, 1, topicEntity));
                vipAdapter = new VipAdapter(context, data);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vipRv.setLayoutManager(manager);
                vipRv.setAdapter(vipAdapter);
                // A more_service tap only shows a short toast in onClick.
                helper.getView(R.id.more_service).setOnClickListener(this);
                break;

            case 6:
                // A tap on cicle_ll goes to socialMoreTopicsListener.getMore in onClick.
                helper.getView(R.id.cicle_ll).setOnClickListener(this);
                break;

            case 7:

                final List<SocialEntity> socialEntities = item.getmSocialDao().getSocialEntityList();
                // A null list shows nothing. An empty list still gets an adapter with no rows.
                if (socialEntities != null) {
                    helper.setNestView(R.id.nest_social_recyclerview);
                    RecyclerView rvKnow = (RecyclerView) helper.getView(R.id.social_rv);
                    socialAdapter = new SocialAdapter(context, socialEntities);
                    // Only row taps are wired here, so for posts onItemClick takes the
                    // SocialAdapter branch and onItemChildClick is never reached.
                    socialAdapter.setOnItemClickListener(this);
                    LinearLayoutManager manager1 = new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager
                            .VERTICAL, false);
                    rvKnow.setLayoutManager(manager1);
                    rvKnow.setHasFixedSize(true);
                    rvKnow.setAdapter(socialAdapter);
                }
                break;
        }
    }

    public void setOnMainFuncClickListener(OnMainFuncClickListener onMainFuncClickListener) {
        this.onMainFuncClickListener = onMainFuncClickListener;
    }

    @Override
    public void onClick(View v) {

        // Routes on the id of the tapped view. Any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.cicle_ll:
                socialMoreTopicsListener.getMore();
                break;

            case R.id.zjzd:
                // zjzd and zxkt both pass their view, so the listener can tell them apart by id.
                onMainFuncClickListener.onItemFuncClick(v);
                break;
            case R.id.zxkt:
                onMainFuncClickListener.onItemFuncClick(v);
                break;
            case R.id.more_service:
                Toast.makeText(context, "more_service", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    public void setSocialMoreTopicsListener(SocialMoreTopicsListener socialMoreTopicsListener) {
        this.socialMoreTopicsListener = socialMoreTopicsListener;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Any child view tap in the function grid or the knowledge list lands here, because both
        // adapters registered this class.
        Toast.makeText(context, "childView click", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The hospital id is read fresh on each tap and may be null or 0 when no hospital is
        // bound.
        Long hospitalId = MyApplication.getInstance().userManager.getUserBean().getHospitalId();
        Intent intent = new Intent();
        // Dispatches on the child adapter's simple class name. If one of these adapter classes is
        // renamed or subclassed, its taps fall through with no action.
        switch (adapter.getClass().getSimpleName()) {
            case "MainFuncListAdapter":
                String target = ((FunctionListEntity) adapter.getData().get(position)).getCode();
                String name = ((FunctionListEntity) adapter.getData().get(position)).getName();
                String url = ((FunctionListEntity) adapter.getData().get(position)).getUrl();
                int isBind = ((FunctionListEntity) adapter.getData().get(position)).getIsBind();
                if ("BOUND_HORPITAL".equals(target)) {

                    // Opens the target when the entry needs no binding (isBind 0) or the user has
                    // a non-zero hospital id. For example, isBind 1 with hospitalId null goes to
                    // BindHospitalActivity, while isBind 1 with hospitalId 7 goes to
                    // HealthCardActivity.
                    if ((isBind == 1 && hospitalId != null && hospitalId != 0) || (isBind == 0)) {
                        intent.setClass(context, HealthCardActivity.class);
                    } else {
                        intent.setClass(context, BindHospitalActivity.class);
                    }
                } else {
                    // Same binding rule as above, except the allowed path opens the entry's url in
                    // WebViewActivity.
                    if ((isBind == 1 && hospitalId != null && hospitalId != 0) || (isBind == 0)) {
                        intent.putExtra("urlstr", url);
                        intent.setClass(context, WebViewActivity.class);
                    } else {
                        intent.setClass(context, BindHospitalActivity.class);
                    }
                }
                // Every path through this branch, including the redirect to binding, gets the
                // entry's name as the screen title.
                intent.putExtra("name", name);
                context.startActivity(intent);

                break;
            case "MainFuncListAdapter2":
                break;
            case "KnowledgeAdapter":
                // Opens the tapped detail's PAGE_URL under a fixed title.
                intent.putExtra("urlstr", ((KnowLedgeDetail) adapter.getData().get(position)).getPAGE_URL());
                intent.putExtra("name", "今日知识");
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent);
                break;
            case "SocialAdapter":
                // The forum base comes from storage under "bbsFgiUrl", defaulting to the forum on the
                // hospital server.
                // The post id is then appended as the id value, e.g. id "42" gives base +
                // "/view/postTopicDetails.html?id=42".
                String jumpTo = JDStorage.getInstance().getStringValue("bbsFgiUrl", JDHttpClient.getHost() + "/app-forum") + "/view/postTopicDetails.html?id=";
                String id = ((SocialEntity) adapter.getData().get(position)).getId();
                jumpTo = jumpTo + id;
                intent.putExtra("urlstr", jumpTo);
                intent.putExtra("name", "帖子详情");
                // Posts open in WebDetailViewActivity rather than WebViewActivity, with a fixed
                // title.
                intent.setClass(context, WebDetailViewActivity.class);
                context.startActivity(intent);
                break;

        }

    }
}
