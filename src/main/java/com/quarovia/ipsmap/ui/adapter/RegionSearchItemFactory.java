/*
 * Renders region search results as rows showing the region name, building and floor, distance, a
 * go label, and markers for nearest and same floor. Each holder has two click targets: the
 * navigation area reports to the listener set through setItemClickListener, while the row layout
 * reports to the base clickListener. Both listeners are read only once, when a holder is built, so
 * either must be set before the list creates rows.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;

/**
 * @description: 区域搜索
 */

public class RegionSearchItemFactory extends ItemFactory {

    Context context;
    /**
     * Shown unchanged in the go label of every row.
     */
    String goText;
    /**
     * Kept separate from the inherited clickListener and used only for the navigation area.
     */
    private OnItemClickListener listener;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public RegionSearchItemFactory(Context context, String goText) {
        this.context = context;
        this.goText = goText;
    }

    /**
     * Affects only holders created after the call, since bindListeners reads this listener while a
     * holder is being constructed.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof LocationRegionData;
    }

    public RegionSearchViewHolder createHolder(ViewGroup parent) {
        return new RegionSearchViewHolder(parent, this);
    }

    public class RegionSearchViewHolder extends ItemViewHolder<LocationRegionData, RegionSearchItemFactory> {
        private RelativeLayout rootView;
        private TextView regionNameView;
        private TextView floorNameView;
        private TextView goView;
        private TextView distanceView;
        private LinearLayout navLayout;
        private TextView lessDistanceView;
        private TextView sameFloorView;
        protected RegionSearchViewHolder(ViewGroup parent, RegionSearchItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_region_search, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            rootView = (RelativeLayout) v.findViewById(R.id.rl_root);
            floorNameView = (TextView) v.findViewById(R.id.tv_floor_name);
            regionNameView = (TextView) v.findViewById(R.id.tv_region_name);
            goView = (TextView) v.findViewById(R.id.tv_go);
            distanceView = (TextView)v.findViewById(R.id.tv_distance);
            lessDistanceView = (TextView)v.findViewById(R.id.tv_less_distance);
            sameFloorView = (TextView)v.findViewById(R.id.tv_is_same_floor);
            navLayout = (LinearLayout)v.findViewById(R.id.ll_nav);
        }

        @Override
        protected void bindListeners(Context context) {
            if (listener != null){
                navLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // getPosition is read at click time, so it reflects where the row sits
                       // after recycling.
                       listener.onItemClick(getPosition());
                    }
                });
            }

            //item点击
            if (clickListener != null) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(getPosition());
                    }
                });
            }
        }

        @Override
        protected void bindData(int position, final LocationRegionData data) {
            // Builds the floor text: with building A and floor 2 it is A(2F); with a null or empty
            // building it is just 2F.
            String floorName = "";
            String building = data.getBuildingName();
            if (!TextUtils.isEmpty(building)){
                floorName += building;
                floorName += "(" + data.getFloorName() + "F)";
            }else {
                floorName = data.getFloorName() + "F";
            }
            // GONE removes the space of the nearest marker, whereas the same-floor marker below
            // uses INVISIBLE and keeps its space.
            if (data.isFirst()){
               lessDistanceView.setVisibility(View.VISIBLE);
            }else {
               lessDistanceView.setVisibility(View.GONE);
            }
            if (data.isSameFloor()){
                sameFloorView.setVisibility(View.VISIBLE);
            }else{
                sameFloorView.setVisibility(View.INVISIBLE);
            }
            floorNameView.setText(floorName);
            regionNameView.setText(data.getName());
            goView.setText(goText);
            // Both branches set the background, so a recycled row does not keep the previous
            // selection colour.
            if (!data.isSelected()){
                rootView.setBackgroundResource(R.color.ipsmap_white);
            }else {
                rootView.setBackgroundResource(R.color.ipsmap_tvGrey6);
            }

            // A distance of exactly zero shows no text. Any other value is cast to int, which
            // drops a fraction, so 12.7 shows as 12m.
            if (data.getDistanceTemp() == 0){
                distanceView.setText("");
            }else {
                distanceView.setText((int)data.getDistanceTemp() + "m");
            }

        }
    }
}
