/*
 * Posts and cancels status-bar notifications that open a given activity when tapped. From Android
 * O on, sound and vibration are fixed per channel. activateNotification therefore picks one of
 * four channel ids from the ring and vibrate flags and creates that channel. It then builds the
 * notification with matching defaults and priority for older versions. The notification id also
 * serves as the PendingIntent request code, so each id keeps its own tap target.
 */
package com.cydalio.cucc.httprequestlib.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * 状态栏通知：点击打开指定页面。铃声/振动在 Android O 以上由通道决定，所以每种组合各用一个通道
 */
public class NotificationHelper {

    private static final String CHANNEL_ID_PREFIX = "erp_message_";
    private static final String CHANNEL_NAME = "消息通知";

    private final Context mContext;
    private final NotificationManagerCompat mManager;

    public NotificationHelper(Context context) {
        mContext = context.getApplicationContext();
        mManager = NotificationManagerCompat.from(mContext);
    }

    /**
     * @param autoCancel 点击后是否自动消失
     * @param id         通知 id，相同 id 互相覆盖，cancelNotification 用它撤销
     * @param target     点击通知打开的页面
     */
    public void activateNotification(boolean autoCancel, int id, String title, String content, int icon,
                                     boolean ring, boolean vibrate, Class<?> target) {
        // Example: ring true and vibrate false give erp_message_ring; ring false and vibrate true
        // give erp_message_silent_vibrate.
        String channelId = CHANNEL_ID_PREFIX + (ring ? "ring" : "silent") + (vibrate ? "_vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME,
                    ring ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            if (!ring) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            // Creating a channel that already exists does not change its sound or vibration, which
            // is why each combination has its own id.
            mManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(mContext, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the pending intent kept for this id; FLAG_IMMUTABLE stops
        // other apps from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // These defaults and the priority below take effect only below Android O; from O on, the
        // channel decides.
        int defaults = NotificationCompat.DEFAULT_LIGHTS;
        if (ring) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setPriority(ring ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(autoCancel)
                .setContentIntent(pendingIntent);
        mManager.notify(id, builder.build());
    }

    public void cancelNotification(int id) {
        mManager.cancel(id);
    }
}
