/*
 * One category name with its list of KnowLedgeDetail articles; the getter returns the stored list,
 * null until set.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 每日知识的一个分类及其文章。
 */
public class KnowLedgeEntity {
    private String name;
    private List<KnowLedgeDetail> detailList;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<KnowLedgeDetail> getDetailList() { return detailList; }
    public void setDetailList(List<KnowLedgeDetail> detailList) { this.detailList = detailList; }
}
