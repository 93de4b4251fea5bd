/*
 * Serializable holder of one doctor's profile; every field is a string that starts null.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 医生详情（consultDoc 页），价格以分为单位。
 */
public class DoctorBean implements Serializable {
    private String id;
    /**
     * The image reference is stored untouched; this class builds no URL from it.
     */
    private String headImg;
    private String realName;
    private String docRole;
    private String hospitalName;
    private String goodProject;
    /**
     * The price in fen is text, so showing yuan needs parsing and dividing by 100: "1500" gives
     * 15.00.
     */
    private String price;
    private String brief;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getDocRole() { return docRole; }
    public void setDocRole(String docRole) { this.docRole = docRole; }
    public String getHospitalName() { return hospitalName; }
    public void setHospitalName(String hospitalName) { this.hospitalName = hospitalName; }
    public String getGoodProject() { return goodProject; }
    public void setGoodProject(String goodProject) { this.goodProject = goodProject; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
}
