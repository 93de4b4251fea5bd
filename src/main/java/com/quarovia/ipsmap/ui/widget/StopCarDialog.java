/*
 * Centered, dimmed dialog recording where a car is parked. It shows floor and region labels, a
 * stop time set to the current time, a price rate line and a button that runs the caller's
 * stop-car handler. The update methods rebuild the labels or reset the time while the dialog
 * exists. The close icon, a touch outside or the back key cancels the dialog, which passes on to
 * the caller's cancel listener; dismiss() closes it without that call.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.quarovia.ipsmap.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StopCarDialog {
    private Context context;
    private Dialog dialog;
    private View rootView;
    private final ImageView closeButton;
    private TextView floorText, regionText;
    private TextView reStopCarText;
    private final TextView titleText;
    private TextView stopTimeText,priceText;

    public StopCarDialog(Context context, String region, String floor, String price, View.OnClickListener stopCarListener, final View.OnClickListener cancelListener) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_stop_car, null);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close_find_car);
        floorText = (TextView) rootView.findViewById(R.id.tv_car_floor);
        regionText = (TextView) rootView.findViewById(R.id.tv_car_resgion);
        reStopCarText = (TextView) rootView.findViewById(R.id.tv_re_stop_car);
        stopTimeText = (TextView) rootView.findViewById(R.id.tv_stop_car_time);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so the OnCancelListener below runs and the
                // caller's cancel listener is told.
                dialog.cancel();
            }
        });
        reStopCarText.setOnClickListener(stopCarListener);
        appendWhiteText("爱车位于", floorText);
        appendColoredText(floor, floorText);
        appendWhiteText("层", floorText);
        // The region is drawn at 60 px and the word after it at 30 px, because AbsoluteSizeSpan's
        // int size is in pixels.
        appendSizedText(regionText,region,60);
        appendSizedText(regionText,"附近",30);
        Date date = new Date();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String startTime = sim.format(date);
        // The stop time is the moment the dialog is built, to the minute; updateStopTime() moves
        // it to a later current time.
        stopTimeText.setText("停车时间："+startTime);
        // A null or empty price shows a rate of 0, and any other string is inserted as is; for
        // example, "5" gives 5 per hour.
        if(!TextUtils.isEmpty(price))
            priceText.setText("停车收费标准  "+price+"元/小时");
        else
            priceText.setText("停车收费标准  0元/小时");
        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        // Runs on every cancel but not on dismiss(); a null cancel listener is skipped, and the
        // root view is passed as the clicked view.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onClick(rootView);
                }
            }
        });
    }
    public void updateFloor(String floor){
        // Cleared first because the append helpers add to the existing text; without this the new
        // floor line would follow the old one.
        floorText.setText("");
        appendWhiteText("爱车位于", floorText);
        appendColoredText(floor, floorText);
        appendWhiteText("层", floorText);

    }
    public void updateRegion(String region){
        // Cleared for the same reason as in updateFloor, then rebuilt with the same 60 px and 30
        // px sizes.
        regionText.setText("");
        appendSizedText(regionText,region,60);
        appendSizedText(regionText,"附近",30);

    }
    public void setTitleSuccess(String title){
        titleText.setText("打卡成功！");
    }

    public void updateStopTime(){
        Date date = new Date();
        // The pattern gives year-month-day, then hours on a 24-hour clock and minutes, taken from
        // the device clock.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date1 = sim.format(date);
        stopTimeText.setText("停车时间："+date1);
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
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
