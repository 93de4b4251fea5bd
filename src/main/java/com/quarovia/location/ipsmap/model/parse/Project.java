/*
 * Parse subclass for MappingProject rows. The getters read the venue's display fields, map
 * position, building ID, default floor, zoom, floor layer, Wi-Fi flag and angle, and getGenres
 * returns the relation to its POIGenre rows.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

/**
 * 室内地图项目（一个场馆），Parse 类 MappingProject；genre 关联它的 POI 分类
 */
@ParseClassName("MappingProject")
public class Project extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getPicture() {
        return getString("picture");
    }

    public String getDistrictName() {
        return getString("districtName");
    }

    public double getLat() {
        return getDouble("lat");
    }

    public double getLng() {
        return getDouble("lng");
    }

    // 引擎里的建筑 ID，导航照片和定位数据包都按它查
    public String getBuildingId() {
        return getString("buildingId");
    }

    public String getFloorName() {
        return getString("floorName");
    }

    // 整数缩放级别：调用方用 Byte.parseByte(""+zoom)
    public int getNavigationZoom() {
        return getInt("navigationZoom");
    }

    public int getGpsFloorlayer() {
        // Missing int and boolean columns read as 0 and false, so a project without navigationZoom
        // reports zoom 0.
        return getInt("gpsFloorlayer");
    }

    public boolean isWiFi() {
        return getBoolean("isWiFi");
    }

    public double getAngle() {
        return getDouble("angle");
    }

    public ParseRelation<POIGenre> getGenres() {
        // A ParseRelation yields its rows by running its query, not by being read like a list.
        return getRelation("genre");
    }
}
