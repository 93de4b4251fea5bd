/*
 * Mutable per-row flags for an editable list; both start false until the setters change them.
 */
package com.ralvovo.gulou.bean;

/**
 * 收藏文章列表的一行：编辑模式下是否显示勾选框、是否被选中。
 */
public class ArticalEntity {
    private boolean show;
    private boolean select;

    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
