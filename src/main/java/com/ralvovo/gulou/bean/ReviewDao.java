/*
 * One page of reviews with both a page count and a hasNextPage flag, which default to 0 and false
 * when unset.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 医生评价的一页。
 */
public class ReviewDao {
    private List<ReviewEntity> list;
    private int pages;
    /**
     * The getter is isHasNextPage, following the boolean naming pattern.
     */
    private boolean hasNextPage;

    public List<ReviewEntity> getList() { return list; }
    public void setList(List<ReviewEntity> list) { this.list = list; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
    public boolean isHasNextPage() { return hasNextPage; }
    public void setHasNextPage(boolean hasNextPage) { this.hasNextPage = hasNextPage; }
}
