/*
 * Full-width popup at the top of the screen that lists location regions horizontally. It shows a
 * count of active people, a close button, and a share button that is hidden when IpsMapSDK has no
 * share listener. One region is kept selected through selectedId: the first region at
 * construction, and after updateRegions the same id if it is still present, else the new first
 * region. show changes the status bar color and dismiss sets it back, so the context must be an
 * Activity.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.ItemAdapter;
import com.quarovia.ipsmap.ui.adapter.LocationRegionItemFactory;
import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DensityUtils;

import java.util.List;

/**
 * 分享位置弹窗
 */

public class ShareLocationPopup {

    private Context context;
    private View rootView;
    private TextView peopleCount;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    /**
     * The list passed in, kept as given; updateRegions clears and refills this same object.
     */
    private List<LocationRegionData> regions;
    private ItemAdapter adapter;
    /**
     * Object id of the selected region; it starts empty so the equals call in updateRegions never
     * has a null receiver.
     */
    private String selectedId="";

    public ShareLocationPopup(Context context, List<LocationRegionData> regions,
                              View.OnClickListener closeListener, View.OnClickListener mShareClick,
                              OnItemClickListener itemClickListener) {

        this.context=context;
        this.regions=regions;

        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share2, null);

        peopleCount=(TextView)rootView.findViewById(R.id.tv_people);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        rootView.findViewById(R.id.iv_close).setOnClickListener(closeListener);
        rootView.findViewById(R.id.iv_share).setOnClickListener(mShareClick);

        if(IpsMapSDK.getShareListener()==null){
            ((View)rootView.findViewById(R.id.iv_share)).setVisibility(View.GONE);
        }

        //更新人员数量
        int peopleNum=0;
        // Only active regions count toward the people number.
        for(LocationRegionData region:regions){
            if(region.isActive()){
                peopleNum++;
            }
        }
        peopleCount.setText(context.getString(R.string.ipsmap_loc_share_people,peopleNum));

        LinearLayoutManager ll = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        ll.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(ll);

        // An empty list or a null first entry leaves nothing selected and selectedId empty.
        if(regions.size()>0&&regions.get(0)!=null){
            selectedId=regions.get(0).getObjectId();
            regions.get(0).setSelected(true);
        }

        adapter = new ItemAdapter(regions);
        LocationRegionItemFactory factory = new LocationRegionItemFactory(context);
        factory.setClickListener(itemClickListener);
        adapter.addItemFactory(factory);
        recyclerView.setAdapter(adapter);

        popupWindow = new PopupWindow(rootView, DensityUtils.getScreenWidth(context), DensityUtils.dp2px(context,110), false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    public void updateRegions(List<LocationRegionData> regions){
        if(popupWindow!=null){

            // Contents are replaced rather than the reference, so any other holder of the original
            // list sees the new regions.
            this.regions.clear();
            this.regions.addAll(regions);

            //更新人员数量
            int peopleNum=0;
            for(LocationRegionData region:this.regions){
                if(region.isActive()){
                    peopleNum++;
                }
            }

            peopleCount.setText(context.getString(R.string.ipsmap_loc_share_people,peopleNum));

            //刷新
            boolean needRefresh=false;
            // Looks for the previously selected id, marks it on a match and stops: with B selected
            // and new regions A, B, C, B is marked.
            for(int i=0; i<this.regions.size();i++){
                LocationRegionData region=this.regions.get(i);
                String id=region.getObjectId();
                if(selectedId.equals(id)){
                    region.setSelected(true);
                    needRefresh=true;
                    break;
                }
            }

            //更新数组，如果选中区域被删除则默认高亮显示第一个
            if(!needRefresh&&this.regions.size()>0){
                // For example, if B was selected and the new list is A, C, the selection moves to
                // A and selectedId becomes A's id.
                selectedId=this.regions.get(0).getObjectId();
                this.regions.get(0).setSelected(true);
            }

            adapter.setItems(this.regions);
        }
    }

    public void show(View anchor){
        if(!popupWindow.isShowing()){
            popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
            // The cast needs the context to be an Activity; the status bar turns translucent black
            // while the popup covers the top.
            StatusBarUtils.setStatusBarColor((Activity)context, context.getResources().getColor(R.color.ipsmap_blackTranslucent));
        }
    }

    public void dismiss(){
        if(popupWindow!= null && popupWindow.isShowing()){
            peopleCount.setText("");
            popupWindow.dismiss();
            // Returns the status bar to the primary dark color.
            StatusBarUtils.setStatusBarColor((Activity)context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
        }
    }
}
