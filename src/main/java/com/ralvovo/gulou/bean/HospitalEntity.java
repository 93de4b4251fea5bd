/*
 * One hospital row as strings plus a bind flag.
 */
package com.ralvovo.gulou.bean;

/**
 * 医院选择列表的一行。
 */
public class HospitalEntity {
    private String hosName;
    /**
     * distance is a String, so any numeric sort must parse it first.
     */
    private String distance;
    private String address;
    private String imgUrl;
    /**
     * A primitive boolean, so an absent value reads false; the getter is isBind(), not getBind().
     */
    private boolean bind;

    public String getHosName() { return hosName; }
    public void setHosName(String hosName) { this.hosName = hosName; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public boolean isBind() { return bind; }
    public void setBind(boolean bind) { this.bind = bind; }
}
