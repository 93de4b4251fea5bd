/*
 * Click handler for the hospital sheet header. At any height other than full, such as collapsed or
 * hidden, it expands the sheet; at full height, toggle collapses it.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class SheetToggleClickListener implements View.OnClickListener {
    private final HospitalSheet sheet;

    private SheetToggleClickListener(HospitalSheet sheet) {
        this.sheet = sheet;
    }

    public static View.OnClickListener create(HospitalSheet sheet) {
        return new SheetToggleClickListener(sheet);
    }

    @Override
    public void onClick(View view) {
        if(sheet.getCurrentHeight()!=sheet.expandedHeight){
            sheet.expand();
        }else{
            sheet.toggle();
        }
    }
}
