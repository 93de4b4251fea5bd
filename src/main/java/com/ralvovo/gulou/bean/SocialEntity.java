/*
 * Holder for one forum post: strings, two string arrays and an int like count.
 */
package com.ralvovo.gulou.bean;

/**
 * 论坛帖子：浏览数和回复数是文本，点赞数是整数。
 */
public class SocialEntity {
    private String id;
    private String headPhoto;
    private String title;
    private String nickName;
    private String createTime;
    private String brief;
    /**
     * viewCount and replayCount are text, so incrementing one needs parsing, for example "9" to 9
     * and then back to "10".
     */
    private String viewCount;
    private String replayCount;
    /**
     * An int, so it reads 0 when absent and can be bumped with setLikeCount(getLikeCount() + 1).
     */
    private int likeCount;
    /**
     * The arrays are returned as stored, not copied, so writing into them changes this post; they
     * are null when absent.
     */
    private String[] labelNames;
    /**
     * imgUrls may hold any number of image addresses, including none.
     */
    private String[] imgUrls;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getHeadPhoto() { return headPhoto; }
    public void setHeadPhoto(String headPhoto) { this.headPhoto = headPhoto; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public String getViewCount() { return viewCount; }
    public void setViewCount(String viewCount) { this.viewCount = viewCount; }
    public String getReplayCount() { return replayCount; }
    public void setReplayCount(String replayCount) { this.replayCount = replayCount; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public String[] getLabelNames() { return labelNames; }
    public void setLabelNames(String[] labelNames) { this.labelNames = labelNames; }
    public String[] getImgUrls() { return imgUrls; }
    public void setImgUrls(String[] imgUrls) { this.imgUrls = imgUrls; }
}
