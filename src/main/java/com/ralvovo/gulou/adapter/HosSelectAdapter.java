/*
 * Lists hospitals in item_hospital_list from a HospitalEntity. Each bind writes the name,
 * distance, address, bind checkbox and remote picture, so a recycled row keeps nothing from its
 * previous hospital.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.HospitalEntity;
import com.ralvovo.gulou.loader.GlideImageLoader;
import com.ralvovo.gulou.utils.JDUtils;

import java.util.List;

public class HosSelectAdapter extends BaseQuickAdapter<HospitalEntity, BaseViewHolder> {
    private Context context;

    public HosSelectAdapter(Context context,List<HospitalEntity> data) {
        super(R.layout.item_hospital_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HospitalEntity item) {
        Log.i("item", "" + item);
        helper.setText(R.id.tv_hos_name,item.getHosName());
        // Distance gets only a km suffix, so 3.2 shows as "3.2km".
        helper.setText(R.id.tv_distance,item.getDistance()+"km");
        helper.setText(R.id.tv_hos_address,item.getAddress());
        // The checkbox mirrors isBind and is reset on every bind; nothing in this class writes a
        // checkbox change back to the entity.
        helper.setChecked(R.id.cb_bind_status,item.isBind());
        // The picture is the hospital server's host (a setting) plus the relative imgUrl. It shows
        // img_error on failure and zhaopian while loading.
        GlideImageLoader.glideLoader(context,JDUtils.getRemoteImagePath(item.getImgUrl()),R.mipmap.img_error,R.mipmap.zhaopian,(ImageView)helper.getView(R.id.hos_img),0);
    }
}
