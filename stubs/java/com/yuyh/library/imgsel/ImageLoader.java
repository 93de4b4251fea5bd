// Stand-in for yuyh's ImageSelector library (com.yuyh.library.imgsel), which is not served: a small
// working replacement with only the members the app calls. The caller's loader draws the thumbnails.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
