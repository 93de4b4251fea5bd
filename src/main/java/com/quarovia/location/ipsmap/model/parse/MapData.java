/*
 * Plain in-memory project entry, not a ParseObject. The seven constructor values never change,
 * while markerId and selected track its state on the map.
 */
package com.quarovia.location.ipsmap.model.parse;

/**
 * 总览地图上的一个项目（由 IpsMapSDK.getMapList 从 MappingProject 填充）；markerId 是它的地图标记
 */
public class MapData {

    private String objectId;
    private String name;
    private String title;
    private String picture;
    private String districtName;
    private double lat;
    private double lng;
    /**
     * -1 means no marker id has been stored yet; otherwise it holds the value setMarkerId last
     * received.
     */
    private long markerId = -1;
    private boolean selected;

    public MapData(String objectId, String name, String title, String picture, String districtName, double lat, double lng) {
        this.objectId = objectId;
        this.name = name;
        this.title = title;
        this.picture = picture;
        this.districtName = districtName;
        this.lat = lat;
        this.lng = lng;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getDistrictName() {
        return districtName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
