/*
 * Renders a region category as a row with its name, an icon and one tag per region it contains,
 * and reports the region behind a tapped tag. bindData builds the tag list in the same order as
 * the category's region list, which lets the tag click handler map a tag index straight back to
 * its region. The handler is attached once per holder and reads the currently bound data through
 * getData.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.ipsmap.ui.widget.TagView;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 区域分类标签
 */

public class RegionTagItemFactory extends ItemFactory {

    Context context;
    OnRegionClickListener listener;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public RegionTagItemFactory(Context context, OnRegionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof LocationRegionTagData;
    }

    public RegionTagViewHolder createHolder(ViewGroup parent) {
        return new RegionTagViewHolder(parent, this);
    }

    /**
     * 区域点击
     */
    public interface OnRegionClickListener{
        void onRegionClick(LocationRegionData data);
    }

    public class RegionTagViewHolder extends ItemViewHolder<LocationRegionTagData, RegionTagItemFactory> {
        private TextView typeView;
        private ImageView iconView;

        private TagContainerLayout tagContainer;
        protected RegionTagViewHolder(ViewGroup parent, RegionTagItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_region_tag, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            typeView = (TextView) v.findViewById(R.id.tv_type);

            iconView = (ImageView)v.findViewById(R.id.iv_type);

            tagContainer = (TagContainerLayout)v.findViewById(R.id.tagcontainerLayout);
        }

        @Override
        protected void bindListeners(Context context) {
            // Without a listener at construction, the tags get no click handler.
            if (listener != null){
                tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        // getData returns the bean stored by bind before bindData, so the index
                        // refers to the regions of the category this row shows now. This relies on
                        // the tag count still matching that list.
                        listener.onRegionClick((LocationRegionData)getData().getLocationRegionDatas().get(position));
                    }

                    @Override
                    public void onTagLongClick(int position, String text) {
                        // A long press reports the same region as a plain tap.
                        listener.onRegionClick((LocationRegionData)getData().getLocationRegionDatas().get(position));
                    }

                    @Override
                    public void onTagRemoveClick(int position) {

                    }
                });
            }
        }

        @Override
        protected void bindData(int position, final LocationRegionTagData data) {
            typeView.setText(data.getName());

            // No disk cache strategy is set here, so Glide's default caching applies.
            Glide.with(context)
                    .load(data.getIconUrl())
                    .crossFade()
                    .into(iconView);

            // The tag list is rebuilt on every bind and handed whole to setTags, one name per
            // region, in list order.
            List<String> tags = new ArrayList<>();
            for (LocationRegionData locationRegionData : data.getLocationRegionDatas()){
                tags.add(locationRegionData.getName());
            }

            tagContainer.setTags(tags);
        }
    }
}
