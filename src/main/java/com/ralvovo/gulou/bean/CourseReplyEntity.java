/*
 * Serializable so it can sit inside a CourseEntity's replyList; all three fields are strings, null
 * until set.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 医生对一条咨询的回复。
 */
public class CourseReplyEntity implements Serializable {
    private String content;
    private String createTime;
    /**
     * Image paths as a single string, like CourseEntity's imageList.
     */
    private String imageList;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getImageList() { return imageList; }
    public void setImageList(String imageList) { this.imageList = imageList; }
}
