/*
 * Gives VisitEntity lists visit_history_item rows. convert only logs each item and sets no view
 * content.
 */
package com.ralvovo.gulou.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.VisitEntity;

import java.util.List;

public class VisitAdapter extends BaseQuickAdapter<VisitEntity, BaseViewHolder>
{

    public VisitAdapter(List<VisitEntity> data)
    {
        super(R.layout.visit_history_item,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, VisitEntity item)
    {
        Log.i("item", item + "");
    }
}
