/*
 * Binds article rows in item_artical_layout and touches only the cb_sel checkbox. isShow decides
 * whether the checkbox is visible, and isSelect decides whether it is checked.
 */
package com.ralvovo.gulou.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.ArticalEntity;

import java.util.List;

/**
 * @title listView条目自定义
 */
public class ArticalAdapter extends BaseQuickAdapter<ArticalEntity,BaseViewHolder> {
    public ArticalAdapter(List<ArticalEntity> data) {
        super(R.layout.item_artical_layout,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticalEntity item) {
        Log.i("item",""+item);
        // Both states are written on every bind, true or false, so a recycled row never keeps the
        // previous article's checkbox.
        if(item.isShow()){
            helper.setVisible(R.id.cb_sel,true);
        }else{
            helper.setVisible(R.id.cb_sel,false);
        }
        if(item.isSelect()){
            helper.setChecked(R.id.cb_sel,true);
        }else{
            helper.setChecked(R.id.cb_sel,false);
        }
    }
}
