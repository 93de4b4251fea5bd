/*
 * Gives CommentEntity lists item_service_detail_comment rows. convert only logs each item and sets
 * no view, so every row shows its layout as inflated.
 */
package com.ralvovo.gulou.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.CommentEntity;

import java.util.List;

public class ServiceDetailQuickAdapter  extends BaseQuickAdapter<CommentEntity, BaseViewHolder>
{
    public ServiceDetailQuickAdapter(List<CommentEntity> data) {
        super(R.layout.item_service_detail_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentEntity item)
    {
        Log.i("item", item + "");
    }
}
