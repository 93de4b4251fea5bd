/*
 * Lists the hospitals passed in the intent as "hospitalList", a list of string maps, and returns
 * the one the user taps. initAdapter turns each map into a row entity for HosSelectAdapter and
 * shows the rows in a vertical RecyclerView. A tap puts the original map back as the "hospital"
 * extra and closes the screen. Analytics page events bracket each resume and pause.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.HosSelectAdapter;
import com.ralvovo.gulou.bean.HospitalEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HospitalSelectActivity extends BaseActivity {

    private RecyclerView hosRecyclerView;
    private HosSelectAdapter adapter;

    private List<Map<String, String>> hoslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_select);
        hideTitle();

        hosRecyclerView = (RecyclerView) findViewById(R.id.hos_recycleview);
        // The list must be present, because initAdapter reads its size at once. An empty list
        // gives an empty screen with nothing to tap.
        hoslist = (List<Map<String, String>>) getIntent().getSerializableExtra("hospitalList");
        initAdapter();

    }

    public void initAdapter() {

        List<HospitalEntity> data = new ArrayList<>();
        for (int i = 0; i < hoslist.size(); i++) {
            HospitalEntity entity = new HospitalEntity();
            // Address, distance (km from the user's stored position), name and image come from
            // "address", "distance", "name" and "other". Every row is marked as bound.
            entity.setAddress(hoslist.get(i).get("address"));
            entity.setDistance(hoslist.get(i).get("distance"));
            entity.setHosName(hoslist.get(i).get("name"));
            entity.setImgUrl(hoslist.get(i).get("other"));
            entity.setBind(true);
            data.add(entity);
        }

        // The adapter gets the converted entities, while the click handler still answers with the
        // raw maps.
        adapter = new HosSelectAdapter(this, data);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hosRecyclerView.setLayoutManager(manager);
        hosRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent i = new Intent();
                // position indexes hoslist directly, which holds because data is built from it one
                // to one and in the same order. The raw map is returned with RESULT_OK, the code
                // BindHospitalActivity accepts.
                i.putExtra("hospital", (Serializable) hoslist.get(position));
                setResult(RESULT_OK, i);
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("医院列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("医院列表");
        MobclickAgent.onPause(this);
    }
}
