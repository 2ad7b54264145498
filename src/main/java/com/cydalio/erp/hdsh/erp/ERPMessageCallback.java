/*
 * Events the message list reports to its host: unread count changes, item taps and the end of
 * loading. Two hooks may return a custom digest, or null to keep the message's own text.
 */
package com.cydalio.erp.hdsh.erp;

import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 消息列表的事件回调
 */
public interface ERPMessageCallback {

    /**
     * 未读数变化
     */
    void onUnreadCountChange(int unreadCount);

    void onItemClick(ERPMessage erpMessage);

    /**
     * 附件消息的摘要，返回 null 时列表使用消息自带的内容
     */
    String getDigestOfAttachment(ERPMessage erpMessage, MsgAttachment attachment);

    /**
     * 提示消息的摘要，返回 null 时列表使用消息自带的内容
     */
    String getDigestOfTipMsg(ERPMessage erpMessage);

    /**
     * 最近会话加载完毕
     */
    void onERPMessagesLoaded();
}
