/*
 * Centered, dimmed dialog for a parked car, built from CarCheckData. It shows the floor and
 * region, the parking time, the time elapsed since then as the title, a price line and a button
 * that runs the caller's find-car handler. A stop button swaps the body for a confirm/cancel pair:
 * cancel restores the earlier title and body, and confirm runs the caller's handler. show() needs
 * the Context to be an Activity with window focus.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.model.bean.CarCheckData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FindCarDialog {
    private Context context;
    private Dialog dialog;
    private View rootView;
    private final ImageView closeButton;
    private TextView floorText, regionText;
    private TextView findCarButton;
    private final TextView titleText;
    private TextView stopTimeText,priceText;
    private final TextView stopButton;
    /**
     * Title saved when the stop view opens, so that cancelling can put the elapsed-time title
     * back.
     */
    private CharSequence savedTitle;
    private LinearLayout findCarLayout,finishLayout;
    private TextView confirmButton,cancelButton;

    public FindCarDialog(Context context, CarCheckData carCheckData, View.OnClickListener findCarListener,View.OnClickListener confirmListener) {
        this.context = context;
        String region = carCheckData.getRegionName();
        String floor = carCheckData.getFloor();
        Date updatedAt = carCheckData.getUpdatedAt();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String stopTime = "";
        // With no update time the stop-time line shows only its label, and the elapsed time below
        // stays 0.
        if(updatedAt != null){
            stopTime = sim.format(updatedAt);

        }
        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_find_car, null);
        findCarLayout = (LinearLayout) rootView.findViewById(R.id.ll_find_car);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close_find_car);
        titleText = (TextView)rootView.findViewById(R.id.tv_title);
        floorText = (TextView) rootView.findViewById(R.id.tv_car_floor);
        regionText = (TextView) rootView.findViewById(R.id.tv_car_resgion);
        findCarButton = (TextView) rootView.findViewById(R.id.tv_tofindcar);
        stopTimeText = (TextView) rootView.findViewById(R.id.tv_stop_car_time);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        stopButton = (TextView)rootView.findViewById(R.id.tv_stop);
        // This listener reads finishLayout, which is assigned further down; that works because a
        // click can only come after the constructor has finished.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedTitle = titleText.getText();
                titleText.setText("确认结束本次服务？");
                findCarLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });
        finishLayout = (LinearLayout) rootView.findViewById(R.id.ll_finsh_find_car);
        confirmButton = (TextView)rootView.findViewById(R.id.tv_confirm);
        cancelButton  =  (TextView)rootView.findViewById(R.id.tv_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses each change the stop listener makes to the same views, so the two
                // listeners must be kept in step.
                titleText.setText(savedTitle);
                finishLayout.setVisibility(View.GONE);
                findCarLayout.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }
        });
        confirmButton.setOnClickListener(confirmListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        stopTimeText.setText("停车时间："+stopTime);
        Date updatedAt1 = carCheckData.getUpdatedAt();
        Date date = new Date();
        long time =0;
        if(updatedAt1 != null){
            time = date.getTime()-updatedAt1.getTime();
        }
        // Whole minutes since parking, rounded down (divided before the cast, so long stays work).
        int minute = (int)(time/60/1000);
        String s=""+minute;
        // Under an hour the title shows minutes, with 0 shown as 1 minute; for example, 45 gives
        // 45 minutes.
        if(minute<60){
            if(minute==0)
                titleText.setText("停车时长1分钟");
            else
                titleText.setText("停车时长"+minute+"分钟");
        }else   if(minute>=60&&minute<(24*60)){
            // From 60 up to 1439 minutes the title shows hours and leftover minutes; for example,
            // 135 gives 2 hours and 15 minutes.
            titleText.setText("停车时长"+minute/60+"小时"+(minute-minute/60*60)+"分钟");
        }else if(minute>=(24*60)){
            // From 1440 minutes on, the title shows whole days and the leftover whole hours and
            // drops the minutes; for example, 1500 gives 1 day and (1500 - 1440) / 60 = 1 hour.
            titleText.setText("停车时长"+minute/(24*60)+"天"+(minute-minute/(24*60)*60*24)/60+"小时");
        }
        findCarButton.setOnClickListener(findCarListener);
        // The floor line is three appended spans, a white label, the orange floor and a white
        // suffix, added after whatever text the view already holds.
        appendWhiteText("爱车位于", floorText);
        appendColoredText(floor, floorText);
        appendWhiteText("层", floorText);
        // AbsoluteSizeSpan with an int size works in pixels, so the region is drawn at 60 px and
        // the word after it at 30 px.
        appendSizedText(regionText,region,60);
        appendSizedText(regionText,"附近",30);
        // Both branches show a rate of 0 per hour.
        if(!TextUtils.isEmpty(0+""))
            priceText.setText("停车收费标准  "+0+"元/小时");
        else
            priceText.setText("停车收费标准  0元/小时");
        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 20 px of decor padding keeps the wrapped content away from the window edges.
        window.getDecorView().setPadding(20,20,20,20);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }
    private void appendColoredText(String text, TextView textView) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ipsmap_tvOrg1)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spanText);
    }

    private void appendWhiteText(String text, TextView textView) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spanText);
    }

    private void appendSizedText(TextView textView, String text, int size) {
        SpannableString textSpan = new SpannableString(text);
        textSpan.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(textSpan);
    }

    public void show() {
        // Showing is skipped when the host Activity lacks window focus, so a call made at that
        // moment has no effect.
        if (!dialog.isShowing() && ((Activity)context).hasWindowFocus()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
