/*
 * Mutable copy of one NavigationPhoto row: URL, building, caption, objectId and selfId. Until
 * their setters run, the text fields stay null and selfId stays 0.
 */
package com.quarovia.location.ipsmap.model.bean;

/**
 * 导航途中在某个区域（selfId）显示的照片，如电梯厅
 */
public class PhotoData {

    private String url;
    private String buildingId;
    private String comment;
    private String objectId;
    private int selfId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getSelfId() {
        return selfId;
    }

    public void setSelfId(int selfId) {
        this.selfId = selfId;
    }
}
