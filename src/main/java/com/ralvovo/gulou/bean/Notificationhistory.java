/*
 * One message: server fields as strings, plus two local booleans that start false.
 */
package com.ralvovo.gulou.bean;

/**
 * 一条消息；readstatus 为 "1" 表示已读。checked、showed 是编辑模式下的本地状态。
 */
public class Notificationhistory {
    private String id;
    private String content;
    /**
     * pushtime is text here, unlike NotificationType's long pushTime, so the two can't be
     * exchanged without parsing.
     */
    private String pushtime;
    /**
     * Read state is a string, so test it with "1".equals(getReadstatus()); null fails that test
     * without throwing.
     */
    private String readstatus;
    private boolean checked;
    private boolean showed;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPushtime() { return pushtime; }
    public void setPushtime(String pushtime) { this.pushtime = pushtime; }
    public String getReadstatus() { return readstatus; }
    public void setReadstatus(String readstatus) { this.readstatus = readstatus; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isShowed() { return showed; }
    public void setShowed(boolean showed) { this.showed = showed; }
}
