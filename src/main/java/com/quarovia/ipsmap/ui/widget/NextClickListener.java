/*
 * Click handler for the JoinDialog next button that accepts the pin only when it is exactly four
 * characters long.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.T;

final class NextClickListener implements View.OnClickListener {
    private final JoinDialog joinDialog;
    private final JoinDialog.CodeListener listener;

    private NextClickListener(JoinDialog joinDialog,JoinDialog.CodeListener listener) {
        this.joinDialog = joinDialog;
        this.listener=listener;
    }

    public static View.OnClickListener create(JoinDialog joinDialog,JoinDialog.CodeListener listener) {
        return new NextClickListener(joinDialog,listener);
    }

    @Override
    public void onClick(View view) {

        String code=joinDialog.pinView.getValue();
        // A valid code goes to the listener before the dialog is dismissed; otherwise the
        // invalid-group-id string goes to T.showShort and the dialog stays open.
        if(code!=null&&code.length()==4){
            listener.onCodeEntered(code);
            joinDialog.dismiss();
        }else{
            T.showShort(R.string.ipsmap_invalid_groupId);
        }
    }
}
