/*
 * Callback that receives an ItemAdapter when attachment to it is reported.
 */
package com.quarovia.ipsmap.ui.adapter;

import com.quarovia.ipsmap.ui.adapter.ItemAdapter;

/**
 * adapter关联回调
 */
public interface OnAdapterAttachedListener {

    void onAdapterAttached(ItemAdapter adapter);
}
