/*
 * Mutable holder for one category icon, with the same six values POIGenre exposes: name, type,
 * subtype, icon URL, order and useMap. Every field stays null, 0 or false until its setter runs.
 */
package com.quarovia.location.ipsmap.model.bean;

/**
 * 搜索页的分类图标（图标分类、热门分类）
 */
public class LocationRegionIconData {

    private String name;
    private String type;
    private String subtype;
    private String iconUrl;
    private int order;
    private boolean useMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isUseMap() {
        return useMap;
    }

    public void setUseMap(boolean useMap) {
        this.useMap = useMap;
    }
}
