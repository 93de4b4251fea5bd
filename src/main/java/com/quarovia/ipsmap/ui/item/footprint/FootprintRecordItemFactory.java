/*
 * Builds the footprint rows for single visits: each BackgroundData item becomes one row with a
 * place label, an entry-to-exit time range, a stay length in whole minutes and a timeline segment.
 * The factory holds the Context only so its holders can format the minutes string.
 */
package com.quarovia.ipsmap.ui.item.footprint;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.ItemFactory;
import com.quarovia.ipsmap.ui.adapter.ItemViewHolder;
import com.quarovia.location.ipsmap.model.bean.BackgroundData;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 足迹列表里的一条到访记录：地点和楼层、进出时间、停留时长；当天最后一条不画时间线
 */
public class FootprintRecordItemFactory extends ItemFactory<FootprintRecordItemFactory.RecordViewHolder> {

    /**
     * Read by each RecordViewHolder through itemFactory to format the minutes text.
     */
    private final Context context;

    public FootprintRecordItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof BackgroundData;
    }

    @Override
    public RecordViewHolder createViewHolder(ViewGroup parent) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ipsmap_item_footprint_record, parent, false), this);
    }

    public static class RecordViewHolder extends ItemViewHolder<BackgroundData, FootprintRecordItemFactory> {
        private TextView regionView;
        private TextView timeView;
        private TextView durationView;
        private View lineView;

        RecordViewHolder(View itemView, FootprintRecordItemFactory factory) {
            super(itemView, factory);
        }

        @Override
        protected void findViews(View itemView) {
            regionView = itemView.findViewById(R.id.tv_region);
            timeView = itemView.findViewById(R.id.tv_time);
            durationView = itemView.findViewById(R.id.tv_duration);
            lineView = itemView.findViewById(R.id.v_line);
        }

        @Override
        protected void bindListeners(Context context) {
        }

        @Override
        protected void bindData(int position, BackgroundData data) {
            // The user's own label wins; without one the row shows region and floor joined by a
            // dot, e.g. "Hall A · F2".
            regionView.setText(TextUtils.isEmpty(data.getUserDescription())
                    ? data.getLocationRegion() + " · " + data.getFloorName() : data.getUserDescription());
            // Formats clock time only; a visit from 9:05 to 10:30 shows "09:05 - 10:30".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            String time = format.format(data.getEnterAt());
            // With no leave time only the entry time is shown, e.g. "09:05".
            if (data.getLeaveAt() != null) {
                time += " - " + format.format(data.getLeaveAt());
            }
            timeView.setText(time);
            // Integer division by 60000 drops the seconds: 150000 ms gives 2 minutes, and anything
            // under 60000 gives 0.
            durationView.setText(itemFactory.context.getString(R.string.ipsmap_minutes, (int) (data.getDurationTime() / 60000)));
            // INVISIBLE rather than GONE hides the line while keeping the row's layout unchanged.
            lineView.setVisibility(data.isLastOne() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
