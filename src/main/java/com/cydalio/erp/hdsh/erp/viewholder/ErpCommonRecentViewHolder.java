package com.cydalio.erp.hdsh.erp.viewholder;

import android.graphics.Color;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.ERPCommonUtil;
import com.cydalio.erp.hdsh.erp.ERPMessageCallback;
import com.cydalio.erp.hdsh.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 单聊会话行：头像、名称、最后一条消息、时间、未读数；置顶的行换底色
 */
public class ErpCommonRecentViewHolder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ERPMessage> {

    private static final int COLOR_STICKY_BG = 0xFFF3F3F3;

    public ErpCommonRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ERPMessage data, int position, boolean isScrolling) {
        RecentContact recent = (RecentContact) data.getMessage();
        int unreadCount = recent.getUnreadCount();
        holder.getConvertView().setBackgroundColor(ERPCommonUtil.isStickyTagSet(data) ? COLOR_STICKY_BG : Color.WHITE);
        holder.setImageResource(R.id.iv_icon_msg_type, getAvatarResId())
                .setText(R.id.tv_title, UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()))
                .setText(R.id.tv_content, getContent(data, recent))
                .setText(R.id.tv_time, recent.getTime() > 0 ? TimeUtil.getTimeShowString(recent.getTime(), true) : "")
                .setText(R.id.tv_unread_number, unreadCount > 99 ? "99+" : String.valueOf(unreadCount))
                .setVisible(R.id.tv_unread_number, unreadCount > 0)
                .setVisible(R.id.iv_red_dot, false);
    }

    protected int getAvatarResId() {
        return R.drawable.head_portrait_default;
    }

    /**
     * 最后一条消息的摘要：附件消息先问回调要摘要，没有则用消息内容
     */
    protected String getContent(ERPMessage data, RecentContact recent) {
        MsgAttachment attachment = recent.getAttachment();
        ERPMessageCallback callback = ((ERPMessageListAdapter) getAdapter()).getCallback();
        if (attachment != null && callback != null) {
            String digest = callback.getDigestOfAttachment(data, attachment);
            if (digest != null) {
                return digest;
            }
        }
        return recent.getContent() == null ? "" : recent.getContent();
    }
}
