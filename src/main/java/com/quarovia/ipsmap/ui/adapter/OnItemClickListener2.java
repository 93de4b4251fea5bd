package com.quarovia.ipsmap.ui.adapter;

/**
 * @description: item点击事件回调
 */

public interface OnItemClickListener2 {
    //item点击事件
    void onItemClick(int position);
}
