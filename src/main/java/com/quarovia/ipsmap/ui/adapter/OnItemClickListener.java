package com.quarovia.ipsmap.ui.adapter;

/**
 * @description: item点击事件回调
 */

public interface OnItemClickListener {
    //item点击事件
    void onItemClick(int position);
}
