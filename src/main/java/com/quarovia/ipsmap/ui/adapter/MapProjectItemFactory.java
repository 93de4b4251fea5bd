/*
 * Renders map projects as list rows with a name, a picture and a selection highlight. The factory
 * accepts MapData items, and its inner holder uses the factory's context to load pictures. No
 * per-holder listeners are attached, so clicks come only through the base ItemViewHolder wiring.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.ImageUtils;
import com.quarovia.location.ipsmap.model.parse.MapData;

/**
 * @description: 地图列表
 */

public class MapProjectItemFactory extends ItemFactory {

    Context context;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public MapProjectItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof MapData;
    }

    public MapProjectViewHolder createHolder(ViewGroup parent) {
        return new MapProjectViewHolder(parent, this);
    }

    public class MapProjectViewHolder extends ItemViewHolder<MapData, MapProjectItemFactory> {
        private TextView nameView;
        private ImageView iconView;
        private RelativeLayout rootView;

        protected MapProjectViewHolder(ViewGroup parent, MapProjectItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_map_project, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            iconView = (ImageView) v.findViewById(R.id.iv_map);
            rootView = (RelativeLayout) v.findViewById(R.id.rl_root);
        }

        @Override
        protected void bindListeners(Context context) {

        }

        @Override
        protected void bindData(int position, final MapData data) {
            nameView.setText(data.getName());
            // TextUtils.isEmpty treats both null and an empty string as missing, and either case
            // falls back to the bundled default image.
            if (!TextUtils.isEmpty(data.getPicture())) {
                // The load uses the factory's context rather than the view's.
                ImageUtils.load(context, data.getPicture(), iconView);
            } else {
                // Setting the default image explicitly also replaces any picture a recycled row
                // was showing.
                iconView.setImageResource(R.drawable.ipsmap_img_default);
            }
            // Selected rows get a grey background and all others white. Both branches set it, so a
            // recycled row does not keep a stale highlight.
            if (data.isSelected()) {
                rootView.setBackgroundResource(R.color.ipsmap_tvGrey18);
            } else {
                rootView.setBackgroundResource(R.color.ipsmap_white);
            }
        }
    }
}
