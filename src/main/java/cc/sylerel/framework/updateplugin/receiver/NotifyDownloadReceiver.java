/*
 * Turns broadcasts with three actions into download notifications: a progress notification, a
 * tap-to-install completion notification, or removal of the progress notification on pause.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.export.CompReceiver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;

import java.io.File;

/**
 * 更新包下载的通知栏: 进度、完成 (点击安装)、暂停
 */
public class NotifyDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.hzp.demo.download".equals(action)) {
            // Missing extras default to 0, giving "0%" and notification id 0.
            NotificationUtils.sendNotification(intent.getStringExtra("title"), intent.getIntExtra("process", 0) + "%",
                    null, false, intent.getIntExtra("notifyId", 0));
        } else if ("com.hzp.demo.complete".equals(action)) {
            // The progress notification under preId is removed before the completion notification
            // is posted under notifyId.
            NotificationUtils.cancelNotification(intent.getIntExtra("preId", 0));
            int notifyId = intent.getIntExtra("notifyId", 0);
            // Only the target file is set, and that is the only value CompReceiver reads.
            DownloadEntity entity = new DownloadEntity();
            entity.setTargetApkFile((File) intent.getSerializableExtra("installFile"));
            Intent install = new Intent(context, CompReceiver.class);
            // The action differs for each notifyId, so the pending intents of different
            // completions are not merged into one.
            install.setAction(notifyId + "");
            install.putExtra("DownloadEntity", entity);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, install,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationUtils.sendNotification("下载完成", "点击安装", pendingIntent, true, notifyId);
        } else if ("com.hzp.demo.pause".equals(action)) {
            NotificationUtils.cancelNotification(intent.getIntExtra("notifyId", 0));
        }
    }
}
