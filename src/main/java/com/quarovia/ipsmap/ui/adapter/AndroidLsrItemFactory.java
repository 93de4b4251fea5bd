/*
 * Binds Android LSR package records into list rows that show name, building id and update time,
 * along with a download button. The factory claims any AndroidLSRData item through accepts and
 * builds one inner view holder per row. Because the holder is an inner class, it reads the
 * factory's listener directly. The button's handler is wired once when the holder is created,
 * while bindData runs on every rebind and replaces the record that the button reports.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.AndroidLSRData;
import com.quarovia.location.ipsmap.utils.L;

/**
 * @description: 安卓lsr包
 */

public class AndroidLsrItemFactory extends ItemFactory {
    Context context;
    OnDownloadClickListener listener;

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    /**
     * 安卓lsr包下载点击
     */
    public interface OnDownloadClickListener {
        /**
         * Receives the record most recently bound to the row, not its position.
         */
        void onDownloadClick(AndroidLSRData list);
    }

    public AndroidLsrItemFactory(Context context, OnDownloadClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof AndroidLSRData;
    }

    public AndroidLsrViewHolder createHolder(ViewGroup parent) {
        return new AndroidLsrViewHolder(parent, this);
    }

    public class AndroidLsrViewHolder extends ItemViewHolder<AndroidLSRData, AndroidLsrItemFactory> {
        private TextView nameView;
        private TextView buildingIdView;
        private TextView downloadButton;
        private TextView createTimeView;

        private AndroidLSRData item;

        protected AndroidLsrViewHolder(ViewGroup parent, AndroidLsrItemFactory itemFactory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ipsmap_item_androidlsr, parent, false), itemFactory);

        }

        @Override
        protected void findViews(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            buildingIdView = (TextView) v.findViewById(R.id.tv_building_id);
            downloadButton = (TextView) v.findViewById(R.id.btn_download);
            createTimeView = (TextView) v.findViewById(R.id.tv_create);
        }

        @Override
        protected void bindListeners(Context context) {
            // This check runs once, while the holder is being built. With a null listener the
            // button gets no click handler, and rows that already exist never gain one.
            if (listener != null) {
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is the field set by bindData, so after recycling the click reports
                        // whichever record the row shows now.
                        listener.onDownloadClick(item);
                        L.e("ddd", "开始下载文件");
                    }
                });
            }
        }

        @Override
        protected void bindData(int position, final AndroidLSRData data) {
            this.item = data;
            nameView.setText(data.getName());
            buildingIdView.setText(data.getBuildingId());
            // The time text is whatever toString of the update value yields; no formatting is
            // applied here.
            createTimeView.setText(data.getUpdateAt().toString());

        }
    }
}
