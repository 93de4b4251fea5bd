/*
 * Carries only the hospital's abbreviation and is nested in UserBean.hospital.
 */
package com.ralvovo.gulou.bean;

/**
 * 医院（用户所绑定的医院）。
 */
public class HospitalBean {
    private String abbreviation;

    public String getAbbreviation() { return abbreviation; }
    public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
}
