/*
 * Parse subclass for NavigationPhoto rows. Missing text columns read as null, and a missing selfId
 * reads as 0.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * 导航途中在某个区域显示的照片；selfId 是该区域在引擎里的 self 编号
 */
@ParseClassName("NavigationPhoto")
public class NavigationPhoto extends ParseObject {

    public String getUrl() {
        return getString("url");
    }

    public String getBuildingId() {
        return getString("buildingId");
    }

    public String getComment() {
        return getString("comment");
    }

    public int getSelfId() {
        return getInt("selfId");
    }
}
