/*
 * Serializable, mutable record of an app update: version code and name, description, package name
 * and download location, a forced flag, and counters and timestamps kept as text. Each accessor
 * passes its value through unchanged, and none validates or converts.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 更新版本信息
 */

public class UpdateInfo implements Serializable {

    /**
     * versionCode and apkType are boxed Integers, so they can be null, and comparing them with an
     * int unboxes and throws NullPointerException when they are unset.
     */
    private Integer versionCode;
    private String versionName;
    private String description;
    private String apkUrl;
    /**
     * isForce is a primitive boolean, so it reads false whenever no value was set.
     */
    private boolean isForce;
    /**
     * isPush is a String, not a boolean, so callers test it by comparing text.
     */
    private String isPush;
    private String apkName;
    private Integer apkType;
    private String hospitalId;
    /**
     * downloadTimes, createTime and update_Time are stored as text with no parsing.
     */
    private String downloadTimes;
    private String createTime;
    private String update_Time;

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getApkType() {
        return apkType;
    }

    public void setApkType(Integer apkType) {
        this.apkType = apkType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Because this getter is named getIsForce, JavaBeans introspection reports the property as
     * "isForce", not "force".
     */
    public boolean getIsForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(String downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Introspection names this property "update_Time", underscore and capital T included.
     */
    public String getUpdate_Time() {
        return update_Time;
    }

    public void setUpdate_Time(String update_Time) {
        this.update_Time = update_Time;
    }


}
