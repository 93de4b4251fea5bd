/*
 * Binds notification history to item_notification rows, setting a selection checkbox, an unread
 * dot, the content and a formatted push time. The checkbox is shown only in selection mode
 * (isShowed). The dot depends on isShowed and readstatus together.
 */
package com.ralvovo.gulou.adapter;

import cn.jiadao.corelibs.utils.TimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.Notificationhistory;

import java.util.List;

public class NotificationListAdapter extends BaseQuickAdapter<Notificationhistory, BaseViewHolder>
{
    public NotificationListAdapter(List<Notificationhistory> data) {
        super(R.layout.item_notification, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Notificationhistory item)
    {

        // Selection mode shows the checkbox and hides the dot, but the readstatus check below runs
        // afterwards and decides the dot in the end.
        if (item.isShowed())
        {
            helper.setVisible(R.id.cb_sel, true);
            helper.setVisible(R.id.un_read_red, false);
        } else
        {
            helper.setVisible(R.id.cb_sel, false);
            helper.setVisible(R.id.un_read_red, true);
        }
        // Only readstatus "1" hides the dot. Any other value, null included, shows it even in
        // selection mode. For example, isShowed true with readstatus "0" shows both the checkbox
        // and the dot.
        if("1".equals(item.getReadstatus()))
        {
            helper.setVisible(R.id.un_read_red, false);
        }
        else
        {
            helper.setVisible(R.id.un_read_red, true);
            helper.setChecked(R.id.un_read_red,true);
        }

        if(item.isChecked())
        {
            helper.setChecked(R.id.cb_sel, true);
        }else
        {
            helper.setChecked(R.id.cb_sel, false);
        }
        helper.setText(R.id.tv_notification_content, item.getContent());
        // pushtime must hold a decimal number, otherwise Long.valueOf throws
        // NumberFormatException.
        helper.setText(R.id.tv_notification_time, TimeUtils.getTime(Long.valueOf(item.getPushtime()), TimeUtils.DEFAULT_DATE_FORMAT));
    }
}
