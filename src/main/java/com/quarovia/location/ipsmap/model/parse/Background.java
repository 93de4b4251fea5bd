/*
 * Typed view of a Background row. Each getter reads one column; missing text, dates and lists read
 * as null, and a missing durationTime reads as 0.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设备（deviceId）在项目里的一条到访记录（足迹）
 */
@ParseClassName("Background")
public class Background extends ParseObject {

    public String getLocationRegion() {
        return getString("locationRegion");
    }

    // 总是 ArrayList（没有则为 null），调用方按 ArrayList 用
    public ArrayList<String> getLocationRegions() {
        List<String> list = getList("locationRegions");
        // The copy means edits to the returned list leave the ParseObject's own value untouched.
        return list == null ? null : new ArrayList<>(list);
    }

    public String getFloorName() {
        return getString("floorName");
    }

    public Date getEnterAt() {
        return getDate("enterAt");
    }

    public Date getLeaveAt() {
        return getDate("leaveAt");
    }

    public String getLonLat() {
        // Returned as the stored text; this class does not split it into numbers.
        return getString("lonLat");
    }

    public long getDurationTime() {
        return getLong("durationTime");
    }

    public String getUserDescription() {
        return getString("userDescription");
    }

    public String getPhoneNumber() {
        return getString("phoneNumber");
    }
}
