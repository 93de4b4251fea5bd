/*
 * Makes the date header rows of the footprint list: every String item gets its own row whose text
 * is the string itself. The factory keeps no state; each holder inflates the date layout, finds
 * its single text view once and sets the text on each bind.
 */
package com.quarovia.ipsmap.ui.item.footprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.ItemFactory;
import com.quarovia.ipsmap.ui.adapter.ItemViewHolder;

/**
 * 足迹列表里的日期行（一天的记录之前）
 */
public class FootprintItemFactory extends ItemFactory<FootprintItemFactory.DateViewHolder> {

    public FootprintItemFactory(Context context) {
    }

    @Override
    public boolean accepts(Object data) {
        // Any String matches, so list items of other kinds must not be plain strings or they would
        // be drawn as date rows.
        return data instanceof String;
    }

    @Override
    public DateViewHolder createViewHolder(ViewGroup parent) {
        return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ipsmap_item_footprint_date, parent, false), this);
    }

    public static class DateViewHolder extends ItemViewHolder<String, FootprintItemFactory> {
        private TextView dateView;

        DateViewHolder(View itemView, FootprintItemFactory factory) {
            super(itemView, factory);
        }

        @Override
        protected void findViews(View itemView) {
            dateView = itemView.findViewById(R.id.tv_date);
        }

        @Override
        protected void bindListeners(Context context) {
        }

        @Override
        protected void bindData(int position, String date) {
            dateView.setText(date);
        }
    }
}
