/*
 * Parse subclass for POIGenre rows, with one getter per column.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * POI 分类；useMap 的分类从场馆区域（type/subtype）里筛，不查 POI
 */
@ParseClassName("POIGenre")
public class POIGenre extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getType() {
        return getString("type");
    }

    public String getSubtype() {
        return getString("subtype");
    }

    public String getIconUrl() {
        return getString("iconUrl");
    }

    public int getOrder() {
        return getInt("order");
    }

    public boolean useMap() {
        // A row without useMap reads as false, and a row without order reads as 0.
        return getBoolean("useMap");
    }
}
