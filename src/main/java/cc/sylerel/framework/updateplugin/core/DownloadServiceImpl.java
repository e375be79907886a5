/*
 * Runs the update-package download as one shared instance. Callers set the ApkInfo first.
 * checkTargetFile then installs an existing file whose MD5 matches, or returns false, and
 * startDownload launches a fresh download. The download goes through the SimpleAsyncTask field:
 * onPrevious builds a NetworkManager with a listener on the main thread, and onWorkThread runs its
 * downloadFile on a pool thread. Each listener callback reports to the UI by sending a Message
 * with its own what code to BaseModule.mainHandler, and most also notify through
 * sendNotifyBroadcast.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Message;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.inter.AbstractServiceImpl;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;

/**
 * 业务逻辑实现，在此处进行下载、暂停等操作
 *
 */
public class DownloadServiceImpl extends AbstractServiceImpl {
  private static final long serialVersionUID = 1L;
  /**
   * The constructor is private, so every caller shares this instance's ApkInfo, save path and
   * NetworkManager.
   */
  private static final DownloadServiceImpl INSTANCE = new DownloadServiceImpl();

  /**
   * Fixed id set on every notification for this download; mDownloadCompId is added only to the
   * notification built on success.
   */
  private int mDownloadId = 100;
  private int mDownloadCompId = 110;
  /**
   * Base download directory plus a name derived from the URL; set by checkTargetFile or by the
   * first startDownload, and it must be set before downloadFile, which logs its absolute path.
   */
  private File mSavePathFile;
  // 下载文件的状态、进度回调拦截器
  private NetworkManager mNetworkManager;
  /**
   * Must be set through setApkInfo before checkTargetFile or startDownload, since both read its
   * URL.
   */
  private ApkInfo mApkInfo;

  /**
   * Reused for every start; execute posts to the main thread, so onPrevious replaces
   * mNetworkManager before onWorkThread reads it.
   */
  private SimpleAsyncTask mAsyncTask = new SimpleAsyncTask() {

    public void onPost() {
    }

    public void onPrevious() {
      // A new manager is built for each start, so a restart begins with the same URL, target file
      // and expected size but a fresh object.
      mNetworkManager = new NetworkManager(mApkInfo.getUrl(), mSavePathFile, mApkInfo.getApkSize());
      mNetworkManager.setState(0); // 变更状态为下载中
      mNetworkManager.setTempFile(Constant.TEMP_FILE); // 设置临时文件
      mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {
        public void onDownloadListener(int totalBytes, int currentBytes) {
          // 通知下载进度给用户界面。以便更新界面
          if (totalBytes > 0) {
            // Multiplying by 100f avoids the int overflow of currentBytes * 100 on large files;
            // for example 512 of 2048 bytes gives 25, and values above 100 are capped below.
            int val = (int) (currentBytes * 100f / totalBytes);
            // Once pauseDownload or startDownload clears the field, progress from the old download
            // is no longer sent.
            if (mNetworkManager != null) {
              Message msg = Message.obtain();
              // what 1 carries the percentage in arg1.
              msg.what = 1;
              msg.arg1 = val < 100 ? val : 100;
              if (BaseModule.mainHandler != null)
                BaseModule.mainHandler.sendMessage(msg);

              NotificationEntity notificationEntity = new NotificationEntity();
              notificationEntity.setProgress(val < 100 ? val : 100);
              notificationEntity.setDownloadId(mDownloadId);
              notificationEntity.setTitle("正在下载更新包");
              sendNotifyBroadcast(0, notificationEntity);
            }
          }
        }

        public void onFail(Throwable e) {
          e.printStackTrace();
          Message msg = Message.obtain();
          // what 0 carries the target file as obj.
          msg.obj = mSavePathFile;
          msg.what = 0;
          if (BaseModule.mainHandler != null)
            BaseModule.mainHandler.sendMessage(msg);

          NotificationEntity notificationEntity = new NotificationEntity();
          notificationEntity.setDownloadId(mDownloadId);
          // Broadcast type 2 with only the id; error, pause and an MD5 mismatch send the same
          // type.
          sendNotifyBroadcast(2, notificationEntity);
        }

        public void onError() {
          Message msg = Message.obtain();
          // The what 5 message is always sent, while the notification is sent only when receiver
          // is non-null.
          msg.what = 5;
          if (BaseModule.mainHandler != null)
            BaseModule.mainHandler.sendMessage(msg);

          if (receiver != null) {
            NotificationEntity notificationEntity = new NotificationEntity();
            notificationEntity.setDownloadId(mDownloadId);
            sendNotifyBroadcast(2, notificationEntity);
            Log.e("AkSDK_Update", "ServiceImplement: 下载地址有问题");
          }
        }

        public void onPause() {
          Message msg = Message.obtain();
          msg.what = 2;
          if (BaseModule.mainHandler != null)
            BaseModule.mainHandler.sendMessage(msg);

          if (receiver != null) {
            NotificationEntity notificationEntity = new NotificationEntity();
            notificationEntity.setDownloadId(mDownloadId);
            sendNotifyBroadcast(2, notificationEntity);
          }
        }

        public void onSuccess(File saveFile) {
          NotificationEntity notificationEntity = new NotificationEntity();
          notificationEntity.setDownloadId(mDownloadId);
          notificationEntity.setCompDownloadId(mDownloadCompId);
          notificationEntity.setDownloadFile(saveFile);

          // The temp file is removed before the check, so it is gone whether or not the MD5
          // matches.
          Constant.TEMP_FILE.delete(); // 删除临时文件
          boolean success = true;
          if (ToolsUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) { // 校验 md5
            sendNotifyBroadcast(1, notificationEntity);
            ToolsUtils.showToast("下载成功");
            ToolsUtils.installPackage(mSavePathFile);
          } else {
            sendNotifyBroadcast(2, notificationEntity);
            ToolsUtils.showToast("安装包指纹不一致。安装失败");
            // A rejected package is deleted so it does not stay in the download directory.
            mSavePathFile.delete();
            success = false;
          }

          Message msg = Message.obtain();
          msg.what = 3;
          // what 3 carries the result as a boxed Boolean.
          msg.obj = success;

          if (BaseModule.mainHandler != null)
            BaseModule.mainHandler.sendMessage(msg);
        }

        @Override
        public void unKnowApkSizeListen() {
          AKLogUtil.e("AkSDK_Update", "获取文件失败回调。");
          AKLogUtil.e("AkSDK_Update", "获取文件长度失败。不在通知显示下载进度 ;");

          Message msg = Message.obtain();
          // what 6 is sent when the size is unknown; no notification is sent here.
          msg.what = 6;
          if (BaseModule.mainHandler != null)
            BaseModule.mainHandler.sendMessage(msg);
        }
      });
    }

    @Override
    public void onWorkThread() {
      mNetworkManager.downloadFile(); // 启动下载
    }
  };

  private DownloadServiceImpl() {
    // 单例
  }

  public static DownloadServiceImpl getInstance() {
    return INSTANCE;
  }

  /**
   * Returns true only when the file exists and its MD5 matches, and then installs it at once; it
   * also sets mSavePathFile, which startDownload then keeps.
   */
  public boolean checkTargetFile() {
    mSavePathFile = new File(BaseModule.getInstance().getDownloadBasePath(),
        ToolsUtils.getApkName(mApkInfo.getUrl()));
    boolean contained = false;
    if (mSavePathFile.exists() && ToolsUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) { // 校验下载文件
      Constant.TEMP_FILE.delete(); // 删除临时文件
      ToolsUtils.installPackage(mSavePathFile); // 下载成功。并且安装
      contained = true;
    }
    return contained;
  }

  public void downloadFile() {
    AKLogUtil
        .d("AkSDK_Update", "ServiceImplement -> downloadFile:" + mSavePathFile.getAbsolutePath());
    mAsyncTask.execute();
  }

  public ApkInfo getApkInfo() {
    return mApkInfo;
  }

  @Override
  public int getState() {
    // -1 when no manager exists, that is before the first start or after a pause.
    int state = -1;
    if (mNetworkManager != null)
      state = mNetworkManager.getState();
    return state;
  }

  public void pauseDownload() {
    if (mNetworkManager != null) {
      // State 1 is set on the running manager, then the reference is dropped; progress stops being
      // posted and getState returns -1 until the next start.
      mNetworkManager.setState(1); // 变更状态为暂停
      mNetworkManager = null;
    }
  }

  /**
   * Same as startDownload: a restart builds a new manager rather than reusing the old one.
   */
  public void restartDownload() {
    startDownload();
  }

  public void setApkInfo(ApkInfo apkInfo) {
    mApkInfo = apkInfo;
  }

  public void startDownload() {  // 开始下载
    // The path is computed only while it is null, so a later setApkInfo does not change it.
    if (mSavePathFile == null)
      mSavePathFile = new File(BaseModule.getInstance().getDownloadBasePath(),
          ToolsUtils.getApkName(mApkInfo.getUrl()));
    // Stops any running download the same way pauseDownload does before starting another.
    if (mNetworkManager != null)
      mNetworkManager.setState(1);
    mNetworkManager = null;
    downloadFile();
  }
}
