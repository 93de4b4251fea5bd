/*
 * A focusable popup menu inflated from pop_custom whose share_tv and back_home items both report
 * to a single ActionSelect callback, which tells them apart by the view passed in. The popup sizes
 * its width to the content's natural width once, in the constructor.
 */
package com.ralvovo.gulou.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvovo.gulou.R;

/** The web page's menu under the toolbar: share (share_tv) and back home (back_home), told to the ActionSelect. */
public class CustomPop extends PopupWindow implements View.OnClickListener {
    private ActionSelect action;

    public interface ActionSelect {
        void onItemClick(View view);
    }

    public CustomPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_custom, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, transparent here, is what lets setOutsideTouchable dismiss the
        // popup on an outside tap.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.share_tv).setOnClickListener(this);
        getContentView().findViewById(R.id.back_home).setOnClickListener(this);
        // A spec of 0 is UNSPECIFIED, so the content measures at its natural width, which then
        // fixes the popup's width.
        getContentView().measure(0, 0);
        setWidth(getContentView().getMeasuredWidth());
    }

    public void setAction(ActionSelect action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // With no action set a tap does nothing, and the popup never dismisses itself here.
        if (action != null) action.onItemClick(v);
    }
}
