/*
 * Shows a list of services in a RecyclerView, with two tappable headers above it that open a
 * shared ListView dropdown of filter choices. onCreate binds the views, fills the two choice lists
 * and then builds the service list. Tapping a header sets chooseListOne and loads that header's
 * choices into the dropdown; picking a row uses the same flag to decide which header to update.
 * CATEGARE_TAG and SORT_TAG remember the last picked position of each dropdown and are handed to
 * the dropdown adapter. The back key closes an open dropdown before it leaves the screen.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.BuyServiceAdapter;
import com.ralvovo.gulou.adapter.ServiceSortListAdapter;
import com.ralvovo.gulou.bean.BuyServiceEntity;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView sp1;
    private TextView sp2;
    private ListView list;
    private RecyclerView ry;

    private ArrayList<String> data1 = new ArrayList<>();
    private ArrayList<String> data2 = new ArrayList<>();


    private ServiceSortListAdapter adapter;

    /**
     * Records which header opened the dropdown: true for sp1, false for sp2. onClick sets it
     * before the list becomes visible, and onItemClick reads it to pick which label and tag to
     * update.
     */
    private Boolean chooseListOne;

    /**
     * Last picked position in data1 and data2. A value of -1 means nothing has been picked yet, so
     * the header still shows its layout text.
     */
    private int CATEGARE_TAG = -1;
    private int SORT_TAG = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);

        showCustomView("TOPSEARCH","",true,false);

        sp1 = (TextView)findViewById(R.id.buy_service_sp1);
        sp2 = (TextView)findViewById(R.id.buy_service_sp2);
        list = (ListView)findViewById(R.id.buy_service_list);
        ry =(RecyclerView)findViewById(R.id.buy_service_recyclerview);



        sp1.setOnClickListener(this);
        sp2.setOnClickListener(this);
        list.setOnItemClickListener(this);

        // This must run before any header tap, because onClick hands data1 or data2 to the
        // dropdown adapter.
        initListData();

        initAdapter();


    }

    private void initListData(){
        data1.add("全部");
        data1.add("推荐");
        data1.add("热门");
        data2.add("离我最近");
        data2.add("最近访问");
    }

    public void initAdapter() {

        List<BuyServiceEntity> data = new ArrayList<>();
        // Ten identical entries are built, each with the same name, detail, prices, distance and
        // sold count.
        for (int index = 0; index < 10; index++) {
            BuyServiceEntity entity = new BuyServiceEntity();
            entity.setServiceName("四维彩超");
            entity.setServiceDetail("未出生宝宝的实时动态活动图像");
            entity.setServiceNowPrice("199");
            entity.setServiceOldPrice("999");
            entity.setDistance("9.9");
            entity.setSold("99");
            data.add(entity);
        }

        BuyServiceAdapter adapter = new BuyServiceAdapter(data);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        ry.setLayoutManager(manager);
        ry.setAdapter(adapter);
        // Every row opens ServiceDetailActivity with no extras, so the tapped position is not
        // passed on.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ServiceListActivity.this,ServiceDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_service_sp1:
                chooseListOne = true;
                list.setVisibility(View.VISIBLE);
                // A new adapter is made on each tap, so the dropdown gets the right list and that
                // list's current selection tag.
                adapter = new ServiceSortListAdapter(this, data1, CATEGARE_TAG, mHandler);
                list.setAdapter(adapter);
                break;
            case R.id.buy_service_sp2:
                chooseListOne = false;
                list.setVisibility(View.VISIBLE);
                adapter = new ServiceSortListAdapter(this, data2, SORT_TAG, mHandler);
                list.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown hides first. The row index is then stored as the tag for the active list,
        // and that list's label becomes the header text.
        list.setVisibility(View.GONE);
        if(chooseListOne){
            CATEGARE_TAG = position;
            sp1.setText(data1.get(position));
            sp1.setTextColor(0xffff7c85);
        }else{
            SORT_TAG = position;
            sp2.setText(data2.get(position));
            sp2.setTextColor(0xffff7c85);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open dropdown without leaving the screen; the activity finishes only
            // when the dropdown is already hidden.
            if (list.getVisibility() == View.VISIBLE) {
                list.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

}
