/*
 * Click handler that closes a JoinDialog through its dismiss method; the private constructor means
 * instances come only from create.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  private final JoinDialog joinDialog;

  private CloseClickListener(JoinDialog joinDialog) {
    this.joinDialog = joinDialog;
  }

  public static View.OnClickListener create(JoinDialog joinDialog) {
    return new CloseClickListener(joinDialog);
  }

  @Override
  public void onClick(View v) {
        joinDialog.dismiss();
  }
}
