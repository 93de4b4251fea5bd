/*
 * Drives paging through a list footer row. When the footer is bound and the list is neither
 * finished nor loading, it marks itself loading and passes its adapter to the listener to fetch
 * the next page; tapping the error view retries the same way. The two flags are the shared state:
 * the page loader must reset loading with setLoading(false) when a page arrives or fails, and set
 * end once nothing is left.
 */
package com.quarovia.ipsmap.ui.recycler;

import android.content.Context;
import android.view.View;

import com.quarovia.ipsmap.ui.adapter.ItemFactory;
import com.quarovia.ipsmap.ui.adapter.ItemViewHolder;
import com.quarovia.ipsmap.ui.adapter.OnAdapterAttachedListener;

/**
 * 列表末尾的加载更多行：出现时（且不在加载中、没到结束）通知 OnAdapterAttachedListener 加载下一页；
 * 点击错误提示重新加载
 */
public abstract class BaseLoadMoreItemFactory extends ItemFactory {

    private final OnAdapterAttachedListener adapterListener;
    /**
     * True from loadMore until the owner resets it; while set, binding the footer requests no
     * further page.
     */
    private boolean loading;
    private boolean end;

    public BaseLoadMoreItemFactory(OnAdapterAttachedListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    @Override
    public boolean accepts(Object data) {
        // Returns false for every object, so no list item is ever matched to this factory through
        // accepts.
        return false;
    }

    void loadMore() {
        loading = true;
        adapterListener.onAdapterAttached(adapter);
    }

    public static abstract class BaseLoadMoreViewHolder extends ItemViewHolder<Object, BaseLoadMoreItemFactory> {

        protected BaseLoadMoreViewHolder(View itemView, BaseLoadMoreItemFactory itemFactory) {
            super(itemView, itemFactory);
        }

        public abstract View getErrorView();

        public abstract void showLoading();

        public abstract void showEnd();

        @Override
        protected void bindListeners(Context context) {
            getErrorView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    itemFactory.loadMore();
                }
            });
        }

        @Override
        protected void bindData(int position, Object data) {
            // The end check comes first, so a finished list shows the end state even while loading
            // is still set.
            if (itemFactory.end) {
                showEnd();
            } else {
                showLoading();
                if (!itemFactory.loading) {
                    itemFactory.loadMore();
                }
            }
        }
    }
}
