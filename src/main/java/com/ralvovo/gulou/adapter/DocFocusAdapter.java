package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.bean.FocusEntity;
import com.ralvovo.gulou.loader.GlideImageLoader;

import java.util.List;

/**
 * 我关注的医生
 */
public class DocFocusAdapter extends BaseQuickAdapter<FocusEntity, BaseViewHolder> {
    private Context context;

    public DocFocusAdapter(Context context, List<FocusEntity> data) {
        super(R.layout.item_focus_user, data);
        this.context = context;
    }

    /**
     * The avatar URL is the server host (api_base_url) plus the relative imgUrl. An item without an imgUrl gets an
     * empty URL, so the loader shows its error image.
     */
    @Override
    protected void convert(BaseViewHolder helper, FocusEntity item) {
        helper.setText(R.id.name,item.getDoctorName());
        helper.setText(R.id.title,item.getDoctorRoleName());
        String imgUrl = item.getImgUrl() == null ? "" : JDHttpClient.getHost().concat(item.getImgUrl());
        GlideImageLoader.glideLoader(context, imgUrl, R.mipmap.netwrok_error_tips, R.mipmap.default_img, (ImageView) helper.getView(R.id.head_img), 0);
    }
}
