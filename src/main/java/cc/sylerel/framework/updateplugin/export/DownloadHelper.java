/*
 * Entry point for downloads: it queues work on the update thread pool, runs each file through
 * NetworkManager with retries, and relays progress, success, error and failure to
 * DownloadSubjectImpl on the main thread. startDownload builds the target and partial file names
 * from the directory and file name, and records the target path in extendsParams. It then either
 * reports an already existing target at once or starts download on a pool thread. download posts
 * onPrepare first and then loops over NetworkManager.downloadFile. Progress and completion can
 * also go to the notification bar. Batch plugin updates and their completion callback are handed
 * to PluginUpdateUIManager.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.impl.DownloadSubjectImpl;
import cc.sylerel.framework.updateplugin.inter.IDownloadCallback;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 下载的对外入口
 */
public class DownloadHelper {

    /** 失败后的下载次数 */
    private static final int DOWNLOAD_COUNT = 10;

    /** 失败后等待多久再试 (毫秒) */
    private static final long RETRY_DELAY = 300;

    /**
     * Every callback is posted through this one main-looper handler, so observers see events in
     * the order the download thread produced them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** 一批插件依次下载, 带进度界面 (强制更新时在 MyActivity 中) */
    public static void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans, boolean displayInterface) {
        PluginUpdateUIManager.INST().startDownload(pluginUpdateBeans, displayInterface);
    }

    public static void setPluginDownloadCallback(IPluginDownloadCallback pluginDownloadCallback) {
        PluginUpdateUIManager.INST().setPluginDownloadCallback(pluginDownloadCallback);
    }

    public static void registerObserver(IDownloadObserver observer) {
        DownloadSubjectImpl.getInstance().registerObserver(observer);
    }

    public static void removeObserver(IDownloadObserver observer) {
        DownloadSubjectImpl.getInstance().removeObserver(observer);
    }

    /**
     * 下载单个插件 (类型 {@link DownloadEntity#DOWNLOAD_APK_TYPE_PLUGIN})
     *
     * @param key 保存的文件名
     * @param isShowNotification "1" 时显示通知
     * @param content 通知标题
     */
    public static void startDownload(String url, String key, TreeMap<String, String> extendsParams,
            String isShowNotification, String content) {
        // The key serves as file name, id and tag. A size of 0 means unknown, so the server's
        // reported length decides the total.
        startDownload(url, "1".equals(isShowNotification), DownloadEntity.TYPE_ALL, 0, content, "",
                DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN, ToolsUtils.getDownloadBaseDir("downloadPluginDirs"),
                extendsParams, key, key);
    }

    /**
     * 下载一个文件到 dir, 从断点文件续传, 失败时重试; 把保存路径以 "apkPath" 放入 extendsParams;
     * 经 {@link DownloadSubjectImpl} 在主线程上回调. 文件已下载过时只回调 onSuccessed.
     *
     * @param downloadType 网络类型 {@link DownloadEntity#TYPE_ALL} 等
     * @param fileSize 文件大小, 不知道时为 0
     * @param title 通知标题, 空时用文件名
     * @param extra 未用
     * @param apkType {@link DownloadEntity#DOWNLOAD_APK_TYPE_NORMAL} 等
     * @param apkName 保存的文件名, 空时用地址中的文件名
     */
    public static void startDownload(final String url, boolean isShowNotification, int downloadType, int fileSize,
            String title, String extra, final int apkType, File dir, final TreeMap<String, String> extendsParams,
            String apkName, String tag) {
        // An empty name takes the URL's last path segment. A given name without ".apk" gets it
        // appended, so "skin" becomes "skin.apk".
        if (TextUtils.isEmpty(apkName)) {
            apkName = ToolsUtils.getApkName(url);
        } else if (!apkName.endsWith(".apk")) {
            apkName = apkName + ".apk";
        }
        final File targetApkFile = new File(dir, apkName);
        // The caller's map is changed in place before any callback, so the path is already present
        // even for a file that was downloaded earlier.
        extendsParams.put("apkPath", targetApkFile.getAbsolutePath());

        NotificationEntity notificationEntity = new NotificationEntity();
        // Both ids come from the URL's hash, so a second download of the same URL reuses the same
        // progress notification.
        notificationEntity.setDownloadId(url.hashCode());
        notificationEntity.setCompDownloadId(url.hashCode() + 1);
        notificationEntity.setTitle(TextUtils.isEmpty(title) ? apkName : title);
        notificationEntity.setDownloadFile(targetApkFile);

        final DownloadEntity entity = new DownloadEntity();
        entity.setId(tag);
        entity.setTag(tag);
        entity.setApkUrl(url);
        entity.setShowNotification(isShowNotification);
        entity.setDownloadType(downloadType);
        entity.setTargetApkFile(targetApkFile);
        // Partial data goes to the file name plus ".tmp" in the same directory, and NetworkManager
        // resumes from that file.
        entity.setBreakPointFile(new File(dir, apkName + ".tmp"));
        entity.setFileSize(fileSize);
        entity.setDownloadCount(DOWNLOAD_COUNT);
        entity.setDownloadApkType(apkType);
        entity.setExtendsParams(extendsParams);
        entity.setApkName(apkName);
        entity.setNitificationEntity(notificationEntity);

        // Only the existence of the final file decides this case. A leftover .tmp file by itself
        // leads to a resumed download instead.
        if (targetApkFile.exists()) { // 之前已下载完成
            // The callback is posted rather than called directly, so onSuccessed arrives on the
            // main thread like the other callbacks.
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subject().onSuccessed(url, apkType, extendsParams, targetApkFile);
                }
            });
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(entity);
            }
        });
    }

    private static IDownloadCallback subject() {
        return DownloadSubjectImpl.getInstance();
    }

    /** 在下载线程上: 下载, 失败时等待后重试, 直到次数用尽 */
    private static void download(final DownloadEntity entity) {
        // One-element arrays let the listener, which NetworkManager calls synchronously on this
        // same thread, pass the fail flag and the remaining tries back to the loop.
        final NotificationEntity notificationEntity = entity.getNitificationEntity();
        final boolean[] failed = new boolean[1];
        final int[] left = {DOWNLOAD_COUNT};
        NetworkManager manager = new NetworkManager(entity.getApkUrl(), entity.getTargetApkFile(), entity.getFileSize());
        manager.setTempFile(entity.getBreakPointFile());
        manager.setOnDownloadListener(new NetworkCallbackAdapter() {
            @Override
            public void onDownloadListener(final int totalBytes, final int currentBytes) {
                // Notification text is computed here: 4,500 of 9,000 bytes shows "50%".
                if (entity.isShowNotification() && totalBytes > 0) {
                    NotificationUtils.sendNotification(notificationEntity.getTitle(), (int) (currentBytes * 100f / totalBytes) + "%",
                            null, false, notificationEntity.getDownloadId());
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The entity's size is updated to the server-reported total before
                        // observers see the progress.
                        entity.setFileSize(totalBytes);
                        subject().onDownloadListener(entity, totalBytes, currentBytes);
                    }
                });
            }

            @Override
            public void onSuccess(final File saveFile) {
                if (entity.isShowNotification()) {
                    NotificationUtils.cancelNotification(notificationEntity.getDownloadId());
                    // Only normal packages get a tap-to-install completion notification. Plugins
                    // just have their progress notification removed.
                    if (entity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL) { // 点击安装
                        Intent intent = new Intent(x.app(), CompReceiver.class);
                        // Setting the action to the completion id keeps the pending intents of
                        // different downloads apart.
                        intent.setAction(notificationEntity.getCompDownloadId() + "");
                        intent.putExtra("DownloadEntity", entity);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(x.app(), notificationEntity.getCompDownloadId(),
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationUtils.sendNotification("下载完成", notificationEntity.getTitle(), pendingIntent, true,
                                notificationEntity.getCompDownloadId());
                    }
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The entity is marked complete on the main thread just before observers
                        // are told.
                        entity.setComplete(true);
                        subject().onSuccess(entity, saveFile);
                    }
                });
            }

            @Override
            public void onError() {
                // A bad response code is not counted as a failure, so it is never retried.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subject().onError(entity);
                    }
                });
            }

            @Override
            public void onFail(final Throwable e) {
                failed[0] = true;
                // The remaining tries are captured per failure, so each posted onFail carries its
                // own count: 9 after the first failure and 0 after the tenth.
                final int count = --left[0];
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        entity.setDownloadCount(count); // 观察者据此判断是否还会重试
                        subject().onFail(entity, e);
                    }
                });
            }
        });

        // Posted before the first attempt, so onPrepare comes ahead of every progress event on the
        // main queue.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                subject().onPrepare(entity);
            }
        });
        while (true) {
            failed[0] = false;
            manager.downloadFile();
            // The loop ends on success, pause or a bad response, or when the tries run out. With
            // 10 tries, downloadFile runs at most 10 times.
            if (!failed[0] || left[0] <= 0) {
                break;
            }
            try {
                // Waits 300 ms between tries. An interrupt ends the retries without any further
                // callback.
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
