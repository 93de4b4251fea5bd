/*
 * Shows a grid of chosen images plus an add tile. An entry whose isAdd is true draws the local add
 * icon without a delete button. Every other entry loads its remote thumbnail and shows iv_del,
 * whose clicks go to the adapter's child-click listener.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.bean.ImageEntity;

import java.util.List;

public class ImageSelAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> {
    private Context context;
    public ImageSelAdapter(Context context,List<ImageEntity> list) {
        super(R.layout.item_consult_image, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageEntity item) {
        // The add tile hides iv_del, so a recycled holder that last showed a real image loses its
        // delete button.
        if(item.isAdd()==true){
            helper.setVisible(R.id.iv_del,false);
            // The add icon is a drawable resource, used as its own placeholder and sized to 60x60
            // like the thumbnails.
            Glide.with(context).load(R.mipmap.zone_add_pic_nor).placeholder(R.mipmap.zone_add_pic_nor).override(60, 60).into((ImageView) helper.getView(R.id.iv_pic));
        }else{
            helper.setVisible(R.id.iv_del,true);
            // Real images are relative paths with the server host (api_base_url) prepended, shrunk to 60x60
            // thumbnails.
            Glide.with(context)
                    .load(JDHttpClient.getHost().concat(item.getPath()))
                    .error(R.mipmap.netwrok_error_tips)
                    .placeholder(R.mipmap.zhaopian500)
                    .override(60, 60)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into((ImageView) helper.getView(R.id.iv_pic));
            helper.addOnClickListener(R.id.iv_del);
        }
    }
}
