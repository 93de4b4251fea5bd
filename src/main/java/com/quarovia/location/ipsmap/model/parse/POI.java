/*
 * Parse subclass for POI rows; each getter reads one column, and missing numbers read as 0.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * 项目里的一个兴趣点：名称、楼层、坐标和分类（genre）
 */
@ParseClassName("POI")
public class POI extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getFloorName() {
        // Reads the column floor, not floorName as Project does.
        return getString("floor");
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public double getLatitude() {
        return getDouble("latitude");
    }

    public ParseObject getGenre() {
        // Returns null when the POI has no genre.
        return getParseObject("genre");
    }

    public int getOrder() {
        return getInt("order");
    }
}
