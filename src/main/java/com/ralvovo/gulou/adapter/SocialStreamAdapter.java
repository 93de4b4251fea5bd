/*
 * Binds a list of row maps to views in an Android list. getItemViewType reads each row's
 * "itemType" entry, and getView picks the layout at that index and inflates it unless a recycled
 * view is supplied. getView then walks the key and view-id arrays registered for that layout and
 * passes each value and view to bind, which decides how to set the value from the view's class.
 * The list and maps are held by reference, so later edits to them are seen by the next getCount or
 * getView.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over rows of several layouts, like SimpleAdapter: each row map names its layout
 * by "itemType" (an index into layouts), and from.get(layout)[i] is the key whose value goes into
 * the view to.get(layout)[i]: text into a TextView, a number of stars into a RatingBar, an image
 * URL into an ImageView (universal-image-loader with options). imageWidth/imageHeight, when above
 * 0, size the ImageViews.
 */
public class SocialStreamAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map<String, Object>> data;
    private final int[] layouts;
    /**
     * Keyed by layout resource id, not by type index; getView looks entries up with layouts[type].
     */
    private final HashMap<Integer, String[]> from;
    private final HashMap<Integer, int[]> to;
    /**
     * Both must be above 0 for bind to resize an image; if either is 0 or less, the layout size is
     * left alone.
     */
    private final int imageWidth, imageHeight;
    private final DisplayImageOptions options;

    public SocialStreamAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
                               HashMap<Integer, String[]> from, HashMap<Integer, int[]> to,
                               int imageWidth, int imageHeight, DisplayImageOptions options) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layouts = layouts;
        this.from = from;
        this.to = to;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.options = options;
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

    /**
     * Android keeps one recycle pool per type, so every itemType value must lie in
     * 0..layouts.length-1.
     */
    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = data.get(position).get("itemType");
        // A missing or non-Integer itemType falls back to type 0, the first layout; a Long 1, for
        // example, gives 0.
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With layouts {a, b, c}, type 2 gives layout c; an itemType past the end of the array
        // throws ArrayIndexOutOfBoundsException.
        int layout = layouts[getItemViewType(position)];
        // Android passes convertView from this type's pool, so a reused view already has this
        // layout.
        View row = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        Map<String, Object> item = data.get(position);
        // Keys and ids are paired by index, so to.get(layout) must be at least as long as
        // from.get(layout); a layout with no entry in from gives null keys and the loop throws.
        String[] keys = from.get(layout);
        int[] ids = to.get(layout);
        for (int i = 0; i < keys.length; i++) {
            // A key absent from the row gives null, which bind turns into empty text, zero stars
            // or a null image URI.
            bind(row.findViewById(ids[i]), item.get(keys[i]));
        }
        return row;
    }

    /**
     * A view of any other class, or null when findViewById finds nothing, matches no branch and is
     * skipped.
     */
    private void bind(View view, Object value) {
        // A non-Number value such as the string "4" shows 0 stars; Integer 4 or Double 3.5 go
        // through floatValue.
        if (view instanceof RatingBar) {
            ((RatingBar) view).setRating(value instanceof Number ? ((Number) value).floatValue() : 0);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value == null ? "" : String.valueOf(value));
        } else if (view instanceof ImageView) {
            if (imageWidth > 0 && imageHeight > 0) {
                // Writes into the view's existing LayoutParams, which it has from being inflated
                // inside the row.
                view.getLayoutParams().width = imageWidth;
                view.getLayoutParams().height = imageHeight;
            }
            // The shared ImageLoader singleton must be initialised before the first image row is
            // drawn; a null value is passed on as a null URI.
            ImageLoader.getInstance().displayImage(value == null ? null : String.valueOf(value), (ImageView) view, options);
        }
    }
}
