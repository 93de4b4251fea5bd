/*
 * Renders region icons as square tiles sized so that four fit across the screen, each with a name
 * and an image loaded from a URL. Tile and icon sizes are computed once per holder in
 * bindListeners from the screen width. bindData only sets the name and starts a Glide load on
 * every rebind.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * 区域Region实体对应的icon
 */

public class RegionIconItemFactory extends ItemFactory {

    Context context;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public RegionIconItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof LocationRegionIconData;
    }

    public RegionIconViewHolder createHolder(ViewGroup parent) {
        return new RegionIconViewHolder(parent, this);
    }

    public class RegionIconViewHolder extends ItemViewHolder<LocationRegionIconData, RegionIconItemFactory> {
        private TextView nameView;
        private ImageView iconView;
        private LinearLayout rootView;

        protected RegionIconViewHolder(ViewGroup parent, RegionIconItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_region_icon, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            iconView = (ImageView) v.findViewById(R.id.iv);
            rootView = (LinearLayout) v.findViewById(R.id.ll_root);
        }

        @Override
        protected void bindListeners(Context context) {
            // Takes the screen width minus 40 pixels and three 16dp gaps, then splits it four
            // ways. For example, a screen 1080px wide at density 3 gives (1080 - 40 - 48*3) / 4 =
            // 224px per side, and integer division drops any remainder.
            int width = (DensityUtils.getScreenWidth(context) - 40 - DensityUtils.dp2px(context, 16) * 3) / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, width);
            // The 20 margins are raw pixels, not dp, so they do not scale with density.
            params.setMargins(20, 0, 20, 0);
            rootView.setLayoutParams(params);

            // The icon side is the tile side less 32dp, which is 224 - 96 = 128px in the example
            // above.
            LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
                    width - DensityUtils.dp2px(context, 32), width - DensityUtils.dp2px(context, 32));
            iconView.setLayoutParams(iv_params);
        }

        @Override
        protected void bindData(int position, final LocationRegionIconData data) {
            nameView.setText(data.getName());
            // Glide loads with the factory's context and caches the downloaded source on disk, so
            // later binds of the same URL can be served from that cache; crossFade animates the
            // image in.
            Glide.with(context)
                    .load(data.getIconUrl())
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iconView);
        }
    }
}
