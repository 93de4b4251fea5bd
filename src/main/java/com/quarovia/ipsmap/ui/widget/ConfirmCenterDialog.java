/*
 * Centered dialog showing a start region, a target region and a message, closed by a close icon, a
 * touch outside or the back key. Empty strings leave whatever text the layout provides. The
 * constructor builds the dialog, show() re-applies the message and displays it, and the two
 * setters attach click handlers to the region labels.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

public class ConfirmCenterDialog {
    private Context context;
    private Dialog dialog;
    private View rootView;
    private TextView startRegionText,targetRegionText;
    private final TextView contentText;
    private final String content;
    private final ImageView closeButton;

    public ConfirmCenterDialog(Context context,String start,String destination,String message){
        this.context = context;
        content = message;
        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_confirm_center,null);
        startRegionText = (TextView)rootView.findViewById(R.id.tv_start_region);
        contentText = (TextView)rootView.findViewById(R.id.tv_content);
        targetRegionText = (TextView)rootView.findViewById(R.id.tv_target_region);
        if(!TextUtils.isEmpty(start)){
            startRegionText.setText(start);
        }
        if(!TextUtils.isEmpty(destination))
            targetRegionText.setText(destination);
        if(!TextUtils.isEmpty(message))
            contentText.setText(message);
        closeButton = (ImageView)rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new Dialog(context);
        // The content fills the width and wraps its height, and the window attributes below repeat
        // this, so the window spans the screen width inside 20 px of decor padding on each side.
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(20,20,20,20);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
    }
    /**
     * Besides attaching the handler, this dismisses the dialog if it is already showing, so a call
     * made after show() closes it.
     */
    public void setStartClickListener(View.OnClickListener onClickListener){
        startRegionText.setOnClickListener(onClickListener);
        dismiss();
    }
    public void setTargetClickListener(View.OnClickListener onClickListener){
        targetRegionText.setOnClickListener(onClickListener);
        dismiss();
    }

    public void show() {
        if (!dialog.isShowing()) {
            // The message kept since construction is set again before every show, so the dialog
            // opens with that text each time.
            if(!TextUtils.isEmpty(content))
                contentText.setText(content);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
