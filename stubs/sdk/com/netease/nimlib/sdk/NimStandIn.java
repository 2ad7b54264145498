package com.netease.nimlib.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the NIM IM SDK stand-in (the vendor SDK is not served by any registry): the signed-in
 * account, the online status, in-memory messages, recent contacts and teams, and observer lists
 * dispatched on the main looper. The static calls at the bottom are what a run or a test makes to
 * play what the IM server would send: a message, a custom notification, a status change.
 */
public final class NimStandIn {

    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String CHANNEL_ID = "nim_message";

    public static final List<IMMessage> MESSAGES = new ArrayList<>();
    public static final List<RecentContact> RECENTS = new ArrayList<>();
    public static final List<Team> TEAMS = new ArrayList<>();
    public static final List<OnlineClient> OTHER_CLIENTS = new ArrayList<>();
    private static final Map<String, List<Observer<?>>> OBSERVERS = new HashMap<>();

    public static Context context;
    public static LoginInfo loginInfo;
    public static StatusCode status = StatusCode.UNLOGIN;
    public static int kickedClientType;
    public static boolean notificationEnabled = true;
    public static StatusBarNotificationConfig statusBarConfig;
    /** Session whose chat screen is open: its messages arrive read and without a notice. */
    public static String chattingId;
    public static SessionTypeEnum chattingType;

    private NimStandIn() {
    }

    public static String account() {
        return loginInfo == null ? null : loginInfo.getAccount();
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void observe(String event, Observer<?> observer, boolean register) {
        synchronized (OBSERVERS) {
            List<Observer<?>> list = OBSERVERS.get(event);
            if (list == null) {
                list = new ArrayList<>();
                OBSERVERS.put(event, list);
            }
            list.remove(observer);
            if (register) {
                list.add(observer);
            }
        }
    }

    /** Posts the event to every observer of it that is still registered when the post runs. */
    @SuppressWarnings("unchecked")
    public static void dispatch(String event, Object payload) {
        List<Observer<?>> snapshot;
        synchronized (OBSERVERS) {
            List<Observer<?>> list = OBSERVERS.get(event);
            snapshot = list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
        for (Observer<?> observer : snapshot) {
            runOnMain(() -> {
                synchronized (OBSERVERS) {
                    List<Observer<?>> now = OBSERVERS.get(event);
                    if (now == null || !now.contains(observer)) {
                        return;
                    }
                }
                ((Observer<Object>) observer).onEvent(payload);
            });
        }
    }

    /** This account's status changes (e.g. PWD_ERROR, NET_BROKEN, LOGINED); one without auto-login drops the login. */
    public static void setStatus(StatusCode code) {
        status = code;
        if (code.wontAutoLogin()) {
            loginInfo = null;
        }
        dispatch("onlineStatus", code);
    }

    /** Stores the message and makes it the last one of its session's recent contact. */
    public static RecentContact addMessage(IMMessage message, boolean unread) {
        MESSAGES.add(message);
        RecentContact recent = findRecent(message.getSessionId(), message.getSessionType());
        if (recent == null) {
            recent = new RecentContact(message.getSessionId(), message.getSessionType());
            RECENTS.add(recent);
        }
        recent.onMessage(message, unread);
        return recent;
    }

    /** Whether the message belongs to the session with this id and type. */
    public static boolean inSession(IMMessage message, String sessionId, SessionTypeEnum type) {
        return message.getSessionId().equals(sessionId) && message.getSessionType() == type;
    }

    public static RecentContact findRecent(String contactId, SessionTypeEnum type) {
        for (RecentContact recent : RECENTS) {
            if (recent.getContactId().equals(contactId) && recent.getSessionType() == type) {
                return recent;
            }
        }
        return null;
    }

    public static Team findTeam(String tid) {
        for (Team team : TEAMS) {
            if (team.getId().equals(tid)) {
                return team;
            }
        }
        return null;
    }

    // ---------------- calls a run or a test makes ----------------

    /**
     * A text message arrives: stored, its recent contact updated (unread + 1 unless its chat is
     * open), the message and recent-contact observers told, and a status-bar notice posted when
     * notices are on and a config with an entrance activity is set.
     */
    public static IMMessage receiveMessage(String sessionId, SessionTypeEnum type, String fromAccount, String text) {
        IMMessage message = new IMMessage(sessionId, type, fromAccount, text, System.currentTimeMillis());
        boolean chatting = sessionId.equals(chattingId) && type == chattingType;
        message.setStatus(chatting ? MsgStatusEnum.read : MsgStatusEnum.unread);
        RecentContact recent = addMessage(message, !chatting);
        dispatch("receiveMessage", new ArrayList<>(Collections.singletonList(message)));
        dispatch("recentContact", new ArrayList<>(Collections.singletonList(recent)));
        if (!chatting) {
            postNotice(message);
        }
        return message;
    }

    /** A custom notification (application JSON content) arrives from the given account. */
    public static CustomNotification receiveCustomNotification(String fromAccount, String content) {
        CustomNotification notification = new CustomNotification(fromAccount, SessionTypeEnum.P2P, content, null);
        dispatch("customNotification", notification);
        return notification;
    }

    /** Another client of the given type (16 web, 4 PC, 32 server, 64 Mac, else mobile) signs this one out. */
    public static void kickOut(int clientType) {
        kickedClientType = clientType;
        setStatus(StatusCode.KICKOUT);
    }

    /** Forgets everything (between tests in one JVM). */
    public static void reset() {
        MESSAGES.clear();
        RECENTS.clear();
        TEAMS.clear();
        OTHER_CLIENTS.clear();
        synchronized (OBSERVERS) {
            OBSERVERS.clear();
        }
        loginInfo = null;
        status = StatusCode.UNLOGIN;
        kickedClientType = 0;
        notificationEnabled = true;
        statusBarConfig = null;
        chattingId = null;
        chattingType = null;
    }

    private static void postNotice(IMMessage message) {
        StatusBarNotificationConfig config = statusBarConfig;
        if (!notificationEnabled || config == null || config.notificationEntrance == null || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O the channel, not the notice, rings and vibrates, and a channel's settings are
        // fixed once made: one channel per ring/vibrate choice.
        String channelId = CHANNEL_ID + (config.ring ? "_ring" : "") + (config.vibrate ? "_vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT);
            if (!config.ring) {
                channel.setSound(null, null);
            }
            channel.enableVibration(config.vibrate);
            manager.createNotificationChannel(channel);
        }
        ArrayList<IMMessage> messages = new ArrayList<>(Collections.singletonList(message));
        Intent intent = new Intent(context, config.notificationEntrance)
                .putExtra(EXTRA_NOTIFY_CONTENT, messages)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = (message.getSessionType().getValue() + "_" + message.getSessionId()).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Team team = message.getSessionType() == SessionTypeEnum.Team ? findTeam(message.getSessionId()) : null;
        int icon = config.notificationSmallIconId != 0 ? config.notificationSmallIconId : context.getApplicationInfo().icon;
        int defaults = (config.ring ? NotificationCompat.DEFAULT_SOUND : 0) | (config.vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(team != null ? team.getName() : message.getFromAccount())
                .setContentText(message.getContent())
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
