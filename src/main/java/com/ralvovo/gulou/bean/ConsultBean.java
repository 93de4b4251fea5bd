/*
 * Serializable, so it can travel in an Intent or Bundle; it carries only the id string.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 一条咨询，按 id 传给评价页。
 */
public class ConsultBean implements Serializable {
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
