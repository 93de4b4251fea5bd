/*
 * Modal loading dialog that the back key and outside taps cannot cancel, so code must dismiss it
 * when the query ends.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.quarovia.ipsmap.R;

/**
 * 查询时的加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.IpsmapDialogCommon);
        setContentView(R.layout.ipsmap_dialog_loading);
        setCancelable(false);
    }
}
