/*
 * Plain holder for one AndroidLSR list entry: its building, its name, its last update time and the
 * Parse file holding the data. Every field starts null and is changed only through its setter.
 */
package com.quarovia.location.ipsmap.model.bean;

import com.parse.ParseFile;

import java.util.Date;

/**
 * 一个安卓定位数据包（AndroidLSR）的列表项
 */
public class AndroidLSRData {

    private String buildingId;
    private String name;
    private Date updateAt;
    private ParseFile file;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public ParseFile getFile() {
        return file;
    }

    public void setFile(ParseFile file) {
        this.file = file;
    }
}
