package com.ralvovo.gulou.view.banner.listener;

/** A tap on the banner's picture at position (index in the list given to Banner.setImages). */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
