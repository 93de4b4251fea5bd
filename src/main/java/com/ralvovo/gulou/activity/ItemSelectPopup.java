/*
 * Shows a full-width popup list whose rows are built from items supplied by an OnGetData callback,
 * and reports row clicks back to that callback. setOnData pulls the items through onArrayList,
 * initDatasource turns each into a one-entry map under "abbreviation", and the SimpleAdapter made
 * in initView renders those maps. A click hands the row position and the raw item list back
 * through onDataCallBack, so rows and items must stay in the same order.
 */
package com.ralvovo.gulou.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.HospitalBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemSelectPopup extends PopupWindow implements
        AdapterView.OnItemClickListener {

    private SimpleAdapter adapter;
    /**
     * The "abbreviation" value of each row map is shown in the hositem_tv view of the hoslist row
     * layout.
     */
    private String[] from = {"abbreviation"};
    private int[] to = {R.id.hositem_tv};
    private ArrayList<Object> dataList =new ArrayList<>();
    private Activity mActivity;
    private ArrayList<HashMap<String, String>> hoslist = new ArrayList<HashMap<String, String>>();
    OnGetData mOnGetData;

    public ItemSelectPopup(Activity activity) {
        super(activity);
        mActivity= activity;
        initView(activity);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_item_select_popup, null);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        // 设置背景为透明
        setBackgroundDrawable(null);
        ListView select_lv = (ListView) rootView.findViewById(R.id.lv_selected);
        // The adapter keeps the hoslist object itself, so rows must be added to that list in place
        // for notifyDataSetChanged to show them.
        adapter=new SimpleAdapter(mActivity, hoslist,
                R.layout.hoslist, from, to);
        select_lv.setAdapter(adapter);
        select_lv.setOnItemClickListener(this);
    }
    private void initDatasource() {
        for (int i = 0; i < dataList.size(); i++) {
            // Items are told apart by simple class name. Any other item is cast to a String map
            // and read under its 1-based position: the item at index 2 is read under key "3". That
            // key must hold a value, because the value is converted with toString.
            if(dataList.get(i).getClass().getSimpleName().toString().equalsIgnoreCase("HospitalBean")){
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("abbreviation", ((HospitalBean)dataList.get(i)).getAbbreviation());
            hoslist.add(map1);
            }else{
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("abbreviation", (((HashMap<String, String>)dataList.get(i)).get(String.valueOf(i+1))).toString());
                hoslist.add(map1);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Must be given a non-null callback before any row is clicked, since onItemClick calls it
     * without checking.
     */
    public void setOnData(OnGetData sd) {
         this.mOnGetData =sd;
        if(mOnGetData != null){
            dataList = mOnGetData.onArrayList();
            initDatasource();
        }
    }

    public interface OnGetData {
        /**
         * 回调接口
         */
        void onDataCallBack(int position,ArrayList<Object> mList);
        ArrayList<Object> onArrayList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnGetData.onDataCallBack(position,dataList);
    }

}
