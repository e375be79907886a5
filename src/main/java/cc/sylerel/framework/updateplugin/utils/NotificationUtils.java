/*
 * Posts and cancels download notifications on one low-importance channel. Reusing a notification
 * id with sendNotification replaces the earlier notification in place, which is how progress
 * updates.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import cc.sylerel.framework.utils.x;

/**
 * 下载通知
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "dkm_download";

    private static NotificationManager manager() {
        return (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelNotification(int id) {
        manager().cancel(id);
    }

    /**
     * 发送通知
     *
     * @param autoCancel true: 点击后消失 (完成通知); false: 常驻 (进度通知)
     */
    public static void sendNotification(String title, String text, PendingIntent intent, boolean autoCancel, int id) {
        NotificationManager manager = manager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every send on Android O and later. Registering an existing
            // channel id again does not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(x.app(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(x.app());
        }
        // Completion notifications get the done icon, can be dismissed, and clear on tap. Progress
        // notifications are ongoing and cannot be swiped away.
        builder.setSmallIcon(autoCancel ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(autoCancel)
                .setOngoing(!autoCancel);
        manager.notify(id, builder.build());
    }
}
