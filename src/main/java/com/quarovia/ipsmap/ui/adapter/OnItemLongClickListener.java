package com.quarovia.ipsmap.ui.adapter;

/**
 * @description: item长按点击事件回调
 */

public interface OnItemLongClickListener {
    //item长按事件
    void onItemLongClick(int position);
}
