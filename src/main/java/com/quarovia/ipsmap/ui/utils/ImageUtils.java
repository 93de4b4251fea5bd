/*
 * Loads an image from a URL into an ImageView with Glide, showing the default picture both while
 * loading and when loading fails, with a cross-fade when the image arrives.
 */
package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarovia.ipsmap.R;

/**
 * 网络图片加载（Glide），加载中和失败时显示默认图
 */
public class ImageUtils {

    private ImageUtils() {
    }

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ipsmap_img_default)
                .error(R.drawable.ipsmap_img_default)
                .crossFade()
                .into(imageView);
    }
}
