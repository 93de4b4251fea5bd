/*
 * Five strings describing one visit row, all null until set.
 */
package com.ralvovo.gulou.bean;

/**
 * 就诊记录的一行。
 */
public class VisitEntity {
    private String content;
    private String title;
    /**
     * dateTime is text, so ordering rows by time needs parsing.
     */
    private String dateTime;
    private String hospitalName;
    /**
     * phase is a free string; this class sets no allowed values.
     */
    private String phase;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getHospitalName() { return hospitalName; }
    public void setHospitalName(String hospitalName) { this.hospitalName = hospitalName; }
    public String getPhase() { return phase; }
    public void setPhase(String phase) { this.phase = phase; }
}
