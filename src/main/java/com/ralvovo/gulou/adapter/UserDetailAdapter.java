/*
 * Maps item types 9 and 10 to the same head_view_social_item layout. convert fills in nothing, so
 * rows show that layout as inflated.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.MultipleItem;

import java.util.List;

public class UserDetailAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>
{
    private Context context;
    public UserDetailAdapter(Context context,List data) {
        super(data);
        this.context = context;
        addItemType(9, R.layout.head_view_social_item);
        addItemType(10, R.layout.head_view_social_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {

    }
}
