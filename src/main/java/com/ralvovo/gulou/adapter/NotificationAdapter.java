/*
 * Binds notification groups to item_notification_group rows: content, title, an icon chosen by
 * type, and the push time formatted with TimeUtils' default pattern.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.jiadao.corelibs.utils.TimeUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.NotificationType;

import java.util.List;

public class NotificationAdapter extends BaseQuickAdapter<NotificationType, BaseViewHolder>
{
    private Context context;
    public NotificationAdapter(Context context,List<NotificationType> data) {
        super(R.layout.item_notification_group, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationType item)
    {
        helper.setText(R.id.tv_notification_content, item.getContent());
        helper.setText(R.id.tv_notification_title, item.getTitle());
        int img;
        // Type 0 shows xi, 21 shows lun, 22 shows zi, and any other value, such as 5, falls to
        // zhen. Glide then loads that resource id into title_img.
        switch (item.getType())
        {
            case 0:
                img= R.mipmap.xi;
                break;
            case 21:
                img= R.mipmap.lun;
                break;
            case 22:
                img= R.mipmap.zi;
                break;
            default:
                img= R.mipmap.zhen;
                break;
        }
        Glide.with(context).load(img).into((ImageView)helper.getView(R.id.title_img));
        helper.setText(R.id.tv_notification_time, TimeUtils.getTime(item.getPushTime(), TimeUtils.DEFAULT_DATE_FORMAT));
    }
}
