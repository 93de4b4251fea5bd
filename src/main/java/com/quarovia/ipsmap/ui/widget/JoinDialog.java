/*
 * Bottom-anchored dialog where the user types a four-character team code into a Pinview. The
 * constructor wires close and cancel to dismiss and wires next to NextClickListener.
 * NextClickListener reads the package-visible pinView, passes a valid code to CodeListener and
 * then dismisses. The dialog cannot be cancelled by back or by an outside touch, so apart from
 * calling dismiss(), its buttons are what close it; the dismiss listener runs on each dismissal.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.KeyboardUtils;

/**
 * 加入组队弹窗
 */

public class JoinDialog {

    private Context context;
    private View rootView;
    private Dialog dialog;

    private ImageView closeButton;
    /**
     * Package-visible so NextClickListener can read the entered value.
     */
    Pinview pinView;
    private Button cancelButton;
    private Button nextButton;

    public interface CodeListener{

        void onCodeEntered(String code);
    }

    public JoinDialog(Context context,CodeListener codeListener, DialogInterface.OnDismissListener dismissListener){

        this.context=context;

        rootView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_join, null);

        closeButton=(ImageView) rootView.findViewById(R.id.iv_close);
        pinView=(Pinview) rootView.findViewById(R.id.pinview);
        cancelButton=(Button) rootView.findViewById(R.id.btn_cancel);
        nextButton=(Button) rootView.findViewById(R.id.btn_next);

        closeButton.setOnClickListener(CloseClickListener.create(this));
        cancelButton.setOnClickListener(JoinCancelClickListener.create(this));
        nextButton.setOnClickListener(NextClickListener.create(this,codeListener));

        dialog = new Dialog(context,R.style.IpsmapDialogCommon);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(-1, -2));
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        int padding= DensityUtils.dp2px(context,16);
        dialogWindow.getDecorView().setPadding(padding, 0, padding, padding);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height, with the
        // 16dp decor padding giving side and bottom margins.
        lp.width = (int) -1; // 宽度
        lp.height = (int) -2; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.setCancelable(false);

        dialog.setOnDismissListener(dismissListener);
    }


    public void show(){
        if(dialog==null||!dialog.isShowing()){
            // The keyboard is opened for the pin field before the dialog appears.
            KeyboardUtils.openKeybord(context,pinView);

            dialog.show();
        }
    }

    public void dismiss(){
        if(dialog!=null&&dialog.isShowing()){
            // Runs pinView.a() and closes the keyboard before the dialog itself is dismissed.
            pinView.a();
            KeyboardUtils.closeKeybord(context,pinView);

            dialog.dismiss();
        }
    }

}
