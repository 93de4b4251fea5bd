package com.ralvovo.gulou.listener;

import android.view.View;

/** Taps on the home screen's fixed function buttons (expert guidance, online class). */
public interface OnMainFuncClickListener {
    void onItemFuncClick(View view);
}
