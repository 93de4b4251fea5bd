/*
 * Three strings for one review, each null when absent.
 */
package com.ralvovo.gulou.bean;

/**
 * 一条对医生的评价。
 */
public class ReviewEntity {
    /**
     * patientAccount is stored as given; this class does no masking.
     */
    private String patientAccount;
    private String reviewContent;
    /**
     * reviewCount is text, so using it as a score or number needs parsing first.
     */
    private String reviewCount;

    public String getPatientAccount() { return patientAccount; }
    public void setPatientAccount(String patientAccount) { this.patientAccount = patientAccount; }
    public String getReviewContent() { return reviewContent; }
    public void setReviewContent(String reviewContent) { this.reviewContent = reviewContent; }
    public String getReviewCount() { return reviewCount; }
    public void setReviewCount(String reviewCount) { this.reviewCount = reviewCount; }
}
