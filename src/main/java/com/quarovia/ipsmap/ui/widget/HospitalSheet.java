/*
 * Drives a bottom sheet that lists the hospitals of one district. The constructor fills the header
 * and list, sizes the sheet and registers itself as the behavior's callback. onStateChanged then
 * keeps currentHeight and the arrow icon in step with the sheet's state. The header click goes
 * through SheetToggleClickListener, which compares currentHeight with expandedHeight to choose
 * between expand and toggle. HospitalSelectListener uses the package-visible adapter to redraw
 * after a selection.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.ItemAdapter;
import com.quarovia.ipsmap.ui.adapter.MapProjectItemFactory;
import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;
import com.quarovia.ipsmap.ui.utils.FixLinearLayoutManager;
import com.quarovia.ipsmap.ui.utils.SpanUtils;
import com.quarovia.location.ipsmap.model.parse.MapData;
import com.quarovia.location.ipsmap.utils.DensityUtils;

import java.util.List;

/**
 * 医院列表
 */

public class HospitalSheet extends BottomSheetBehavior.BottomSheetCallback {

    private Context context;
    private View sheetView;
    private RecyclerView listView;
    private TextView nameText;
    private ImageView arrowIcon;

    /**
     * Package-visible so SheetToggleClickListener can compare it with currentHeight.
     */
    int expandedHeight;

    /**
     * Last known sheet height in pixels: expandedHeight when expanded, 45dp when collapsed, 0 when
     * hidden; dragging and settling states leave it unchanged.
     */
    private int currentHeight;
    private BottomSheetBehavior behavior;

    ItemAdapter adapter;

    public HospitalSheet(Context context, View sheetView, List<MapData> hospitals, OnItemClickListener listener){

        this.context=context;
        this.sheetView=sheetView;

        listView=(RecyclerView)sheetView.findViewById(R.id.recyclerView);
        nameText =(TextView)sheetView.findViewById(R.id.tv_name);
        arrowIcon=(ImageView)sheetView.findViewById(R.id.iv_ico);

        // The list must be non-empty, since the district name comes from the first entry.
        String name=hospitals.get(0).getDistrictName()+"地区有 "+hospitals.size()+" 家医院";
        // The highlight starts just after 有 and ends at 家, so it brackets the count: in X地区有 5 家医院
        // it covers the space, the 5 and the space.
        nameText.setText(SpanUtils.highlight(context,name,name.indexOf("有")+1,name.indexOf("家"), R.color.ipsmap_tvGreen11,16));

        sheetView.findViewById(R.id.ll_line).setOnClickListener(SheetToggleClickListener.create(this));

        FixLinearLayoutManager ll = new FixLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ll.setRecycleChildrenOnDetach(true);

        // Starts the list scrolled to the first selected hospital, if there is one.
        for (int i = 0; i < hospitals.size(); i++) {
            MapData hospital = hospitals.get(i);
            if (hospital.isSelected()) {
                ll.scrollToPosition(i);
                break;
            }
        }

        listView.setLayoutManager(ll);
        adapter = new ItemAdapter(hospitals);
        MapProjectItemFactory factory = new MapProjectItemFactory(context);
        factory.setClickListener(HospitalSelectListener.create(this,hospitals,listener));
        adapter.addItemFactory(factory);
        listView.setAdapter(adapter);

        int size = hospitals.size();
        // Shows at most three rows: a 45dp header plus 80dp per row, so 5 hospitals give
        // 45+3*80=285dp and 2 hospitals give 205dp.
        int num = size > 3 ? 3 : size;
        expandedHeight = DensityUtils.dp2px(context, 45 + num * 80 );
        currentHeight=expandedHeight;

        behavior= BottomSheetBehavior.from(sheetView);
        behavior.setBottomSheetCallback(this);
        //这里是bottomSheet 状态的改变回调
        int padding= DensityUtils.dp2px(context,16);
        // Width is the screen width less 16dp margins on both sides.
        CoordinatorLayout.LayoutParams params=new CoordinatorLayout.LayoutParams((DensityUtils.getScreenWidth(context) - 2*padding), expandedHeight);
        params.setMargins(padding, 0, padding, 0);

        params.setBehavior(behavior);

        sheetView.setLayoutParams(params);
    }

    public int getCurrentHeight(){
        return currentHeight;
    }

    public void expand() {
        if (behavior != null) {
            sheetView.setVisibility(View.VISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void collapse() {
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The view is set to GONE after the state change.
            sheetView.setVisibility(View.GONE);
        }
    }


    public void toggle(){
        // Only collapses and never expands, which is why the header listener calls expand whenever
        // the sheet is below full height.
        if(behavior!=null && behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            sheetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                currentHeight=0;
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                currentHeight=expandedHeight;
                arrowIcon.setImageResource(R.drawable.ipsmap_ico_down);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                // 45dp matches the header part of expandedHeight.
                currentHeight= DensityUtils.dp2px(context,45);
                arrowIcon.setImageResource(R.drawable.ipsmap_ico_up);
                break;
        }
    }
}
