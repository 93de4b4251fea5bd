/*
 * Page wrapper like DoctorListDao but holding FocusEntity rows; pages defaults to 0 and list to
 * null.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 关注的医生列表的一页。
 */
public class FocusDao {
    private List<FocusEntity> list;
    private int pages;

    public List<FocusEntity> getList() { return list; }
    public void setList(List<FocusEntity> list) { this.list = list; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
}
