/*
 * One category tag with the places under it. A list of tags sorts by order, smallest first, using
 * the same overflow-free comparison as LocationRegionData.
 */
package com.quarovia.location.ipsmap.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的一个分类标签和它的地点，按 order 排序
 */
public class LocationRegionTagData implements Comparable<LocationRegionTagData> {

    private String name;
    private String type;
    private boolean useMap;
    private int order;
    private String iconUrl;
    /**
     * Starts as an empty list, so the getter returns null only after the setter is given null. The
     * getter returns this list itself, so places added through it are kept in the tag.
     */
    private ArrayList<LocationRegionData> locationRegionDatas = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseMap(boolean useMap) {
        this.useMap = useMap;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<LocationRegionData> getLocationRegionDatas() {
        return locationRegionDatas;
    }

    public void setLocationRegionDatas(ArrayList<LocationRegionData> locationRegionDatas) {
        this.locationRegionDatas = locationRegionDatas;
    }

    @Override
    public int compareTo(LocationRegionTagData o) {
        return order < o.order ? -1 : (order == o.order ? 0 : 1);
    }
}
