package com.quarovia.ipsmap.ui.adapter;

import android.view.View;

/**
 * @description: item长按事件
 */

final class ItemLongClickHandler implements View.OnLongClickListener {

    private final ItemViewHolder holder;
    private final ItemFactory factory;

    private ItemLongClickHandler(ItemViewHolder holder, ItemFactory factory) {
        this.holder = holder;
        this.factory = factory;
    }

    public static View.OnLongClickListener create(ItemViewHolder holder, ItemFactory factory) {
        return new ItemLongClickHandler(holder, factory);
    }

    @Override
    public boolean onLongClick(View v) {
        factory.longClickListener.onItemLongClick(holder.getPosition());
        // Returning true consumes the long press, so the view does not also deliver its
        // regular click when the finger lifts.
        return true;
    }
}
