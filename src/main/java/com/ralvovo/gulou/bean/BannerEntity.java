/*
 * Plain holder of one banner's strings plus a list of image URLs, all null until set.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 轮播图：图片的相对路径 path、点击打开的页面 url 和标题。
 */
public class BannerEntity {
    private String url;
    private String path;
    private String title;
    /**
     * A separate list of image addresses besides path; getImgUrls returns the stored list itself,
     * not a copy.
     */
    private List<String> imgUrls;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<String> getImgUrls() { return imgUrls; }
    public void setImgUrls(List<String> imgUrls) { this.imgUrls = imgUrls; }
}
