package com.netease.nim.uikit.business.recent;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the NIM UI kit's TeamMemberAitHelper (not served by any registry): "@me" marks on team messages and their recent contact. */
public class TeamMemberAitHelper {

    private static final String KEY_AIT = "ait";

    /** A team text message that names "@<my account>" or "@所有人". */
    public static boolean isAitMessage(IMMessage message) {
        if (message == null || message.getSessionType() != SessionTypeEnum.Team || message.getContent() == null) {
            return false;
        }
        String me = NimUIKit.getAccount();
        return (me != null && message.getContent().contains("@" + me)) || message.getContent().contains("@所有人");
    }

    /** Marks the contact when any of the messages is an "@me" one. */
    public static void setRecentContactAited(RecentContact recent, Set<IMMessage> messages) {
        if (recent == null || messages == null || messages.isEmpty()) {
            return;
        }
        Map<String, Object> extension = recent.getExtension() == null ? new HashMap<>() : new HashMap<>(recent.getExtension());
        extension.put(KEY_AIT, true);
        recent.setExtension(extension);
    }

    public static boolean hasAitExtension(RecentContact recent) {
        return recent != null && recent.getExtension() != null && Boolean.TRUE.equals(recent.getExtension().get(KEY_AIT));
    }

    public static void clearRecentContactAited(RecentContact recent) {
        if (hasAitExtension(recent)) {
            Map<String, Object> extension = new HashMap<>(recent.getExtension());
            extension.remove(KEY_AIT);
            recent.setExtension(extension);
        }
    }
}
