/*
 * Base for per-type row factories: an adapter can ask accepts whether a factory handles a data
 * object, then have that factory create the matching view holder. ItemViewHolder's constructor
 * reads the click listeners stored here, so they must be set before any holders are created.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.view.ViewGroup;

import com.quarovia.ipsmap.ui.adapter.ItemAdapter;

public abstract class ItemFactory<ITEM extends ItemViewHolder> {

    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;
    protected int position;
    protected ItemAdapter adapter;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * item点击事件设置
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public abstract boolean accepts(Object data);

    public abstract ITEM createViewHolder(ViewGroup parent);
}
