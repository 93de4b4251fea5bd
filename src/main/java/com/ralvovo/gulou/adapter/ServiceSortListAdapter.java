package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvovo.gulou.R;

import java.util.List;

/**
 * The service list's filter drop-down: one row per option, the option picked last (selectedPosition,
 * -1 for none) in the highlight colour. The host's ListView takes the taps, so the rows send
 * nothing to the host's handler.
 */
public class ServiceSortListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> data;
    private final int selectedPosition;

    public ServiceSortListAdapter(Context context, List<String> data, int selectedPosition, Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.pages_item_sort, parent, false));
        tv.setText(data.get(position));
        // the same colour as a label that holds a picked value
        tv.setTextColor(position == selectedPosition ? 0xffff7c85 : 0xff333333);
        return tv;
    }
}
