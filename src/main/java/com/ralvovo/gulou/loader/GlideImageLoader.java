package com.ralvovo.gulou.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.view.banner.loader.ImageLoaderInterface;

/** Loads pictures with Glide: the banner's loader, and glideLoader for single images. */
public class GlideImageLoader implements ImageLoaderInterface {
    /** type 0 crops the picture to fill imageView; any other type fits it inside. */
    public static void glideLoader(Context context, String url, int errorResId, int placeholderResId, ImageView imageView, int type) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).placeholder(placeholderResId).error(errorResId);
        if (type == 0) request.centerCrop(); else request.fitCenter();
        request.into(imageView);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(String.valueOf(path)).placeholder(R.mipmap.img_error).error(R.mipmap.img_error).centerCrop().into(imageView);
    }
}
