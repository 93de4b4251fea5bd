/*
 * Lays out items of type 5 with item_vip_layout for the home screen's horizontal VIP row. convert
 * only logs each item, so rows show the layout's own content.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.util.Log;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.MultipleItem;

import java.util.List;

public class VipAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    private Context context;

    public  VipAdapter (Context context, List data) {
        super(data);
        this.context=context;
        // Only type 5 is registered, which matches the type MultipleItemQuickAdapter gives the VIP
        // items it builds.
        addItemType(5, R.layout.item_vip_layout);

    }


    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        Log.i("item",item+"");
        helper.getItemViewType();
    }

}
