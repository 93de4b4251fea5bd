/*
 * Forwards a row click to the owning factory's item-click listener, passing the holder's current
 * position; ItemViewHolder installs one of these only when that listener exists while the holder
 * is being built.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.view.View;

/**
 * @description: item点击事件
 */

final class ItemClickHandler implements View.OnClickListener {

    private final ItemViewHolder holder;
    private final ItemFactory factory;

    private ItemClickHandler(ItemViewHolder holder, ItemFactory factory) {
        this.holder = holder;
        this.factory = factory;
    }

    public static View.OnClickListener create(ItemViewHolder holder, ItemFactory factory) {
        return new ItemClickHandler(holder, factory);
    }

    @Override
    public void onClick(View v) {
        factory.clickListener.onItemClick(holder.getPosition());
    }
}
