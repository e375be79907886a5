/*
 * Runs a forced, one-at-a-time download of a list of plugin packages and drives the update screen
 * that reports it, as a process-wide singleton. startDownload resets all state, builds one
 * observer per plugin keyed by its list position, arms a CountDownLatch with the plugin count and
 * asks each URL for its size. The size replies reach the main-thread handler, which sums them and
 * shows the update view once every URL has answered. Downloads then run in list order: addQueue
 * starts the next plugin, and each observer, on a final outcome, records the entity, counts the
 * latch down and calls addQueue again. A pool thread blocked on the latch posts a message when all
 * plugins are done, and the handler passes the collected entities to the registered callback.
 */
package cc.sylerel.framework.updateplugin.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.core.UpdateUIOperate;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.CompReceiver;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * @Description: 插件更新界面管理器
 */
public class PluginUpdateUIManager {
    private static PluginUpdateUIManager sInstance = null;
    /**
     * Summed only on the main thread by handler message 0, from the reported size or, when that is
     * not positive, the plugin's stored size; it is then formatted into the update text.
     */
    private int totalSize = 0;//需要下载的总大小
    /**
     * Counts size replies of every kind, failed ones included, so the view appears only after each
     * URL has answered once.
     */
    private int waitCount = 0;//等待统计插件Size的记数
    /**
     * Only appended to in startDownload; nothing here reads or clears it.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Keyed by the plugin's position in mPluginUpdateBeans; replaced with a new map on every
     * startDownload.
     */
    private HashMap<Integer, IDownloadObserver> mDownloadObserverMap;
    /**
     * Holds one entity per finished plugin, whether it succeeded or gave up, and is passed to the
     * callback on completion.
     */
    private ArrayList<DownloadEntity> downloadEntityArrayList = new ArrayList<DownloadEntity>(); //完成的下载实体
    /**
     * When true, showUpdatePluginView opens MyActivity instead of starting the queue itself, and
     * completion shows an installing toast.
     */
    private boolean mDisplayInterface = false;//是否显示界面
    private boolean canClose = false;//是否能关闭UI界面
    /**
     * Set when addQueue starts a plugin and cleared by completion message 2, so pluginDownload and
     * showUpdatePluginView do not start the queue a second time.
     */
    private boolean isStart = false;//是否已经开启下载功能
    private Activity attachAct;
    /**
     * Position of the next plugin to start; addQueue advances it before the download begins, so
     * during a download it is one past that download's own index.
     */
    private int mPluginUpdateBean_index = 0;
    /**
     * Starts at the plugin count and drops once per final outcome; nulled on completion so later
     * callbacks skip the countdown.
     */
    private CountDownLatch mCountDownLatch;
    private IPluginDownloadCallback mPluginDownloadCallback;// 下载回调接口

    private PluginUpdateUIManager() {
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    public static PluginUpdateUIManager INST() {
        if (sInstance == null) {
            synchronized (PluginUpdateUIManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginUpdateUIManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set by startDownload; addQueue, the handler and the observers all assume it is non-null.
     */
    private ArrayList<PluginUpdateBean> mPluginUpdateBeans;

    /**
     * 收集完成的实体
     *
     * @param downloadEntity
     */
    private void addDownloadEntity(DownloadEntity downloadEntity) {
        // Uses DownloadEntity equality, so an entity that is already present is not added twice.
        if (!downloadEntityArrayList.contains(downloadEntity)) {
            downloadEntityArrayList.add(downloadEntity);
        }
    }

    /**
     * Called with the activity that hosts the update screen; it is kept so destroyUpdateAct can
     * finish it.
     */
    public void pluginDownload(Activity act) {
        this.attachAct = act;
        try {
            if (UpdateUIOperate.getInstance().getRootView() != null) {
                // A view can have only one parent, so the shared root view is removed from any
                // previous container before it is attached to this activity.
                ViewGroup vp = (ViewGroup) UpdateUIOperate.getInstance().getRootView().getParent();
                if (vp != null)
                    vp.removeAllViewsInLayout();
                act.setContentView(UpdateUIOperate.getInstance().getRootView());
                // Three seconds later message 3 turns the screen's special effects off and on
                // again.
                mMainHandler.sendEmptyMessageDelayed(3, 3000);
            }
        } catch (Exception e) {
        }

        // Starts the queue only if showUpdatePluginView has not already done so.
        if (!isStart) {
            addQueue();
        }
    }

    /**
     * 添加到下载队列
     */
    private void addQueue() {
        // Serializes reading and advancing the task index, since observer callbacks and UI code
        // both call this method.
        synchronized (PluginUpdateUIManager.this) { //加锁
            // Reached after the last plugin has been started, so the final observer callback ends
            // the chain here.
            if (mPluginUpdateBean_index >= mPluginUpdateBeans.size()) {//还没有任务
                AKLogUtil.i("暂没有发现下载任务");
            } else {
                isStart = true;
                PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(mPluginUpdateBean_index);//获取插件配置
                IDownloadObserver downloadObserver = mDownloadObserverMap.get(mPluginUpdateBean_index);
                // For index 0 the key -1 is absent from the map, so this is null and nothing is
                // removed.
                IDownloadObserver downloadObserver_previous = mDownloadObserverMap.get(mPluginUpdateBean_index - 1);//获取前一个下载任务的观察者
                if (downloadObserver_previous != null) {
                    DownloadHelper.removeObserver(downloadObserver_previous);
                }
                if (downloadObserver != null) {
                    // Removing before registering keeps the same observer from being registered
                    // twice.
                    DownloadHelper.removeObserver(downloadObserver);
                    DownloadHelper.registerObserver(downloadObserver);
                }


                // One-based position for the "(n/total)" label, e.g. index 0 of three plugins
                // shows "(1/3)".
                String currentPosition = (PluginUpdateUIManager.this.mPluginUpdateBean_index + 1) + "";
                //记录下当前任务的mQueue_index值,主要用于该任务失败或成功后,观察者可以被移除，移除对回调无影响
                String queue_index = "" + PluginUpdateUIManager.this.mPluginUpdateBean_index;
                mPluginUpdateBean_index++;//增加任务索引
                UpdateUIOperate.getInstance().getTv_download_task_count().setText(String.format("(%s/%s)", currentPosition, mPluginUpdateBeans.size() + ""));//进度更新

                // 开启下载
                File downloadBreakPointFileDir = ToolsUtils.getDownloadBaseDir("downloadPluginDirs");
                // The notification flag is on only when the bean's value is exactly "1"; the queue
                // index string travels with the download so the task can be matched to its
                // observer.
                DownloadHelper.startDownload(pluginUpdateBean.getApkUrl(), "1".equals(pluginUpdateBean.getIsShowNotification()), DownloadEntity.TYPE_ALL, 0, pluginUpdateBean.getNitifyTitle(), "", DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED, downloadBreakPointFileDir, pluginUpdateBean.getExtendsParams(), pluginUpdateBean.getApkName(), queue_index);

            }
        }
    }

    /**
     * 获取即将下载的文件大小
     */
    private void getFileSize() {
        // Issues one size request per plugin; replies arrive in any order through message 0.
        for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
            Task task = new Task(mPluginUpdateBeans.get(i).getApkUrl());
            task.execute();
        }
    }


    //非UI线程回调数据到UI线程
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 统计插件更新的文件，显示在界面上
                    Log.d("fileSize", msg.arg1 + "");
                    // The reply carries only the URL, so the plugin is found by the first bean
                    // whose URL matches it.
                    String downloadUrl = (String) msg.obj;
                    PluginUpdateBean pluginUpdateBean = null;
                    for (PluginUpdateBean temp : mPluginUpdateBeans) {
                        if (temp.getApkUrl().equals(downloadUrl)) {
                            pluginUpdateBean = temp;
                            break;
                        }
                    }
                    // Example: replies of 1024, -1 with a stored size of 2048, and 0 with a stored
                    // size of 0 give a total of 3072.
                    if (msg.arg1 <= 0) {//异常文件,使用本地大小
                        if (pluginUpdateBean != null) {
                            int fileSize = pluginUpdateBean.getFileSize();
                            if (fileSize > 0)
                                totalSize += fileSize;
                        }
                    } else {
                        if (pluginUpdateBean != null) {
                            // Stores the reported size on the bean so onSuccessed can copy it into
                            // the entity it builds.
                            pluginUpdateBean.setFileSize(msg.arg1);
                        }
                        totalSize += msg.arg1;
                    }


                    waitCount++;
                    // Only the reply that completes the count posts message 1, which shows the
                    // update view.
                    if (waitCount == mPluginUpdateBeans.size()) {
                        Message showMsg = Message.obtain();
                        showMsg.what = 1;
                        mMainHandler.sendMessage(showMsg);
                    }
                    break;
                case 1:
                    showUpdatePluginView();
                    break;
                // Posted by the latch thread once every plugin has reached a final outcome.
                case 2://当前栈的下载完毕
                    isStart = false;
                    mCountDownLatch = null;
                    if (mPluginDownloadCallback != null) {
                        if (mDisplayInterface) {
                            ToolsUtils.showToast("正在安装中..", Toast.LENGTH_LONG);
                        }
                        mPluginDownloadCallback.onComplete(downloadEntityArrayList);
                    } else {
                        AKLogUtil.e("没有设置 PluginDownloadCallback 回调");
                        // With no callback set, the update activity is finished directly.
                        destroyUpdateAct();
                    }
                    break;
                case 3:
                    UpdateUIOperate.getInstance().setSpecialEffects(false);
                    UpdateUIOperate.getInstance().setSpecialEffects(true);
                    break;
            }


        }
    };

    /**
     * 显示插件更新的view
     */
    private void showUpdatePluginView() {
        UpdateUIOperate updateUIOperate = UpdateUIOperate.getInstance();
        // The screen is built against the SDK's current activity, not attachAct, which may still
        // be unset at this point.
        updateUIOperate.init(AkSDK.getInstance().getActivity());
        updateUIOperate.getDownloadView().setVisibility(View.VISIBLE);
        updateUIOperate.getPrepareView().setVisibility(View.INVISIBLE);
        updateUIOperate.getIbStart().setVisibility(View.INVISIBLE);
        updateUIOperate.getTv_content_download_update_tips().setVisibility(View.GONE);
        updateUIOperate.getCloseView().setVisibility(View.INVISIBLE);
        ImageView iv_update_plguin_loading = updateUIOperate.getIv_update_plguin_loading();
        iv_update_plguin_loading.setVisibility(View.VISIBLE);
        ((AnimationDrawable) (iv_update_plguin_loading).getDrawable()).start();
        String size = ToolsUtils.FormetFileSize(totalSize);
        // The size is inserted as HTML and rendered with Html.fromHtml below.
        String text = String.format("游戏更新了新内容，更新享受更完美体验~~<br/>本次更新 <font color='#3a98ef'>%s</font> <br/>请稍等，正在更新中...", size);
        TextView tv_content_activity_plugin_update = updateUIOperate.getTv_content_activity_plugin_update();
        tv_content_activity_plugin_update.setVisibility(View.VISIBLE);
        tv_content_activity_plugin_update.setText(Html.fromHtml(text));
        updateUIOperate.getTv_download_task_count().setVisibility(View.VISIBLE);
        UpdateUIOperate.getInstance().setSpecialEffects(false);

        // With the interface shown, the queue is expected to start when the opened activity calls
        // pluginDownload.
        if (mDisplayInterface) {
            Intent intent = new Intent(AkSDK.getInstance().getActivity(), MyActivity.class);
            intent.putExtra("type", "pluginUpdate");
            AkSDK.getInstance().getActivity().startActivity(intent);
        } else {
            if (!isStart)
                addQueue();
        }
    }

    /**
     * 设置下载监听
     */
    private class DownloadObserverImpl extends SimpleDownloadObserverImpl {
        /**
         * Index of this observer's plugin in the list, used to find and unregister itself in the
         * map.
         */
        private int queue_index = 0;

        public DownloadObserverImpl(String downloadUrl, int queue_index) {
            super(downloadUrl);
            this.queue_index = queue_index;
        }

        /**
         * 管理下载通知，删除当前下载
         *
         * @param downloadEntity
         */
        private void manageNotification(DownloadEntity downloadEntity) {
            // Both the progress notification and any completion notification for this task are
            // cancelled first.
            NotificationUtils.cancelNotification(downloadEntity.getNitificationEntity().getDownloadId());
            NotificationUtils.cancelNotification(downloadEntity.getNitificationEntity().getCompDownloadId());
            // The index is already past the last plugin only while the last plugin is finishing,
            // so only that one can post a completion notice.
            if (mPluginUpdateBean_index >= mPluginUpdateBeans.size()) {//最后时显示完成通知
                try {
                    if (downloadEntity.isShowNotification()) {//判断是否显示通知
                        // The millisecond time truncated to int serves as both request code and
                        // action, which keeps this PendingIntent from matching an earlier one.
                        int downloadId = (int) System.currentTimeMillis();
                        Intent intent = new Intent(x.app(), CompReceiver.class);
                        intent.setAction(downloadId + "");
                        intent.putExtra("DownloadEntity", downloadEntity);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(x.app(), downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationUtils.sendNotification("下载完成", "", pendingIntent, true, downloadEntity.getNitificationEntity().getCompDownloadId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //获取请求数据进度
        @Override
        public void onDownloadListener(final DownloadEntity downloadEntity, final int total, final int current) {
            String downloadEntityUrl = downloadEntity.getApkUrl();
            // Each observer receives callbacks for every download and reacts only to its own URL.
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                if (total > 0) {
                    // Example: current 512 of total 2048 gives 25; the cap keeps overshooting
                    // counts at 100.
                    int prop = (int) (current * 100f / total);
                    prop = prop >= 100 ? 100 : prop;
                    UpdateUIOperate.getInstance().setProgress(prop);
                    UpdateUIOperate.getInstance().setProgressText(prop + "%");
                }
            }
        }

        @Override
        public void onSuccess(DownloadEntity downloadEntity, File file) {
            String downloadEntityUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                manageNotification(downloadEntity);
                IDownloadObserver downloadObserver = mDownloadObserverMap.get(queue_index);
                if (downloadObserver != null) {
                    DownloadHelper.removeObserver(downloadObserver);
                }
                // On success, error and final failure alike, the entity is recorded, the latch
                // drops by one and the next plugin starts, so one plugin's outcome never stops the
                // queue.
                addDownloadEntity(downloadEntity);
                if (mCountDownLatch != null)
                    mCountDownLatch.countDown();

                addQueue();
            }
        }

        @Override
        public void onSuccessed(String downloadEntityUrl, int downloadApkType, TreeMap<String, String> extendsParams, File targetApkFile) {
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                UpdateUIOperate.getInstance().setProgress(100);
                UpdateUIOperate.getInstance().setProgressText("100%");
                IDownloadObserver downloadObserver = mDownloadObserverMap.get(queue_index);
                if (downloadObserver != null) {
                    DownloadHelper.removeObserver(downloadObserver);
                }
                for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
                    PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(i);
                    if (downloadEntityUrl.equals(pluginUpdateBean.getApkUrl())) {
                        String isShowNotification = pluginUpdateBean.getIsShowNotification();
                        String apkName = pluginUpdateBean.getApkName();
                        int fileSize = pluginUpdateBean.getFileSize();
                        String defaultName = ToolsUtils.getApkName(downloadEntityUrl);
                        // Example: an empty name becomes the name ToolsUtils derives from the URL,
                        // "core" becomes "core.apk", and "core.apk" is kept as it is.
                        if (TextUtils.isEmpty(apkName)) {
                            apkName = defaultName;
                        } else if (!apkName.endsWith(".apk")) {
                            apkName = apkName + ".apk";
                        }
                        DownloadEntity entity = new DownloadEntity();
                        entity.setId(System.currentTimeMillis()+"");//只是用于标识
                        entity.setApkUrl(downloadEntityUrl);
                        entity.setDownloadType(DownloadEntity.TYPE_ALL);
                        entity.setShowNotification("1".equals(isShowNotification));
                        entity.setTargetApkFile(targetApkFile);
                        entity.setBreakPointFile(null);
                        entity.setFileSize(fileSize);
                        entity.setStart(false);
                        entity.setComplete(true);
                        // The entity is built already marked complete, with no break-point file
                        // and no notification data.
                        entity.setDownloadCount(10);
                        entity.setDownloadApkType(downloadApkType);
                        entity.setExtendsParams(extendsParams);
                        entity.setApkName(apkName);
                        entity.setPause(false);
                        entity.setTag(null);
                        entity.setNitificationEntity(null);

                        addDownloadEntity(entity);
                        break;
                    }
                }
                if (mCountDownLatch != null)
                    mCountDownLatch.countDown();

                addQueue();
            }
        }

        @Override
        public void onPrepare(DownloadEntity downloadEntity) {
            String downloadEntityUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                UpdateUIOperate.getInstance().setProgress(0);
                UpdateUIOperate.getInstance().setProgressText("0%");
            }
        }

        @Override
        public void onError(DownloadEntity downloadEntity) {
            String downloadEntityUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                IDownloadObserver downloadObserver = mDownloadObserverMap.get(queue_index);
                if (downloadObserver != null) {
                    DownloadHelper.removeObserver(downloadObserver);
                }
                addDownloadEntity(downloadEntity);
                if (mCountDownLatch != null)
                    mCountDownLatch.countDown();

                addQueue();
            }
        }

        @Override
        public void onFail(DownloadEntity downloadEntity, Throwable throwable) {
            String downloadEntityUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(downloadEntityUrl)) {
                // Only when no retries remain does the plugin count as finished; otherwise the
                // latch and queue wait for a later callback for this URL.
                if (downloadEntity.getDownloadCount() <= 0) {//重试次数用尽
                    addDownloadEntity(downloadEntity);
                    if (mCountDownLatch != null)
                        mCountDownLatch.countDown();
                    addQueue();
                } else {
                    // A failure with retries left only changes the progress text.
                    UpdateUIOperate.getInstance().setProgressText("等待连接中..");
                }
            }
        }
    }

    /**
     * 启动下载
     *
     * @param pluginUpdateBeans 插件配置
     */
    public void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans,boolean displayInterface) {
        // All per-run state is reset, so calling this again starts a fresh run on the same
        // instance.
        attachAct = null;
        isStart = false;
        canClose = false;
        totalSize = 0;
        mDisplayInterface = displayInterface;
        mPluginUpdateBean_index = 0;
        waitCount = 0;
        downloadEntityArrayList.clear();
        this.mPluginUpdateBeans = pluginUpdateBeans;
        mDownloadObserverMap = new HashMap<>();
        // One observer per plugin, keyed by position, matching the queue index that addQueue
        // reads.
        for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
            PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(i);
            urls.add(pluginUpdateBean.getApkUrl());
            //注解观察者
            IDownloadObserver downloads = new DownloadObserverImpl(pluginUpdateBean.getApkUrl(), i);
            //统计每个插件的下载进度
            mDownloadObserverMap.put(i, downloads);
        }
        // With an empty list the count is zero, so the waiting thread posts completion at once and
        // no size replies arrive.
        mCountDownLatch = new CountDownLatch(mPluginUpdateBeans.size());
        // The latch must exist before this thread starts, since the thread awaits the field
        // directly.
        initWaitNotifyThread();
        getFileSize();
    }

    /**
     * 等待通知的线程
     */
    private void initWaitNotifyThread() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks a pool thread until every plugin has counted down; an interrupt also
                    // falls through to the completion message.
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = Message.obtain();
                message.what = 2;
                mMainHandler.sendMessage(message);
            }
        });
    }

    /**
     * 销毁当前activity
     */
    public void destroyUpdateAct() {
        // Does nothing if no activity has been attached through pluginDownload.
        if (attachAct != null) {
            // canClose is set to true only here, and canClose() reports it.
            canClose = true;
            attachAct.finish();
        }
    }

    public boolean canClose() {
        return canClose;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setPluginDownloadCallback(IPluginDownloadCallback pluginDownloadCallback) {
        mPluginDownloadCallback = pluginDownloadCallback;
    }

    //获取下载文件的大小
    private class Task {
        private String url;

        public Task(String url) {
            this.url = url;
        }

        public void execute() {
            ToolsUtils.getFileSize(url, new NetworkCallbackAdapter() {

                @Override
                public void getFileSize(int fileSize) {
                    super.getFileSize(fileSize);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    // The size goes in arg1 and the URL in obj, the layout handler message 0
                    // reads.
                    msg.arg1 = fileSize;
                    msg.obj = url;

                    mMainHandler.sendMessage(msg);
                }
            });
        }
    }
}
