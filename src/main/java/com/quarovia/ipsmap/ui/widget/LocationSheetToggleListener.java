/*
 * Click handler for the location sheet header that calls LocationSheet.toggle, flipping the sheet
 * between expanded and collapsed.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class LocationSheetToggleListener implements View.OnClickListener {
  private final LocationSheet sheet;

  private LocationSheetToggleListener(LocationSheet sheet) {
    this.sheet = sheet;
  }

  public static View.OnClickListener create(LocationSheet sheet) {
    return new LocationSheetToggleListener(sheet);
  }

  @Override
  public void onClick(View v) {
        sheet.toggle();
  }
}
