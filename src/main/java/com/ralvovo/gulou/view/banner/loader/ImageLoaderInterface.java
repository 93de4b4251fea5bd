package com.ralvovo.gulou.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Draws one banner picture (path: a URL, a file or a resource) into its ImageView. */
public interface ImageLoaderInterface extends Serializable {
    void displayImage(Context context, Object path, ImageView imageView);
}
