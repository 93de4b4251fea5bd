/*
 * Bottom popup offering share targets for a title, description, link and icon. Each target click
 * does its share work and then calls dismiss(). dismiss() invokes the caller's cancel listener
 * before closing, so that listener hears about every close, whether or not a share happened. A
 * missing icon falls back to a drawable chosen by the share type.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.utils.ShareHandler;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.MixpanelEvent;

public class ShareDialog implements View.OnClickListener {
    private View dialogView;
    private ShareHandler shareHandler;
    private View.OnClickListener cancelListener;
    private PopupWindow popupWindow;
    private Context context;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private Bitmap shareIcon;
    private String shareType;
    public ShareDialog(Context context,
                       String shareTitle,
                       String shareDesc,
                       String shareUrl,
                       Bitmap shareIcon,
                       String shareType,
                       View.OnClickListener cancelListener) {

        this.context = context;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareUrl = shareUrl;
        this.shareIcon = shareIcon;
        this.shareType = shareType;
        this.cancelListener = cancelListener;
        // A type of "locShare" picks the location-share drawable and any other non-null type picks
        // the region drawable; with a null type the icon stays null until a WeChat share fills it
        // with the logo.
        if(this.shareIcon == null && shareType != null){
            if(shareType.equals("locShare"))
                this.shareIcon  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ipsmap_share_loc_share);
            else
                this.shareIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.ipsmap_share_region);
        }
        shareHandler = new ShareHandler();
        dialogView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_share, null);
        dialogView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_qq).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_msg).setOnClickListener(this);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(CancelClickListener.create(this));

        // Width is the screen width less 32 dp and height a fixed 135 dp, the same value
        // getPopupHeight() reports.
        popupWindow = new PopupWindow(dialogView,
                DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 32),
                DensityUtils.dp2px(context, 135));

        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);

    }

    public void show(View parent) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The cancel listener is called here without a null check, so it must be non-null; it
            // receives the cancel view as the clicked view.
            cancelListener.onClick(dialogView.findViewById(R.id.tv_cancel));
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_wechat) {
            // The analytics event depends on shareType; an unknown or null type logs nothing but
            // still goes on to share.
            if(shareType != null && shareType.equals("locRegion"))
                MixpanelEvent.locShare("Wechat", "Location Region");
            else if(shareType != null && shareType.equals("myLocation"))
                MixpanelEvent.locShare("Wechat", "Friend Location");
            else if(shareType != null && shareType.equals("locShare"))
                MixpanelEvent.locShare("Wechat", "Location Share");

            // The WeChat call runs only when IpsMapSDK.a() returns non-null, and the popup closes
            // either way.
            if(IpsMapSDK.a() != null) {
                if(shareIcon == null)
                    shareIcon  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ipsmap_logo);
                IpsMapSDK.a().shareToWechat(shareTitle, shareDesc, shareUrl, shareIcon);

            }
            dismiss();
        } else if (v.getId() == R.id.ll_qq) {
            // This target only closes the popup.
            dismiss();
        } else if (v.getId() == R.id.ll_msg) {
            // the message carries the link after the title, or the friend could not open it
            shareHandler.shareToMsg(context, shareTitle + " " + shareUrl);
            dismiss();
        }
    }

    public int getPopupHeight() {
        // Returns the same 135 dp used for the popup height, converted to pixels.
        return DensityUtils.dp2px(context, 135);
    }


}
