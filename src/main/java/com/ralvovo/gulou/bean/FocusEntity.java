/*
 * Three display strings for one followed doctor, all null until set.
 */
package com.ralvovo.gulou.bean;

/**
 * 关注的医生。
 */
public class FocusEntity {
    private String doctorName;
    private String doctorRoleName;
    /**
     * The image address is kept as a string; loading it is left to the caller.
     */
    private String imgUrl;

    public String getDoctorName() { return doctorName; }
    public void setDoctorName(String doctorName) { this.doctorName = doctorName; }
    public String getDoctorRoleName() { return doctorRoleName; }
    public void setDoctorRoleName(String doctorRoleName) { this.doctorRoleName = doctorRoleName; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
