/*
 * Mutable record of a knowledge article in which every field is a String, each passed unchanged
 * through its getter and setter. The uppercase field names carry over into the accessor names, so
 * any mapping that matches keys to field or property names needs the same spelling.
 */
package com.ralvovo.gulou.bean;

public class KnowLedgeDetail {

    /**
     * Under JavaBeans introspection, getID yields the property "ID" rather than "iD", because a
     * name whose first two letters are uppercase keeps its case.
     */
    private String ID;

    /**
     * TREATMENT_PLAN and TREATMENT are separate fields, and setting one never touches the other.
     */
    private String TREATMENT_PLAN;
    private String TREATMENT;
    /**
     * TOP_TIME and CREATE_TIME are kept as raw strings, so sorting or comparing them as times
     * needs parsing by the caller.
     */
    private String TOP_TIME;
    /**
     * PAGE_URL and COVER_PIC are stored as given, with no format checks.
     */
    private String PAGE_URL;
    private String SICK;
    private String COVER_PIC;
    private String CREATE_TIME;
    private String KNOWLEDGE_TYPE;
    private String KEYWORD;
    private String AUTHOR;
    private String MEDIA_ID;
    private String DIGEST;
    private String TITLE;

    /**
     * The JavaBeans property name for getTITLE is "TITLE", with its case kept because the first
     * two letters are uppercase.
     */
    public String getTITLE() {
        return TITLE;
    }

    /**
     * The parameter shadows the field of the same name, so the assignment needs "this." to reach
     * the field.
     */
    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getMEDIA_ID() {
        return MEDIA_ID;
    }

    public void setMEDIA_ID(String MEDIA_ID) {
        this.MEDIA_ID = MEDIA_ID;
    }

    public String getDIGEST() {
        return DIGEST;
    }

    public void setDIGEST(String DIGEST) {
        this.DIGEST = DIGEST;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * getTREATMENT_PLAN maps to the property "TREATMENT_PLAN", underscore included.
     */
    public String getTREATMENT_PLAN() {
        return TREATMENT_PLAN;
    }

    public void setTREATMENT_PLAN(String TREATMENT_PLAN) {
        this.TREATMENT_PLAN = TREATMENT_PLAN;
    }

    public String getTREATMENT() {
        return TREATMENT;
    }

    public void setTREATMENT(String TREATMENT) {
        this.TREATMENT = TREATMENT;
    }

    public String getTOP_TIME() {
        return TOP_TIME;
    }

    public void setTOP_TIME(String TOP_TIME) {
        this.TOP_TIME = TOP_TIME;
    }

    public String getPAGE_URL() {
        return PAGE_URL;
    }

    public void setPAGE_URL(String PAGE_URL) {
        this.PAGE_URL = PAGE_URL;
    }

    public String getSICK() {
        return SICK;
    }

    public void setSICK(String SICK) {
        this.SICK = SICK;
    }

    public String getCOVER_PIC() {
        return COVER_PIC;
    }

    public void setCOVER_PIC(String COVER_PIC) {
        this.COVER_PIC = COVER_PIC;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getKNOWLEDGE_TYPE() {
        return KNOWLEDGE_TYPE;
    }

    public void setKNOWLEDGE_TYPE(String KNOWLEDGE_TYPE) {
        this.KNOWLEDGE_TYPE = KNOWLEDGE_TYPE;
    }

    public String getKEYWORD() {
        return KEYWORD;
    }

    public void setKEYWORD(String KEYWORD) {
        this.KEYWORD = KEYWORD;
    }
}
