/*
 * Item-click handler for the hospital list that keeps exactly one MapData marked selected. It
 * redraws the sheet's list and then forwards the position to the caller's listener.
 */
package com.quarovia.ipsmap.ui.widget;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;
import com.quarovia.location.ipsmap.model.parse.MapData;

import java.util.List;

final class HospitalSelectListener implements OnItemClickListener {
    private final HospitalSheet sheet;
    private final List hospitals;
    private final OnItemClickListener listener;

    private HospitalSelectListener(HospitalSheet sheet,List hospitals,OnItemClickListener listener) {
        this.sheet = sheet;
        this.hospitals=hospitals;
        this.listener=listener;
    }

    public static OnItemClickListener create(HospitalSheet sheet,List hospitals,OnItemClickListener listener) {
        return new HospitalSelectListener(sheet,hospitals,listener);
    }

    @Override
    public void onItemClick(int position) {

        // Every entry is cleared first so the earlier choice loses its mark; each entry must be a
        // MapData or the cast throws.
        for(Object obj:hospitals){
            ((MapData)obj).setSelected(false);
        }

        ((MapData)hospitals.get(position)).setSelected(true);
        sheet.adapter.notifyDataSetChanged();

        // Forwarding happens after the redraw, so the caller sees the new selection state.
        listener.onItemClick(position);
    }
}
