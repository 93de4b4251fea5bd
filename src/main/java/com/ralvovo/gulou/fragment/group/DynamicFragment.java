/*
 * Building the view binds dynamicLv, wires the adapter over rows and starts loading, in that
 * order. Loading is two chained requests. The server setting BBS_REQUEST_URL_2017 yields both the
 * topic page base, stored as bbsFgiUrl, and the list address findLastestTopics, whose answer
 * becomes one map per topic. The adapter and the click handler both use rows, and the handler
 * finds a topic's id there by position.
 */
package com.ralvovo.gulou.fragment.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.WebDetailViewActivity;
import com.ralvovo.gulou.adapter.SocialStreamAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.SocialEntity;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.gulou.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态: the forum's latest topics (config BBS_REQUEST_URL_2017, then its findLastestTopics list) in a
 * list; a tap opens the topic's page in WebDetailViewActivity. The list is one page, so it loads no more.
 */
public class DynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * FROM and TO pair by index, so headPhoto fills imageView_qz and brief fills content_qz. Both
     * arrays must keep the same length and order.
     */
    private static final String[] FROM = {"headPhoto", "nickName", "createTime", "title", "brief"};
    private static final int[] TO = {R.id.imageView_qz, R.id.nickname_qz, R.id.time_qz, R.id.title_qz, R.id.content_qz};

    @BindView(R.id.listview)
    FanrRefreshListView dynamicLv;

    /**
     * rows is handed to the adapter, and onItemClick also reads it by position.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private SocialStreamAdapter adapter;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        // Binding must come before initAdapter, which uses dynamicLv; otherwise that field is
        // still null.
        ButterKnife.bind(this, view);
        initAdapter();
        initDataSource();
        return view;
    }

    @Override
    public void initAdapter() {
        // The adapter takes per-layout key and view-id maps, and only head_view_social_item is
        // registered here.
        HashMap<Integer, String[]> from = new HashMap<>();
        from.put(R.layout.head_view_social_item, FROM);
        HashMap<Integer, int[]> to = new HashMap<>();
        to.put(R.layout.head_view_social_item, TO);
        adapter = new SocialStreamAdapter(getActivity(), rows, new int[]{R.layout.head_view_social_item}, from, to, 0, 0,
                ImageLoaderUtils.headDisplayOpts);
        dynamicLv.setCanLoadMore(false);
        dynamicLv.setAdapter(adapter);
        dynamicLv.setOnItemClickListener(this);
    }

    @Override
    protected void initDataSource() {
        // Every branch of the two callbacks below ends in setLoadingState or dismissLoadingView,
        // closing the loading view shown here.
        showLoadingView();
        JDHttpClient.getInstance().requestBBSURL(getActivity(), "BBS_REQUEST_URL_2017", new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (!result.isSuccess()) {
                    setLoadingState(STATE_FAILED);
                    return;
                }
                // The setting's data is itself JSON, {value, comment}, and value is a JSON string
                // again, so it is parsed twice to reach bbsFgiUrl and findLastestTopics.
                JSONObject urls = JSONObject.parseObject(JSONObject.parseObject(result.getData()).getString("value"));
                // Stored so onItemClick can build topic URLs later without another config request.
                JDStorage.getInstance().storeStringValue("bbsFgiUrl", urls.getString("bbsFgiUrl"));
                JDHttpClient.getInstance().requestBBSList(getActivity(), urls.getString("findLastestTopics"), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        if (!result.isSuccess()) {
                            setLoadingState(STATE_FAILED);
                            ToastUtils.show(getActivity(), result.getMessage());
                            return;
                        }
                        // Cleared before refilling, so a reload replaces the list instead of
                        // appending to it.
                        rows.clear();
                        for (SocialEntity topic : JSONArray.parseArray(result.getData(), SocialEntity.class)) {
                            Map<String, Object> row = new HashMap<>();
                            // id is not among FROM's keys and is not displayed; it is kept only
                            // for onItemClick.
                            row.put("id", topic.getId());
                            row.put("headPhoto", topic.getHeadPhoto());
                            row.put("nickName", topic.getNickName());
                            row.put("createTime", topic.getCreateTime());
                            row.put("title", topic.getTitle());
                            row.put("brief", topic.getBrief());
                            rows.add(row);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty topic array shows the empty state instead of an empty list.
                        if (rows.isEmpty()) setLoadingState(STATE_EMPTY); else dismissLoadingView();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WebDetailViewActivity.class);
        intent.putExtra("urlstr", JDStorage.getInstance().getStringValue("bbsFgiUrl", JDHttpClient.getHost() + "/app-forum")
                + "/view/postTopicDetails.html?id=" + rows.get(position).get("id"));
        intent.putExtra("name", "帖子详情");
        startActivity(intent);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
