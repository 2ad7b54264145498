package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.StandInFuture;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the NIM IM SDK's MsgService (not served by any registry): the in-memory messages and recent contacts. */
public class MsgService {

    /** Newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new StandInFuture<>(() -> {
            List<RecentContact> list = new ArrayList<>(NimStandIn.RECENTS);
            Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            return list;
        });
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage message : NimStandIn.MESSAGES) {
            if (uuids.contains(message.getUuid())) {
                result.add(message);
            }
        }
        return result;
    }

    /** Up to limit messages of the anchor's session before it, newest first: the one query made here (QUERY_OLD, not asc). */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return new StandInFuture<>(() -> {
            List<IMMessage> found = new ArrayList<>();
            for (IMMessage m : NimStandIn.MESSAGES) {
                if (m != anchor && NimStandIn.inSession(m, anchor.getSessionId(), anchor.getSessionType())
                        && m.getTime() <= anchor.getTime()) {
                    found.add(m);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            return new ArrayList<>(found.subList(0, Math.max(0, Math.min(limit, found.size()))));
        });
    }

    public void deleteRecentContact(RecentContact recent) {
        if (NimStandIn.RECENTS.remove(NimStandIn.findRecent(recent.getContactId(), recent.getSessionType()))) {
            NimStandIn.dispatch("recentContactDeleted", recent);
        }
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        Iterator<IMMessage> it = NimStandIn.MESSAGES.iterator();
        while (it.hasNext()) {
            IMMessage m = it.next();
            if (NimStandIn.inSession(m, account, sessionType)) {
                it.remove();
            }
        }
    }

    /** Stores the contact's tag / status changes (replacing the stored contact of that session). */
    public void updateRecent(RecentContact recent) {
        RecentContact stored = NimStandIn.findRecent(recent.getContactId(), recent.getSessionType());
        if (stored != recent) {
            NimStandIn.RECENTS.remove(stored);
            NimStandIn.RECENTS.add(recent);
        }
    }

    /** There is no roaming server here: the session is gone from the local list, which is all a device sees. */
    public InvocationFuture<Void> deleteRoamingRecentContact(String contactId, SessionTypeEnum sessionType) {
        return new StandInFuture<>(() -> {
            if (NimStandIn.findRecent(contactId, sessionType) == null) {
                throw new StandInFuture.Failure(404);
            }
            return null;
        });
    }

    /** The session's messages are read: unread count 0, recent-contact observers told. */
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        for (IMMessage m : NimStandIn.MESSAGES) {
            if (NimStandIn.inSession(m, account, sessionType) && m.getStatus() == MsgStatusEnum.unread) {
                m.setStatus(MsgStatusEnum.read);
            }
        }
        RecentContact recent = NimStandIn.findRecent(account, sessionType);
        if (recent != null && recent.getUnreadCount() > 0) {
            recent.clearUnreadCount();
            NimStandIn.dispatch("recentContact", new ArrayList<>(Collections.singletonList(recent)));
        }
    }

    /** The session shown on screen (null = none): its messages arrive read and without a notice. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimStandIn.chattingId = account;
        NimStandIn.chattingType = sessionType;
    }
}
