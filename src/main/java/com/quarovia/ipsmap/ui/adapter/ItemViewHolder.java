/*
 * Base view holder that fixes the setup order for every row. The constructor finds the child
 * views, lets the subclass attach its listeners, then hooks row click and long click to the
 * factory's listeners if those are set. bind records the data before delegating to bindData, so
 * getData returns the bean last shown.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的ViewHolder基类
 *
 * @param <BEAN>        数据bean类
 * @param <ITEM_FACTORY> 对应的RecyclerItem
 */
public abstract class ItemViewHolder<BEAN, ITEM_FACTORY extends ItemFactory> extends RecyclerView.ViewHolder {


    protected BEAN data;
    protected ITEM_FACTORY itemFactory;

    /**
     * 绑定数据
     *
     * @param position 在adapter中的位置索引
     * @param data     数据实体类
     */
    public void bind(final int position, BEAN data) {
        this.data = data;
        bindData(position, data);
    }

    protected ItemViewHolder(final View itemView, ITEM_FACTORY itemFactory) {
        super(itemView);
        // A null factory fails here straight away, before findViews runs.
        if (itemFactory == null) throw new IllegalArgumentException("param itemFactory is null");

        this.itemFactory = itemFactory;
        // findViews must run before bindListeners, because subclasses attach handlers to the views
        // it looks up.
        findViews(itemView);
        bindListeners(itemView.getContext());
        if (itemFactory.clickListener != null) {
            itemView.setOnClickListener(ItemClickHandler.create(this, itemFactory));
        }
        if (itemFactory.longClickListener != null) {
            itemView.setOnLongClickListener(ItemLongClickHandler.create(this, itemFactory));
        }
    }

    protected abstract void findViews(View itemView);

    protected abstract void bindListeners(Context context);

    protected abstract void bindData(int position, BEAN data);

    public ITEM_FACTORY getItemFactory() {
        return itemFactory;
    }

    /**
     * 获取当前存储的数据状态
     */
    public BEAN getData() {
        return data;
    }
}
