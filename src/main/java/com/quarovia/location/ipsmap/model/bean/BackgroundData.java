/*
 * Mutable copy of one Background visit record. Its first nine fields match Background's getters
 * one for one; lastOne has no Parse counterpart and starts false until it is set.
 */
package com.quarovia.location.ipsmap.model.bean;

import java.util.ArrayList;
import java.util.Date;

/**
 * 足迹里的一条到访记录；lastOne 表示它是当天的最后一条
 */
public class BackgroundData {

    private String locationRegion;
    /**
     * Typed as ArrayList so it takes Background.getLocationRegions as is; it holds null when the
     * record has no regions.
     */
    private ArrayList<String> locationRegions;
    private String floorName;
    /**
     * The Dates are stored by reference, so changing a Date obtained from a getter also changes
     * this record.
     */
    private Date enterAt;
    private Date leaveAt;
    private String lonLat;
    /**
     * Defaults to 0, the same value Background.getDurationTime gives for a row without that
     * column.
     */
    private long durationTime;
    private String userDescription;
    private String phoneNumber;
    private boolean lastOne;

    public String getLocationRegion() {
        return locationRegion;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    public ArrayList<String> getLocationRegions() {
        return locationRegions;
    }

    public void setLocationRegions(ArrayList<String> locationRegions) {
        this.locationRegions = locationRegions;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public Date getEnterAt() {
        return enterAt;
    }

    public void setEnterAt(Date enterAt) {
        this.enterAt = enterAt;
    }

    public Date getLeaveAt() {
        return leaveAt;
    }

    public void setLeaveAt(Date leaveAt) {
        this.leaveAt = leaveAt;
    }

    public void setLonLat(String lonLat) {
        this.lonLat = lonLat;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }
}
