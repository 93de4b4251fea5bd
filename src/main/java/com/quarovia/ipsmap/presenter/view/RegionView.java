package com.quarovia.ipsmap.presenter.view;

import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页（RegionPresenter）的 View
 */
public interface RegionView {

    /** 一个分类下的地点 */
    void showRegionPois(LocationRegionIconData icon, ArrayList<LocationRegionData> regions);

    /** 非图标分类和它们的 POI */
    void showTagList(List<LocationRegionTagData> tags);

    /** 关键字搜索结果 */
    void showSearchResults(String keyword, String category, ArrayList<LocationRegionData> results);

    /** 图标分类 */
    void showIconGenres(List<LocationRegionIconData> icons);

    /** 热门分类：名称和对应的分类 */
    void showGenresWithNames(List<String> names, List<LocationRegionIconData> icons);
}
