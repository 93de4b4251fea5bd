/*
 * Confirm/cancel alert dialog built on FanrDialog. Each showAlertContent overload stores text,
 * listeners and the title-hiding flag in fields, then calls show with a tag built from the alert
 * text. initViews copies those fields into the layout, falling back to dismiss-only listeners and
 * default button strings. No overload clears a listener, flag or title it doesn't take, so a
 * reused instance keeps them from an earlier call.
 */
package com.ralvovo.gulou.widget.dialog;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvovo.gulou.R;

/**
 * 公用的dialog，有确定按钮和取消按钮
 * 
 */
public class FanrAlertDialog extends FanrDialog{

	/**
	 * getInstance doesn't assign this field; its local variable of the same name hides it.
	 */
	protected static FanrAlertDialog mDialog;

	/**
	 * 显示内容的textview
	 */
	private TextView tvContent;
	
	/**
	 * 显示的内容
	 */
	private String alertText;
	
	private TextView tvTitle;
	private String titleText;
	
	private View dividerline;
	
	/**
	 * 确认按钮先显示的文字
	 */
	private String confirmText;
	
	
	/**
	 * 取消按钮显示的文字
	 */
	private String cancelText;
	
	/**
	 * 确认按钮点击事件
	 */
	private View.OnClickListener confirmListener;
	
	/**
	 * 取消按钮点击事件
	 */
	private View.OnClickListener cancelListener;
	
	private boolean flag;

	/**
	 * Returns a new dialog on every call, not a shared instance.
	 */
	public static FanrAlertDialog getInstance() {
		FanrAlertDialog mDialog = new FanrAlertDialog();
		return mDialog;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.view_alert_dialog;
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvTitle = (TextView) contentView.findViewById(R.id.tips_title);
		tvContent = (TextView) contentView.findViewById(R.id.tips_content_tv);
		dividerline = contentView.findViewById(R.id.divider_tip_line);

		TextView cancelTv = (TextView) contentView.findViewById(R.id.dialog_cancel_tv);
		tvContent.setText(alertText);
		tvTitle.setText(titleText);
		
		//取消按钮
		if (cancelListener != null) {
			// A given cancel listener replaces dismissal entirely, so it must dismiss the dialog
			// itself if the dialog should close.
			cancelTv.setOnClickListener(cancelListener);
		} else {
			cancelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}
		
		//确认按钮
		TextView confirmTv = (TextView) contentView.findViewById(R.id.dialog_confirm_tv);
		// Confirm follows the same rule: with no listener, the button only dismisses.
		if (confirmListener == null) {
			confirmTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dismiss();
				}
			});
		} else {
			confirmTv.setOnClickListener(confirmListener);
		}
		
		
		//修改取消按钮上的文字
		if (!TextUtils.isEmpty(cancelText)) {
			// A null or empty cancelText falls back to R.string.back, just as confirm falls back
			// to R.string.confirm.
			cancelTv.setText(cancelText);
		}else {
			cancelTv.setText(R.string.back);
		}
		
		//修改确认按钮上的文字			
		if (!TextUtils.isEmpty(confirmText)) {
			confirmTv.setText(confirmText);
		} else {
			confirmTv.setText(R.string.confirm);
		}
		
		// When flag is true, the title and divider are hidden; when false, they keep the
		// visibility the layout gives them.
		if(flag){
			tvTitle.setVisibility(View.GONE);
			dividerline.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 设置内容
	 * 
	 * @param fm
	 * @param alertText
	 */
	public void showAlertContent(FragmentManager fm, String alertText) {
		// Clears both button texts so labels from an earlier call fall back to the defaults;
		// listeners and flag are kept.
		this.alertText = alertText;
		this.confirmText = null;
		this.cancelText = null;
		// The tag is the alert text followed by the class name, e.g. "Hello" +
		// "com.ralvovo.gulou.widget.dialog.FanrAlertDialog". A null text becomes the prefix "null".
		show(fm, alertText+FanrAlertDialog.class.getName());

	}
	
	
	public void showAlertContent(FragmentManager fm, String alertText,
			View.OnClickListener confirmListener) {
		// Sets only the confirm listener, so a cancel listener from earlier use remains.
		this.alertText = alertText;
		this.confirmListener = confirmListener;
		this.confirmText = null;
		this.cancelText = null;
		show(fm, alertText+FanrAlertDialog.class.getName());
	}
	
	public void showAlertContent(FragmentManager fm, String alertText,boolean flag,
			View.OnClickListener confirmListener) {
		this.alertText = alertText;
		this.confirmListener = confirmListener;
		// When true, the dialog shows without title and divider.
		this.flag = flag;
		this.confirmText = null;
		this.cancelText = null;
		show(fm, alertText+FanrAlertDialog.class.getName());
	}

	/**
	 * 设置内容和确认按钮、取消按钮的监听事件
	 * 
	 * @param fm
	 * @param alertText
	 * @param confirmListener
	 * @param cancelListener
	 */
	public void showAlertContent(FragmentManager fm, String alertText,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		this.alertText = alertText;
		this.confirmText = null;
		this.cancelText = null;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		show(fm, alertText+FanrAlertDialog.class.getName());

	}
	
	/**
	 * 设置内容，按钮显示的文字和确认按钮的监听事件，取消按钮监听事件
	 * @param fm
	 * @param confirmText 确认按钮显示的文字
	 * @param cancelText 取消按钮显示的文字
	 * @param alertText 显示内容
	 * @param confirmListener 确定按钮点击事件
	 * @param cancelListener 取消按钮点击事件
	 */
	public void showAlertContent(FragmentManager fm, String confirmText, String cancelText,
			String alertText,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		this.alertText = alertText;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		show(fm, alertText+FanrAlertDialog.class.getName());

	}
	
	public void showAlertContent(FragmentManager fm, String titleText,
			String confirmText, String cancelText,String alertText,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		// This is the only overload that sets titleText; the others show whatever title was stored
		// before, which is null on a new instance.
		this.titleText = titleText;
		this.alertText = alertText;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		show(fm, alertText+FanrAlertDialog.class.getName());

	}
	
	public void showAlertContent(FragmentManager fm, String confirmText, String cancelText,
			String alertText,boolean flag,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		this.alertText = alertText;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		// Same as the six-argument form, with flag added to hide the title and divider.
		this.flag = flag;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		show(fm, alertText+FanrAlertDialog.class.getName());

	}

}
