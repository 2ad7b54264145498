package com.cydalio.erp.hdsh.erp.activity.myinterface;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;

/**
 *  消息通讯分页面的回调接口
 */
public interface OnErpMessageFragmentEventListener {
    /**
     * 当前通讯Fragment内部未读消息数Changed
     */
    void onUnreadCountChanged(int count);

    /**
     * 登出事件
     */
    void onLogout();

    /**
     * customNotification的点击事件
     */
    void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean notificationObj);

    /**
     * 在状态栏中创建消息通知
     */
    void makeNotification(CustomNotificationResultDataContext.RowsBean bean);

    /**
     *  取消状态栏中的消息通知
     */
    void cancelNotification(CustomNotificationResultDataContext.RowsBean bean);
}
