/*
 * Renders location regions as rows with a name, a floor label and a round coloured background. The
 * holders attach no listeners of their own; all per-row work happens in bindData on each rebind.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;

public class LocationRegionItemFactory extends ItemFactory {

    Context context;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public LocationRegionItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof LocationRegionData;
    }

    public LocationRegionViewHolder createHolder(ViewGroup parent) {
        return new LocationRegionViewHolder(parent, this);
    }

    public class LocationRegionViewHolder extends ItemViewHolder<LocationRegionData, LocationRegionItemFactory> {
        private TextView nameView;
        private TextView floorView;
        private RelativeLayout rootView;

        protected LocationRegionViewHolder(ViewGroup parent, LocationRegionItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_loc_share, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            floorView = (TextView) v.findViewById(R.id.tv_floor);
            // rootView is the view whose background carries the state colour.
            rootView = (RelativeLayout) v.findViewById(R.id.rl_root);
        }

        @Override
        protected void bindListeners(Context context) {

        }

        @Override
        protected void bindData(int position, final LocationRegionData data) {
            nameView.setText(data.getName());
            // The floor name gets an F suffix, so a floor name of 3 reads 3F.
            floorView.setText(data.getFloorName() + "F");

            // The first row is always drawn blue whatever its active flag; from position 1 on,
            // active regions are yellow and the rest grey.
            if (position == 0) {
                rootView.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_blue);
            } else {
                // Every branch sets a background, so a recycled row never keeps the colour of the
                // region it showed before.
                if (data.isActive()) {
                    rootView.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_yellow);
                } else {
                    rootView.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_grey);
                }
            }
        }
    }
}
