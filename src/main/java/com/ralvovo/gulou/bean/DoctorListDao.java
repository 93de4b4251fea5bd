/*
 * One page of doctors: the list as stored, and pages, an int that reads 0 when absent.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 医生列表的一页：list 和总页数 pages。
 */
public class DoctorListDao {
    private List<DoctorEntity> list;
    private int pages;

    public List<DoctorEntity> getList() { return list; }
    public void setList(List<DoctorEntity> list) { this.list = list; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
}
