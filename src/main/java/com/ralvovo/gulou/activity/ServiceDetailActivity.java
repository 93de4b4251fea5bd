/*
 * Shows a service detail screen as a vertical RecyclerView. Its ServiceDetailQuickAdapter holds
 * five default CommentEntity items, with one layout inflated as a header and another as a
 * load-more footer.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.ServiceDetailQuickAdapter;
import com.ralvovo.gulou.bean.CommentEntity;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailActivity extends BaseActivity {


    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        showCustomView("TOPTITLE", "服务详情", true, false);

        // The view must be found before initView runs, because initView sets its layout manager
        // and adapter.
        recyclerView = (RecyclerView) findViewById(R.id.service_detail_recycler);


        initView();
    }

    private void initView() {
        // Five default-constructed entities fill the list; no data is loaded from elsewhere.
        List<CommentEntity> commentEntities = new ArrayList<>();
        commentEntities.add(new CommentEntity());
        commentEntities.add(new CommentEntity());
        commentEntities.add(new CommentEntity());
        commentEntities.add(new CommentEntity());
        commentEntities.add(new CommentEntity());
        ServiceDetailQuickAdapter quickAdapter = new ServiceDetailQuickAdapter(commentEntities);
        View header = View.inflate(this, R.layout.head_service_detail, null);
        View footer = View.inflate(this, R.layout.head_service_detail_loadmore, null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(quickAdapter);
        // The header and footer are inflated with no parent and handed to the adapter after it is
        // set on the list.
        quickAdapter.addHeaderView(header);
        quickAdapter.addFooterView(footer);
    }
}
