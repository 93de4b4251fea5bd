/*
 * Holds one consultation as strings plus an int review flag and a list of replies. It is
 * Serializable, so the nested replyList elements must be Serializable too, which CourseReplyEntity
 * is.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 咨询列表的一条咨询（服务端的 Id、状态 currentStatus "-1".."4"、费用、图片串、医生回复）。
 */
public class CourseEntity implements Serializable {
    private String id;
    private String doctorId;
    private String doctorName;
    private String content;
    private String createTime;
    /**
     * Status is a string, so compare it with equals, as in "2".equals(getCurrentStatus()), not
     * numerically.
     */
    private String currentStatus;
    /**
     * docPrice and fee are separate strings; nothing here derives one from the other.
     */
    private String docPrice;
    private String fee;
    private String feeStatus;
    /**
     * All image paths are held in one string as stored; splitting it is left to the reader.
     */
    private String imageList;
    /**
     * An int, so an absent value reads 0, unlike the string fields, which read null.
     */
    private int reviewStatus;
    /**
     * Returned as stored and null when unset, so callers iterating it must check for null.
     */
    private List<CourseReplyEntity> replyList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDoctorId() { return doctorId; }
    public void setDoctorId(String doctorId) { this.doctorId = doctorId; }
    public String getDoctorName() { return doctorName; }
    public void setDoctorName(String doctorName) { this.doctorName = doctorName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getCurrentStatus() { return currentStatus; }
    public void setCurrentStatus(String currentStatus) { this.currentStatus = currentStatus; }
    public String getDocPrice() { return docPrice; }
    public void setDocPrice(String docPrice) { this.docPrice = docPrice; }
    public String getFee() { return fee; }
    public void setFee(String fee) { this.fee = fee; }
    public String getFeeStatus() { return feeStatus; }
    public void setFeeStatus(String feeStatus) { this.feeStatus = feeStatus; }
    public String getImageList() { return imageList; }
    public void setImageList(String imageList) { this.imageList = imageList; }
    public int getReviewStatus() { return reviewStatus; }
    public void setReviewStatus(int reviewStatus) { this.reviewStatus = reviewStatus; }
    public List<CourseReplyEntity> getReplyList() { return replyList; }
    public void setReplyList(List<CourseReplyEntity> replyList) { this.replyList = replyList; }
}
