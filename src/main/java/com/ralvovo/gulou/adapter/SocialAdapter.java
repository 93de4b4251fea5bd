/*
 * Binds forum post summaries to head_view_social_item rows, one SocialEntity per row. Text fields
 * go straight into their views, and the avatar loads through GlideImageLoader with default_img as
 * its placeholder and error image. Only the first label is shown. Up to three post images fill
 * three fixed slots, matched by their index in the URL array, and slots without a URL stay hidden.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.SocialEntity;
import com.ralvovo.gulou.loader.GlideImageLoader;

import java.util.List;

public class SocialAdapter  extends BaseQuickAdapter<SocialEntity, BaseViewHolder>
{
    private Context context;

    public SocialAdapter(Context context,List<SocialEntity> list) {
        super(R.layout.head_view_social_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SocialEntity item)
    {
        Log.i("item", item + "");
        GlideImageLoader.glideLoader(context,item.getHeadPhoto(), R.mipmap.default_img,R.mipmap.default_img,(ImageView)helper.getView(R.id.imageView_qz),0);

        helper.setText(R.id.title_qz,item.getTitle());
        helper.setText(R.id.nickname_qz,item.getNickName());
        helper.setText(R.id.time_qz,item.getCreateTime());
        helper.setText(R.id.content_qz, item.getBrief());
        helper.setText(R.id.tv_view_count, item.getViewCount());
        helper.setText(R.id.tv_reply_count, item.getReplayCount());
        // The like count goes through String.valueOf before it is set as text.
        helper.setText(R.id.tv_like_count, String.valueOf(item.getLikeCount()));
        // A null or empty label array hides tv_label. For example, labels "a" and "b" show only
        // "a".
        if (item.getLabelNames() != null && item.getLabelNames().length > 0) {
            helper.setText(R.id.tv_label, item.getLabelNames()[0]);
            helper.setVisible(R.id.tv_label, true);

        } else {
            helper.setVisible(R.id.tv_label, false);
        }

        // All three image views start hidden, so a recycled row keeps none of its last post's
        // images; the URLs below show theirs again.
        helper.setVisible(R.id.img_social_1, false);
        helper.setVisible(R.id.img_social_2, false);
        helper.setVisible(R.id.img_social_3, false);
        // A null URL array leaves all three slots hidden by the reset above.
        if (item.getImgUrls() != null)
        {

            // The array index picks the slot: index 0 fills img_social_1, and so on. Indexes 3 and
            // above match no case, so four URLs still show three images.
            for (int i=0;i<item.getImgUrls().length;i++)
            {
                // A null or empty entry leaves its slot hidden, so "u1", "", "u3" shows slots 1
                // and 3 with slot 2 hidden.
                if (!TextUtils.isEmpty(item.getImgUrls()[i]))
                {
                    switch (i) {
                        case 0:
                            helper.setVisible(R.id.img_social_1, true);
                            // Images are center-cropped, with zhaopian shown while loading and if
                            // loading fails.
                            Glide.with(context).load(item.getImgUrls()[i])
                                    .centerCrop()
                                    .placeholder(R.mipmap.zhaopian)
                                    .error(R.mipmap.zhaopian)
                                    .into((ImageView) helper.getView(R.id.img_social_1));
                            break;
                        case 1:
                            helper.setVisible(R.id.img_social_2, true);
                            Glide.with(context).load(item.getImgUrls()[i])
                                    .centerCrop()
                                    .placeholder(R.mipmap.zhaopian)
                                    .error(R.mipmap.zhaopian)
                                    .into((ImageView) helper.getView(R.id.img_social_2));
                            break;
                        case 2:
                            helper.setVisible(R.id.img_social_3, true);
                            Glide.with(context).load(item.getImgUrls()[i])
                                    .centerCrop()
                                    .placeholder(R.mipmap.zhaopian)
                                    .error(R.mipmap.zhaopian)
                                    .into((ImageView) helper.getView(R.id.img_social_3));
                            break;
                    }
                }else
                {
                    switch (i) {
                        case 0:
                            helper.setVisible(R.id.img_social_1, false);
                            break;
                        case 1:
                            helper.setVisible(R.id.img_social_2, false);
                            break;
                        case 2:
                            helper.setVisible(R.id.img_social_3, false);
                            break;
                    }
                }
            }
        }
    }
}
