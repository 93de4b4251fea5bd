/*
 * Supplies the footer row used for paging at the end of a list, with separate loading, error and
 * end texts. The constructor passes the adapter-attach callback on to the base factory. The holder
 * only inflates the layout, switches which of the three texts is visible, and exposes the error
 * view through getErrorView.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.recycler.BaseLoadMoreItemFactory;

/**
 * 加载更多列表项
 */
public class LoadMoreItemFactory extends BaseLoadMoreItemFactory {

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public LoadMoreItemFactory(OnAdapterAttachedListener adapterListener) {
        super(adapterListener);
    }

    public BaseLoadMoreItemFactory.BaseLoadMoreViewHolder createHolder(ViewGroup parent) {
        return new LoadMoreViewHolder(parent, this);
    }

    /**
     * Unlike the other holders this one is static nested, so it reaches its factory only through
     * the constructor argument.
     */
    public static class LoadMoreViewHolder extends BaseLoadMoreItemFactory.BaseLoadMoreViewHolder {
        private View loadingView;
        private View errorView;
        private View endView;

        protected LoadMoreViewHolder(ViewGroup parent, BaseLoadMoreItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_load_more, parent, false), itemFactory);
        }

        @Override
        protected void findViews(View v) {
            loadingView = v.findViewById(R.id.text_loadMoreListItem_loading);
            errorView = v.findViewById(R.id.text_loadMoreListItem_error);
            endView = v.findViewById(R.id.text_loadMoreListItem_end);
        }

        @Override
        public View getErrorView() {
            return errorView;
        }

        @Override
        public void showLoading() {
            // INVISIBLE rather than GONE keeps each hidden text's space, so the footer keeps its
            // height when its state changes.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            endView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
