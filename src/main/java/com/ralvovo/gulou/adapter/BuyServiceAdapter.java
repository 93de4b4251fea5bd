/*
 * Fills each row of item_buyservice_list with a BuyServiceEntity's text. There are no images,
 * clicks or shared state, and every field is rewritten on each bind, so recycled rows carry
 * nothing over.
 */
package com.ralvovo.gulou.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BuyServiceEntity;

import java.util.List;

public class BuyServiceAdapter extends BaseQuickAdapter<BuyServiceEntity, BaseViewHolder> {
    public BuyServiceAdapter(List<BuyServiceEntity> data) {
        super(R.layout.item_buyservice_list, data);

    }


    @Override
    protected void convert(BaseViewHolder helper, BuyServiceEntity item) {
        Log.i("item", "" + item);
        helper.setText(R.id.service_name,item.getServiceName());
        helper.setText(R.id.service_detail,item.getServiceDetail());
        // Units and labels are added here. A distance of 2.5 shows as "2.5km" and a now-price of
        // 99 as "¥99". The old price gets the 门市价 prefix and the sold count the 已售 prefix.
        helper.setText(R.id.service_distance,item.getDistance()+"km");
        helper.setText(R.id.service_nowprice,"¥"+item.getServiceNowPrice());
        helper.setText(R.id.service_oldprice,"门市价:¥"+item.getServiceOldPrice());
        helper.setText(R.id.service_sold,"已售"+item.getSold());
    }
}
