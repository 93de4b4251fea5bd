/*
 * One cell of an image grid: either a path, or, with add set, a button cell whose path may stay
 * null.
 */
package com.ralvovo.gulou.bean;

/**
 * 提问页的一张图片；add 为 true 的一项是"添加"按钮。
 */
public class ImageEntity {
    private String path;
    private boolean add;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isAdd() { return add; }
    public void setAdd(boolean add) { this.add = add; }
}
