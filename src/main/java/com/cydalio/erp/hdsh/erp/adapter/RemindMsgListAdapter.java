/*
 * Binds reminder notification rows, each a CustomNotificationResultDataContext.RowsBean. convert
 * reads the row's group code once and passes it to two lookups that pick the type icon and the
 * title label, while the row's own title supplies the body text, its creation time string fills
 * the time view and its read flag drives the unread dot.
 */
package com.cydalio.erp.hdsh.erp.adapter;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.hdsh.R;

import java.util.List;

public class RemindMsgListAdapter extends BaseQuickAdapter<CustomNotificationResultDataContext.RowsBean, BaseViewHolder> {
    public RemindMsgListAdapter(int layoutResId, @Nullable List<CustomNotificationResultDataContext.RowsBean> data) {
        super(layoutResId, data);
    }

    public RemindMsgListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CustomNotificationResultDataContext.RowsBean bean) {
        if (null != bean) {
            // Read once so both lookups see the same code; for example group 301 gives the warn
            // icon with the warning title, and group 7 falls through to the information icon and
            // the generic label.
            final int msgGroup = bean.getGroup();
            // The red dot shows only while the row is unread.
            helper.
                    setVisible(R.id.iv_red_dot, !bean.isIs_read()).
                    setBackgroundResource(R.id.iv_icon_msg_type, getMsgIconResIdByGroup(msgGroup)).
                    setText(R.id.tv_title, getMsgDescByGroup(msgGroup)).
                    setText(R.id.tv_content, Html.fromHtml(bean.getTitle())).
                    setText(R.id.tv_time, bean.getCreatetime());
        }
    }

    /**
     * Codes 201, 301 and 401 have their own labels; any other group shows the generic notification
     * label. Keep these codes in step with getMsgIconResIdByGroup.
     */
    private String getMsgDescByGroup(int group) {
        String msgDesc;
        switch (group) {
            case 201:
                msgDesc = "风控通知";
                break;
            case 301:
                msgDesc = "预警提醒";
                break;
            case 401:
                msgDesc = "控制提醒";
                break;
            default:
                msgDesc = "消息通知";
                break;
        }
        return msgDesc;
    }

    /**
     * Uses the same codes as getMsgDescByGroup so the icon and title always agree. Unknown codes
     * get the generic information icon.
     */
    private int getMsgIconResIdByGroup(int group) {
        int resId;
        switch (group) {
            case 201:
                resId = R.drawable.fk;
                break;
            case 301:
                resId = R.drawable.warn;
                break;
            case 401:
                resId = R.drawable.control;
                break;
            default:
                resId = R.drawable.information;
                break;
        }
        return resId;
    }
}
