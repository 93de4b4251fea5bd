/*
 * Immutable parking record: all five values are set once in the constructor and only read
 * afterwards.
 */
package com.quarovia.ipsmap.model.bean;

import java.util.Date;

/**
 * 停车记录：停在哪层哪个区域、何时记录、是否已停好、找车是否已结束
 */
public class CarCheckData {

    private final String regionName;
    private final String floor;
    private final boolean hasStop;
    private final boolean finish;
    private final Date updatedAt;

    public CarCheckData(String regionName, String floor, boolean hasStop, boolean finish, Date updatedAt) {
        this.regionName = regionName;
        this.floor = floor;
        this.hasStop = hasStop;
        this.finish = finish;
        this.updatedAt = updatedAt;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getFloor() {
        return floor;
    }

    public boolean isHasStop() {
        return hasStop;
    }

    public boolean getFinish() {
        return finish;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
