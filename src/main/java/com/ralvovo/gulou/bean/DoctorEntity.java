/*
 * Serializable, mutable record of a doctor's profile and hospital fields. Each value is read and
 * written through a getter/setter pair with no checks or conversion. Implementing Serializable
 * lets instances go through Java object serialization as long as every field stays serializable.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

public class DoctorEntity implements Serializable {

    /**
     * hospitalId is a boxed Long, so it can be null, and unboxing the getter's result into a long
     * while it is unset throws NullPointerException.
     */
    private Long hospitalId;
    private String brif;
    /**
     * reviewStar, consultation and replyCount are primitive ints that default to 0 when never set.
     */
    private int reviewStar;
    private String imgUrl;
    private String realName;
    private String doctorRole;
    private String hospitalName;
    /**
     * docPrice and reviewNum are kept as text, so a caller that needs arithmetic must parse them
     * and handle text that is not a number.
     */
    private String docPrice;
    private String reviewNum;
    private String goodProject;
    private int consultation;
    private String doctorId;

    /**
     * The replyCount accessors come before the field's declaration, which Java allows inside a
     * class body.
     */
    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * replyCount is serialized like the other fields, since its position in the class does not
     * matter.
     */
    private int replyCount;

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getBrif() {
        return brif;
    }

    public void setBrif(String brif) {
        this.brif = brif;
    }

    public int getReviewStar() {
        return reviewStar;
    }

    public void setReviewStar(int reviewStar) {
        this.reviewStar = reviewStar;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDoctorRole() {
        return doctorRole;
    }

    public void setDoctorRole(String doctorRole) {
        this.doctorRole = doctorRole;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDocPrice() {
        return docPrice;
    }

    public void setDocPrice(String docPrice) {
        this.docPrice = docPrice;
    }

    public String getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(String reviewNum) {
        this.reviewNum = reviewNum;
    }

    public String getGoodProject() {
        return goodProject;
    }

    public void setGoodProject(String goodProject) {
        this.goodProject = goodProject;
    }

    public int getConsultation() {
        return consultation;
    }

    public void setConsultation(int consultation) {
        this.consultation = consultation;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
