/*
 * Lists visit records in a vertical RecyclerView. After binding, initAdapter builds five
 * placeholder VisitEntity items with fixed text, hospital, phase and timestamp, wraps them in a
 * VisitAdapter and attaches it with a linear layout manager.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.VisitAdapter;
import com.ralvovo.gulou.bean.VisitEntity;

import java.util.ArrayList;
import java.util.List;

public class VisitDoctorActivity extends BaseActivity {

    @BindView(R.id.visit_recycle)
    RecyclerView visitRv;

    private VisitAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_doctor);
        // Binding must come before initAdapter, which uses visitRv.
        ButterKnife.bind(this);
        initAdapter();

    }

    private void initAdapter() {
        List<VisitEntity> data = new ArrayList<>();
        // Every entity gets identical values, so the list shows five identical rows.
        for (int i = 0; i < 5; i++) {
            VisitEntity entity = new VisitEntity();
            entity.setContent("这个是内容");
            entity.setTitle("这个是标题");
            entity.setDateTime("2017-08-10 12:20:20");
            entity.setHospitalName("示例医院");
            entity.setPhase("初诊");
            data.add(entity);
        }

        adapter = new VisitAdapter(data);
        // Vertical and not reversed, so items run top to bottom in list order.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        visitRv.setLayoutManager(manager);
        visitRv.setAdapter(adapter);
    }
}
