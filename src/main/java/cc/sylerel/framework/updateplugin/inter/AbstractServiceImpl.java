/*
 * Base class for download services that shares one notification pipeline among all subclasses. A
 * static initializer, run once when the class is first loaded, starts a background handler thread.
 * On API 16 and above it also registers one receiver for the three notification actions.
 * Subclasses post progress, completion or pause events through sendNotifyBroadcast, and the
 * handler turns each into a package-restricted broadcast off the caller's thread. onDestroy
 * unregisters that shared receiver.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.receiver.NotifyDownloadReceiver;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.Serializable;

public abstract class AbstractServiceImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 处理广播发送的线程; */
    private static HandlerThread sNotifyHandlerThread;

    /** 发送广播的处理者; */
    private static NotifyHandler sNotifyHandler;

    /** 通知栏监听者 */
    public static NotifyDownloadReceiver receiver = null;

    static {
        // The thread and handler are static, so every service instance queues into the same
        // thread, and broadcasts leave in the order they were posted.
        sNotifyHandlerThread = new HandlerThread("updateNotifyHandlerThread");
        sNotifyHandlerThread.start();
        sNotifyHandler = new NotifyHandler(sNotifyHandlerThread.getLooper());
        // Android版本低于API 16时不注册通知栏广播接收者;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AKLogUtil.e("AkSDK_Update", "当前手机版本号少于4.1.2; 不显示通知栏进度条;");
        } else {
            receiver = new NotifyDownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hzp.demo.download");
            filter.addAction("com.hzp.demo.pause");
            filter.addAction("com.hzp.demo.complete");
            // RECEIVER_NOT_EXPORTED, available from API 33, limits the receiver to broadcasts from
            // this app; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                x.app().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                x.app().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * 开始下载;
     */
    public abstract void startDownload();

    /**
     * 暂停下载;
     */
    public abstract void pauseDownload();

    /**
     * 下载
     */
    public abstract void downloadFile();

    /**
     * 重新启动下载;
     */
    public abstract void restartDownload();

    /**
     * 检查目标文件;
     */
    public abstract boolean checkTargetFile();

    /**
     * 得到状态;
     */
    public abstract int getState();

    /**
     * The receiver is static and registered only once at class load, so after one call here no
     * instance has a receiver again. Resetting it to null makes repeated calls do nothing.
     */
    public void onDestroy() {
        if (receiver != null) {
            x.app().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 发送通知广播;
     * @param what what值
     * @param obj NitificationEntity
     */
    protected void sendNotifyBroadcast(int what, NotificationEntity obj) {
        // what selects the broadcast: 0 is progress, 1 is completion and 2 is pause. The handler
        // drops any other value. obj must be non-null for these three values.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        sNotifyHandler.sendMessage(msg);
    }

    /**
     * 在后台线程上发送通知广播;
     */
    private static class NotifyHandler extends Handler {

        public NotifyHandler(Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(Message msg) {
            // Fields are read when the message is handled on the background thread, not when it
            // was sent, so the broadcast reflects the entity's values at that later moment.
            NotificationEntity entity = (NotificationEntity) msg.obj;
            switch (msg.what) {
                // 更新进度
                case 0:
                    Intent intent = new Intent("com.hzp.demo.download");
                    intent.putExtra("process", entity.getProgress());
                    intent.putExtra("notifyId", entity.getDownloadId());
                    intent.putExtra("title", entity.getTitle());
                    // setPackage limits delivery to receivers in the package named by
                    // getPackageName().
                    intent.setPackage(x.app().getPackageName());
                    x.app().sendBroadcast(intent);
                    break;
                // 完成提示事件
                case 1:
                    Intent completeIntent = new Intent("com.hzp.demo.complete");
                    // Completion carries the progress notification id as preId and a separate id
                    // for the completion notice.
                    completeIntent.putExtra("preId", entity.getDownloadId());
                    completeIntent.putExtra("notifyId", entity.getCompDownloadId());
                    completeIntent.putExtra("installFile", entity.getDownloadFile());
                    completeIntent.setPackage(x.app().getPackageName());
                    x.app().sendBroadcast(completeIntent);
                    break;
                // 暂停下载
                case 2:
                    Intent pauseIntent = new Intent("com.hzp.demo.pause");
                    pauseIntent.putExtra("notifyId", entity.getDownloadId());
                    pauseIntent.setPackage(x.app().getPackageName());
                    x.app().sendBroadcast(pauseIntent);
                    break;
            }
        }

    }

    /**
     * 设置ApkInfo
     * 
     * @param apkInfo ApkInfo
     */
    public abstract void setApkInfo(ApkInfo apkInfo);

    /**
     * 获取ApkInfo
     * 
     * @return ApkInfo
     */
    public abstract ApkInfo getApkInfo();

}
