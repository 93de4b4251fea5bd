/*
 * Wraps one list of banners; the getter hands back the stored list itself, which stays null until
 * set.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 首页轮播图行的数据。
 */
public class BannerDao {
    private List<BannerEntity> bannerEntities;

    public List<BannerEntity> getBannerEntities() { return bannerEntities; }
    public void setBannerEntities(List<BannerEntity> bannerEntities) { this.bannerEntities = bannerEntities; }
}
