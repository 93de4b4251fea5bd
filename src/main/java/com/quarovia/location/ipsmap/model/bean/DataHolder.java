/*
 * Process-wide singleton, created when the class loads, that owns two lists. The getters hand out
 * the lists themselves, so additions and clears made through one caller are seen by every other
 * caller.
 */
package com.quarovia.location.ipsmap.model.bean;

import com.quarovia.location.ipsmap.model.parse.MapData;

import java.util.ArrayList;
import java.util.List;

/**
 * 室内地图的内存数据：项目列表（IpsMapSDK.getMapList 填充）和当前场馆的区域
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final List<MapData> mapDataList = new ArrayList<>();
    private final ArrayList<LocationRegionData> locationRegions = new ArrayList<>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public List<MapData> getMapDataList() {
        return mapDataList;
    }

    public ArrayList<LocationRegionData> getLocationRegions() {
        return locationRegions;
    }
}
