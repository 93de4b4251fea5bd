/*
 * Lists knowledge articles in item_knowledge_layout, each with a title, a digest and a cover
 * thumbnail from a KnowLedgeDetail.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.KnowLedgeDetail;

import java.util.List;

public class KnowledgeAdapter extends BaseQuickAdapter<KnowLedgeDetail, BaseViewHolder> {
    private Context context;

    public KnowledgeAdapter(Context context, List<KnowLedgeDetail> list) {
        super(R.layout.item_knowledge_layout,list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, KnowLedgeDetail item) {
        Log.i("item",""+item);
        helper.setText(R.id.title_zs,item.getTITLE());
        helper.setText(R.id.title_content,item.getDIGEST());
        // COVER_PIC is loaded exactly as given, without the host prefix that other adapters add.
        // It is resized to 64x64 and center-cropped, and the transformed result is disk-cached.
        // zhaopian shows while loading and img_error on failure.
        Glide.with(context).load(item.getCOVER_PIC()).placeholder(R.mipmap.zhaopian).error(R.mipmap.img_error).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).override(64, 64).centerCrop().into((ImageView) helper.getView(R.id.knowledge_img));
    }
}
