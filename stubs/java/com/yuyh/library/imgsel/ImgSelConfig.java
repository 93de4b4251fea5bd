// Stand-in for yuyh's ImageSelector library (com.yuyh.library.imgsel.ImgSelConfig): the picker's
// settings, built by its Builder and read by ImgSelActivity (small working replacement).
package com.yuyh.library.imgsel;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;

public class ImgSelConfig implements Serializable {
    ImageLoader loader;
    boolean multiSelect = true;
    String btnText = "确定";
    int btnTextColor = Color.WHITE;
    int statusBarColor = 0xFF3F51B5;
    int backResId = -1;
    String title = "图片";
    int titleColor = Color.WHITE;
    int titleBgColor = 0xFF3F51B5;
    String allImagesText = "所有图片";
    boolean needCrop;
    int aspectX = 1, aspectY = 1, outputX = 400, outputY = 400;
    boolean needCamera = true;
    int maxNum = 9;

    public static class Builder {
        private final ImgSelConfig config = new ImgSelConfig();

        public Builder(Context context, ImageLoader loader) {
            config.loader = loader;
        }

        public Builder multiSelect(boolean b) { config.multiSelect = b; return this; }

        public Builder btnText(String s) { config.btnText = s; return this; }

        public Builder btnTextColor(int c) { config.btnTextColor = c; return this; }

        public Builder statusBarColor(int c) { config.statusBarColor = c; return this; }

        public Builder backResId(int r) { config.backResId = r; return this; }

        public Builder title(String s) { config.title = s; return this; }

        public Builder titleColor(int c) { config.titleColor = c; return this; }

        public Builder titleBgColor(int c) { config.titleBgColor = c; return this; }

        public Builder allImagesText(String s) { config.allImagesText = s; return this; }

        public Builder needCrop(boolean b) { config.needCrop = b; return this; }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder needCamera(boolean b) { config.needCamera = b; return this; }

        public Builder maxNum(int n) { config.maxNum = n; return this; }

        public ImgSelConfig build() { return config; }
    }
}
