package com.quarovia.ipsmap.ui.widget;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener2;
import com.quarovia.location.ipsmap.model.parse.MapData;

import java.util.List;

/**
 * Keeps exactly one hospital selected and refreshes the list before forwarding the click.
 */
final class HospitalSelectListener implements OnItemClickListener2 {
    private final HospitalSheet sheet;
    private final List hospitals;
    private final OnItemClickListener2 listener;

    private HospitalSelectListener(HospitalSheet sheet,List hospitals,OnItemClickListener2 listener) {
        this.sheet = sheet;
        this.hospitals=hospitals;
        this.listener=listener;
    }

    public static OnItemClickListener2 create(HospitalSheet sheet,List hospitals,OnItemClickListener2 listener) {
        return new HospitalSelectListener(sheet,hospitals,listener);
    }

    @Override
    public void onItemClick(int position) {

        // Every flag is cleared first so the previous pick loses its highlight. Items must be
        // MapData.
        for(Object obj:hospitals){
            ((MapData)obj).setSelected(false);
        }

        ((MapData)hospitals.get(position)).setSelected(true);
        sheet.adapter.notifyDataSetChanged();

        listener.onItemClick(position);
    }
}
