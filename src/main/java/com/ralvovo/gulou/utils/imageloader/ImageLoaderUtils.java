package com.ralvovo.gulou.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvovo.gulou.R;

/** universal-image-loader for heads and local pictures (MyApplication sets the loader up). */
public class ImageLoaderUtils {
    /** Head pictures: default_img while loading and on failure, cached in memory and on disk. */
    public static DisplayImageOptions headDisplayOpts = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_img)
            .showImageForEmptyUri(R.mipmap.default_img)
            .showImageOnFail(R.mipmap.default_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** Shows uri (http, file://, ...) in iv with the head options. */
    public static void displayImageForIv(ImageView iv, String uri) {
        ImageLoader.getInstance().displayImage(uri, iv, headDisplayOpts);
    }
}
