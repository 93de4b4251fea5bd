/*
 * Summary of one message group; the int type tells the groups apart.
 */
package com.ralvovo.gulou.bean;

/**
 * 消息分组：类型、标题、最新一条的内容和推送时间（毫秒）。
 */
public class NotificationType {
    private int type;
    private String title;
    private String content;
    /**
     * A long, since millisecond values run far past the int limit of 2147483647.
     */
    private long pushTime;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getPushTime() { return pushTime; }
    public void setPushTime(long pushTime) { this.pushTime = pushTime; }
}
