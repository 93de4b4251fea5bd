/*
 * One named place with a floor and coordinates, plus flags used when it is listed or shown.
 * Sorting a list of them orders it by the order field, smallest first. Every constructor chains to
 * the four-argument one, which leaves order at 0, objectId null and active false unless a longer
 * form sets them.
 */
package com.quarovia.location.ipsmap.model.bean;

import java.io.Serializable;

/**
 * 一个可搜索、可导航的地点：Parse 的 POI 或场馆里的区域。按 order 排序
 */
public class LocationRegionData implements Serializable, Comparable<LocationRegionData> {

    private String name;
    private String floorName;
    private double longitude;
    private double latitude;
    /**
     * Only the five-argument constructor sets it, so places built any other way all tie at 0.
     */
    private int order;
    private String type;
    private String subtype;
    private String objectId;
    private String buildingName;
    private boolean active;
    /**
     * The only one of the boolean flags with a setter.
     */
    private boolean selected;
    private boolean first;
    private boolean sameFloor;
    private double distanceTemp;

    public LocationRegionData(String name, String floorName, double longitude, double latitude) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationRegionData(String name, String floorName, double longitude, double latitude, int order) {
        this(name, floorName, longitude, latitude);
        this.order = order;
    }

    /** a member of a location-sharing group: its row's objectId and whether it posted lately */
    public LocationRegionData(String name, String floorName, double longitude, double latitude, String objectId, boolean active) {
        this(name, floorName, longitude, latitude);
        this.objectId = objectId;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getFloorName() {
        return floorName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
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

    public String getObjectId() {
        return objectId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isSameFloor() {
        return sameFloor;
    }

    public double getDistanceTemp() {
        return distanceTemp;
    }

    @Override
    public int compareTo(LocationRegionData o) {
        // Compares instead of subtracting, so extreme order values cannot overflow. For orders 3,
        // 1, 3, a sort gives 1, 3, 3, and the stable Collections.sort keeps the two 3s in their
        // old order. equals is not overridden, so two places that compare as 0 are still not
        // equal.
        return order < o.order ? -1 : (order == o.order ? 0 : 1);
    }
}
