/*
 * Helpers for the message list: parsing server time strings into dates, and reading or changing a
 * sticky flag kept in the lowest bit (value 1) of a tag. For items that wrap an SDK RecentContact,
 * the flag is read from the contact's tag. Add and remove write both the contact's tag and the
 * item's own tag, so the two stay in step.
 */
package com.cydalio.erp.hdsh.erp;

import android.text.TextUtils;

import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息列表公用方法：时间解析、置顶标记（最近会话 tag 的第 1 位）
 */
public class ERPCommonUtil {

    private static final String TAG = "ERPCommonUtil";

    private static final long RECENT_TAG_STICKY = 1;

    /**
     * 解析服务器时间 "yyyy-MM-dd HH:mm:ss"（也接受 "yyyy-MM-ddTHH:mm:ss"），解析失败返回当前时间，从不返回 null
     */
    public static Date getDateFromFormatString(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            // Parsing with a ParsePosition returns null on failure instead of throwing; replacing
            // 'T' lets ISO-style strings parse with the same pattern.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .parse(dateString.trim().replace('T', ' '), new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        LogUtil.e(TAG, "getDateFromFormatString: unparseable date--> " + dateString);
        return new Date();
    }

    public static boolean isStickyTagSet(ERPMessage erpMessage) {
        Object message = erpMessage.getMessage();
        if (message instanceof RecentContact) {
            return (((RecentContact) message).getTag() & RECENT_TAG_STICKY) == RECENT_TAG_STICKY;
        }
        return (erpMessage.getTag() & RECENT_TAG_STICKY) == RECENT_TAG_STICKY;
    }

    /**
     * 同时标记会话（由 SDK 保存）和列表项（列表排序使用）
     */
    public static void addStickyTag(ERPMessage erpMessage) {
        Object message = erpMessage.getMessage();
        if (message instanceof RecentContact) {
            RecentContact recent = (RecentContact) message;
            // Example: tag 6 becomes 7 here, and removing the flag turns 7 back into 6; other bits
            // are untouched.
            recent.setTag(recent.getTag() | RECENT_TAG_STICKY);
        }
        erpMessage.setTag(erpMessage.getTag() | RECENT_TAG_STICKY);
    }

    public static void removeStickTag(ERPMessage erpMessage) {
        Object message = erpMessage.getMessage();
        if (message instanceof RecentContact) {
            RecentContact recent = (RecentContact) message;
            recent.setTag(recent.getTag() & ~RECENT_TAG_STICKY);
        }
        erpMessage.setTag(erpMessage.getTag() & ~RECENT_TAG_STICKY);
    }
}
