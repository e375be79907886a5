/*
 * Downloads, verifies, installs and opens external plugins through RePlugin, and reports each step
 * as an analytics event whose "ext2" value is a JSON string. On the single-plugin path, openPlugin
 * asks the server for a newer version, downSinglePlugin registers a DownloadObserverImpl and
 * starts the download, and that observer's success callback calls installPlugin, which either
 * preloads an update or launches a first install. On the batch path, downPlugin downloads a list,
 * optionally checks MD5 hashes, deletes files and retries on mismatch, then installs each file and
 * closes the update UI after a delay. The singleton and the static retry counter are shared by
 * every call.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.dkm.event.PluginEvent;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AkPlugin {
    public static String TAG = "AkPlugin";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AkPlugin instance = null;
    /**
     * Counts MD5-failure redownloads across every downPlugin callback. Nothing here resets it, so
     * the cap below applies for the life of the process.
     */
    private static int culDownloadCount = 0;
    /**
     * The retry loop stops once the counter has been incremented up to this value.
     */
    private final static int maxReDownloadCount = 10; //最多支持10次自动重下载

    private AkPlugin() {
    }

    /**
     * @description 外置插件检查更新
     */
    private void externalPluginUpdateCheck(Context context, String plugin_name, String activityName, final InstallListener installListener) {
        // The installed version is sent to the server as a string. A value of -1 is treated
        // further down as the plugin not being installed.
        int cul_version = RePlugin.getPluginVersion(plugin_name);
        final JSONObject pluginInfo = new JSONObject();
        try {
            pluginInfo.put("plugin_name", plugin_name);
            pluginInfo.put("plugin_ver", cul_version + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts {plugin_name, plugin_ver} to the update check. Only onSuccess and onFail act on
        // the result; onComplete and onMessage just log.
        dkmHttp.SdkExternalPluginUpdateCheck(pluginInfo.toString(), plugin_name, new dkmHttp.HttpCallback() {
            @Override
            public void onComplete() {
                AKLogUtil.d("onComplete");
            }

            @Override
            public void onMessage(String info) {
                AKLogUtil.d("onMessage info = " + info);
            }

            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("onSuccess data = " + data);
                // update_type defaults to 0 and content to "" when absent. These values travel
                // inside extendsParams so the install step can report them.
                int update_type = data.optInt("update_type", 0);
                String content = data.optString("content", "");
                String pluginName = data.optString("plugin_name");
                int plugin_ver = data.optInt("plugin_ver");
                // A response without a plugin name or with a version of 0 is dropped silently, and
                // the listener is not called in that case.
                if (!StringUtil.isEmpty(pluginName) && plugin_ver != 0) {
                    String update_url = data.optString("update_url");
                    String md5 = data.optString("md5");
                    String keyName = pluginName + "_" + plugin_ver + "_" + md5;
                    // Every value is stored as a string, because this map goes with the download
                    // entity and is read back by installPlugin. "0" for isShowNotification is
                    // passed straight to DownloadHelper.startDownload.
                    TreeMap<String, String> extendsParams = new TreeMap<>();
                    extendsParams.put("plugin_name", pluginName);
                    extendsParams.put("md5", md5);
                    extendsParams.put("plugin_ver", plugin_ver + "");
                    extendsParams.put("update_url", update_url);
                    extendsParams.put("isShowNotification", "0");
                    extendsParams.put("content", content);
                    extendsParams.put("update_type", update_type + "");
                    // The version is read again for the name the server returned, since that name,
                    // not the requested one, is what gets compared and downloaded.
                    int cul_version = RePlugin.getPluginVersion(pluginName);
                    AKLogUtil.d("plugin", "外置插件当前版本_plugin_name_cul_version" + pluginName + cul_version);
                    // Example: with server version 5, a local version of -1 downloads with
                    // isUpdate false, so the activity opens after install. A local version of 3
                    // downloads with isUpdate true, so the plugin is only preloaded. A local
                    // version of 5 or more does nothing.
                    if (plugin_ver > cul_version) {
                        if (-1 == cul_version) {
                            downSinglePlugin(context, update_url, pluginName, activityName, false, extendsParams, installListener);
                        } else {
                            downSinglePlugin(context, update_url, pluginName, activityName, true, extendsParams, installListener);
                        }
                    }
                }
            }

            @Override
            public void onFail(JSONObject data) {
                AKLogUtil.d("onFail data = " + data);
                // This is the only place in the check that reports failure to the listener.
                if (installListener != null) {
                    installListener.onFail("获取失败");
                }
            }
        });
    }

    /**
     * @return 返回AkPlugin实例
     * @description AkPlugin单例对象
     */
    public static AkPlugin getInstance() {
        if (instance == null) {
            instance = new AkPlugin();
        }
        return instance;
    }

    /**
     * @description 应用重启
     */
    public void doRestart(Context context) {
        try {
            // makeRestartActivityTask relaunches the app's launcher activity in a cleared task,
            // and exit(0) then ends the current process. If the package has no launch intent, the
            // null component throws; this is caught and the user is told to restart by hand.
            Intent restartIntent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
            context.startActivity(restartIntent);
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            AKLogUtil.e("rplugin", "Was not able to restart application");
            ToastUtil.showToast(context, "更新完成,重启游戏失败,请手动重启游戏!");
        }
    }

    public void downPlugin(final Context context, final ArrayList<PluginUpdateBean> plugins, int update_type, final int md5_check) {
        // update_type 2 means a forced update, any other non-zero value a normal one, and 0 starts
        // no download at all. The callback below is still registered when it is 0.
        boolean isForceUpdate = false;
        switch (update_type) {
            case 2:
                isForceUpdate = true;
                break;
        }
        if (0 != update_type) {
            DownloadHelper.startDownload(plugins, isForceUpdate);
        }
        // The callback captures plugins, update_type and md5_check, so a failed hash check can
        // restart the same batch with the same settings.
        DownloadHelper.setPluginDownloadCallback(new IPluginDownloadCallback() {
            @Override
            public void onComplete(ArrayList<DownloadEntity> downloadEntityList) {
                // One map is reused for several events, so it is cleared after each
                // trackEventForParam call to keep "ext2" values from carrying over.
                final SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                AKLogUtil.d("myplugin", "setPluginDownloadCallback_onComplete_md5_check" + md5_check);
                // A value of 0 skips hash checking: the download event is reported and every file
                // is installed as-is.
                if (0 == md5_check) { //不校验，直接安装
                    JSONObject upeloadjsonObject = new JSONObject();
                    JSONArray upeloadjsonArray = new JSONArray();
                    for (int i = 0; i < downloadEntityList.size(); i++) {
                        String pluginName = downloadEntityList.get(i).getExtendsParams().get("plugin_name");
                        String pluginVersion = downloadEntityList.get(i).getExtendsParams().get("plugin_ver");
                        JSONObject upeload = new JSONObject();
                        try {
                            upeload.put("down_pluginName", pluginName);
                            // The version is read before installation, so the event pairs the old
                            // installed version with the downloaded one.
                            upeload.put("current_pluginVersion", RePlugin.getPluginVersion(pluginName) + "");
                            upeload.put("down_pluginVersion", pluginVersion);
                            upeloadjsonArray.put(upeload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AKLogUtil.d("myplugin", "downloadPlugin_plugin_name = " + pluginName + pluginVersion);
                    }

                    try {
                        upeloadjsonObject.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                        upeloadjsonObject.put(PluginEvent.plugin_download_success, upeloadjsonArray);
                        sdkParam.put("ext2", upeloadjsonObject.toString());
                        DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
                        sdkParam.clear();
                        // The map was just cleared, so installUpdatePlugin starts from an empty
                        // parameter set.
                        installUpdatePlugin(downloadEntityList, sdkParam);
                        AKLogUtil.d("myplugin", "installUpdatePlugin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { //md5校验
                    JSONObject uploadjsonObject = new JSONObject();
                    JSONObject uploadJSONObjectmd5 = new JSONObject();
                    JSONArray uploadJSONArray = new JSONArray();
                    JSONArray uploadJSONArraymd5 = new JSONArray();
                    // A single mismatch fails the whole batch, but the loop keeps going so every
                    // entity is still reported in the plugin_check_md5 event.
                    boolean ischeckMD5Pass = true;//md5 校验通过
                    try {
                        for (int i = 0; i < downloadEntityList.size(); i++) {
                            String md5 = downloadEntityList.get(i).getExtendsParams().get("md5");
                            String pluginName = downloadEntityList.get(i).getExtendsParams().get("plugin_name");
                            String pluginVersion = downloadEntityList.get(i).getExtendsParams().get("plugin_ver");
                            String update_type = downloadEntityList.get(i).getExtendsParams().get("update_type");
                            File targetApkFile = downloadEntityList.get(i).getTargetApkFile();
                            JSONObject upeload = new JSONObject();
                            upeload.put("down_pluginName", pluginName);
                            upeload.put("current_pluginVersion", RePlugin.getPluginVersion(pluginName) + "");
                            upeload.put("down_pluginVersion", pluginVersion);
                            uploadJSONArray.put(upeload);
                            JSONObject uploadmd5 = new JSONObject();
                            uploadmd5.put("down_pluginName", pluginName);
                            uploadmd5.put("current_pluginVersion", RePlugin.getPluginVersion(pluginName) + "");
                            uploadmd5.put("down_pluginVersion", pluginVersion);
                            uploadmd5.put("plugin_update_type", update_type);
                            // The file on disk is compared against the md5 value the server
                            // supplied in the entity's params.
                            if (!ToolsUtils.checkMD5(md5, targetApkFile)) {
                                ischeckMD5Pass = false;
                                uploadmd5.put("check_md5_state", "check_md5_fail");
                                uploadJSONArraymd5.put(uploadmd5);
                                AKLogUtil.d("myplugin", "setPluginDownloadCallback_onComplete_ToolsUtils.checkMD5_fail_plugin_name_plugin_ver" + pluginName + "|" + pluginVersion);
                                ischeckMD5Pass = false;
                            } else {
                                uploadmd5.put("check_md5_state", "check_md5_success");
                                uploadJSONArraymd5.put(uploadmd5);
                                AKLogUtil.d("myplugin", "setPluginDownloadCallback_onComplete_ToolsUtils.checkMD5_success_plugin_name_plugin_ver" + pluginName + "|" + pluginVersion);
                            }
                        }
                        uploadjsonObject.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                        uploadjsonObject.put(PluginEvent.plugin_download_success, uploadJSONArray);
                        sdkParam.put("ext2", uploadjsonObject.toString());
                        DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
                        sdkParam.clear();

                        uploadJSONObjectmd5.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                        uploadJSONObjectmd5.put(PluginEvent.plugin_check_md5, uploadJSONArraymd5);
                        sdkParam.put("ext2", uploadJSONObjectmd5.toString());
                        DkmUpdataEventCls.trackEventForParam("plugin_check_md5", sdkParam);
                        sdkParam.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If any exception in the reporting block ends the loop early, the flag only
                    // reflects the entities checked so far.
                    if (ischeckMD5Pass) {
                        installUpdatePlugin(downloadEntityList, sdkParam);
                    } else {//MD5 校验失败,需要重新下载
                        AKLogUtil.d("myplugin", "delete for md5 check fail");
                        // Every file in the batch is deleted, including files that passed, so the
                        // retry downloads the full list again.
                        for (int i = 0; i < downloadEntityList.size(); i++) {//删除已下载的文件
                            try {
                                File targetApkFile = downloadEntityList.get(i).getTargetApkFile();
                                targetApkFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // update_type here is downPlugin's int argument. The per-entity string of
                        // the same name exists only inside the loop above.
                        if (0 != update_type) {
                            boolean isForceUpdate = false;

                            switch (update_type) {
                                case 2:
                                    isForceUpdate = true;
                                    break;
                                default:
                                    isForceUpdate = false;
                                    break;
                            }

                            // The counter is raised before the cap check. Starting from 0,
                            // failures 1 through 9 each trigger a redownload, and the 10th failure
                            // reaches 10 and stops, so there are at most nine retries after the
                            // first download.
                            culDownloadCount = culDownloadCount + 1;
                            sdkParam.put("ext2", culDownloadCount + "");
                            DkmUpdataEventCls.trackEventForParam("plugin_check_md5_redown", sdkParam);
                            sdkParam.clear();

                            AKLogUtil.d("myplugin", "redown culDownloadCount = " + culDownloadCount);
                            if (culDownloadCount >= maxReDownloadCount) {
                                // Only forced updates tell the user about the final failure;
                                // normal updates stop without a message.
                                if (isForceUpdate) {//直接弹窗提示
                                    ToastUtil.showToast(context, "文件校检失败，请退出游戏重新进入");
                                }
                                AKLogUtil.d("myplugin", "redown culDownloadCount max return");
                                return;
                            } else {
                                if (isForceUpdate) {//再次弹窗
                                    // For forced updates the progress screen is closed before the
                                    // toast, and the download is started again.
                                    PluginUpdateUIManager.INST().destroyUpdateAct();//关闭下载进度条UI
                                    ToastUtil.showToast(context, "文件校检失败，需要重新下载安装，请稍等...");
                                }
                                AKLogUtil.d("myplugin", "redown startDownload");
                                DownloadHelper.startDownload(plugins, isForceUpdate);
                            }
                        }
                    }
                }
            }

            /**
             * 安装更新插件
             */
            private void installUpdatePlugin(final ArrayList<DownloadEntity> downloadEntityList, SortedMap<String, String> sdkParam) {
                // update_type is overwritten on each pass, so the restart decision below uses the
                // value of the last entity in the list.
                final String finalUpdate_type;
                String update_type = "";
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < downloadEntityList.size(); i++) {
                    String fileDir = downloadEntityList.get(i).getExtendsParams().get("apkPath");
                    update_type = downloadEntityList.get(i).getExtendsParams().get("update_type");
                    String plugin_name = downloadEntityList.get(i).getExtendsParams().get("plugin_name");
                    String plugin_ver = downloadEntityList.get(i).getExtendsParams().get("plugin_ver");
                    // RePlugin.install returns null when installation fails. Such entities are
                    // skipped and do not appear in the plugin_install event.
                    final PluginInfo info = RePlugin.install(fileDir);
                    if (null != info) {
                        // run() is called directly, so the preload runs synchronously on the
                        // current thread before reporting continues.
                        new Runnable() {
                            @Override
                            public void run() {
                                RePlugin.preload(info);
                            }
                        }.run();
                        try {
                            final JSONObject upeload = new JSONObject();
                            AKLogUtil.d("myplugin", "installUpdatePlugin_preload_plugin_name_plugin_ver=" + plugin_name + "|" + plugin_ver);
                            upeload.put("down_pluginName", plugin_name);
                            upeload.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
                            upeload.put("down_pluginVersion", plugin_ver);
                            upeload.put("install_state", "preload");
                            upeload.put("plugin_update_type", update_type);
                            jsonArray.put(upeload);
                            // The same two keys are rewritten on every pass, and the array keeps
                            // growing, so after the loop the object lists all entities that
                            // installed.
                            jsonObject.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                            jsonObject.put(PluginEvent.plugin_install, jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                sdkParam.put("ext2", jsonObject.toString());
                DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
                sdkParam.clear();
                finalUpdate_type = update_type;
                // After 30 seconds on the main thread the update UI is closed. Example: if the
                // last entity's update_type is "2", the app also restarts; "1" or any other value
                // only closes the UI.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下载进入界面消失
                        PluginUpdateUIManager.INST().destroyUpdateAct();
                        AKLogUtil.d("myplugin", "install finish destroyUpdateAct_finalUpdate_type = " + finalUpdate_type);
                        if ("2".equals(finalUpdate_type)) {
                            AKLogUtil.d("myplugin", "install finish doRestart");
                            doRestart(context);
                        }

                    }
                }, 30 * 1000);
            }
        });
    }

    /**
     * 下载监听
     */
    private class DownloadObserverImpl extends SimpleDownloadObserverImpl {
        /**
         * The fields are fixed at construction and are passed unchanged to installPlugin when this
         * observer's download succeeds.
         */
        private Context context;
        private String pluginName;
        private String activityName;
        private boolean isUpdate;
        private TreeMap<String, String> extendsParams;

        private InstallListener installListener;

        public DownloadObserverImpl(String downloadUrl, Context context, String pluginName, String activityName, boolean isUpdate, TreeMap<String, String> extendsParams, InstallListener installListener) {
            super(downloadUrl);

            this.context = context;
            this.pluginName = pluginName;
            this.activityName = activityName;
            this.isUpdate = isUpdate;
            this.extendsParams = extendsParams;

            this.installListener = installListener;
        }

        @Override
        public void onDownloadListener(DownloadEntity entity, int totalSize, int currentSize) {
            // Each callback acts only when the event's URL matches the URL this observer was built
            // for.
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                int percent = 0;
                // Multiplying by 100f does the math in float, so large byte counts cannot overflow
                // int. Example: 512 of 2048 bytes gives 25. A totalSize of 0 leaves percent at 0
                // instead of dividing by zero.
                if (totalSize > 0) {
                    percent = (int) (currentSize * 100f / totalSize);
                }
                if (installListener != null) {
                    installListener.onInstalling(percent);
                }

                Log.e("DownloadHelper", "onDownloadListener：下载中 -> " + percent);
            }
        }

        @Override
        public void onError(DownloadEntity entity) {
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                Log.e("DownloadHelper", "下载出错");

                // Download errors reach the listener here, while onFail, onPause and onPrepare
                // below only log.
                if (installListener != null) {
                    installListener.onFail("下载失败");
                }
            }
        }

        @Override
        public void onFail(DownloadEntity entity, Throwable e) {
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                Log.e("DownloadHelper", "onFail");
            }
        }

        @Override
        public void onPause(DownloadEntity entity) {
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                Log.e("DownloadHelper", "暂停");
            }
        }

        @Override
        public void onPrepare(DownloadEntity entity) {
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                Log.e("DownloadHelper", "准备下载。");
            }
        }

        @Override
        public void onSuccess(DownloadEntity entity, File targetApkFile) {
            if (mDownloadUrl.equals(entity.getApkUrl())) {
                Log.e("DownloadHelper", "下载成功");

                // Only plugin downloads lead to installation; other download types just log the
                // success line.
                if (entity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN) {
                    Log.e("DownloadHelper", "插件apk下载 " + entity.getExtendsParams());
                    final SortedMap<String, String> sdkParam = new TreeMap<String, String>(); //上传数据
                    JSONObject upeloadjsonObject = new JSONObject();
                    JSONArray upeloadjsonArray = new JSONArray();
                    JSONObject upeload = new JSONObject();

                    try {
                        upeload.put("down_pluginName", pluginName);
                        // The version is read before installPlugin runs, so the event shows the
                        // version that is being replaced.
                        upeload.put("current_pluginVersion", RePlugin.getPluginVersion(pluginName) + "");
                        upeload.put("down_pluginVersion", extendsParams.get("plugin_ver"));
                        upeloadjsonArray.put(upeload);
                        upeloadjsonObject.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                        upeloadjsonObject.put(PluginEvent.plugin_download_success, upeloadjsonArray);
                        sdkParam.put("ext2", upeloadjsonObject.toString());
                        DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
                        sdkParam.clear();
                        AKLogUtil.d("myplugin", "installUpdatePlugin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Installation uses the extendsParams stored in the observer, not the entity's
                    // own params.
                    installPlugin(context, pluginName, activityName, isUpdate, extendsParams, installListener);
                }
            }
        }

        @Override
        public void onSuccessed(String downloadUrl, int downloadApkType, final TreeMap<String, String> extendsParams, File targetApkFile) {
            // This runs for a task that had already finished before; it installs straight away
            // with the params passed in and sends no download event.
            if (mDownloadUrl.equals(downloadUrl)) {
                Log.e("DownloadHelper", "下载成功【之前下载成功的任务。再次发起下载，则回调此方法】");

                if (downloadApkType == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN) {
                    Log.e("DownloadHelper", "插件apk下载 " + extendsParams);
                    installPlugin(context, pluginName, activityName, isUpdate, extendsParams, installListener);
                }
            }
        }
    }

    /**
     * @description 下载单个插件
     */
    public void downSinglePlugin(Context context, String downloadUrl, String pluginName, String activityName, boolean isUpdate, TreeMap<String, String> extendsParams, InstallListener installListener) {
        // The observer is registered before the download starts, so it is already in place when
        // the first events arrive.
        DownloadObserverImpl observer = new DownloadObserverImpl(downloadUrl, context, pluginName, activityName, isUpdate, extendsParams, installListener);
        DownloadHelper.registerObserver(observer);

        String plugin_name = extendsParams.get("plugin_name");
        String md5 = extendsParams.get("md5");
        String plugin_ver = extendsParams.get("plugin_ver");
        String update_url = extendsParams.get("update_url");
        String isShowNotification = extendsParams.get("isShowNotification");
        String content = extendsParams.get("content");
        // The task key joins name, version and hash, for example "chat_5_" followed by the hash,
        // so a new version or hash gets its own task.
        DownloadHelper.startDownload(downloadUrl, plugin_name + "_" + plugin_ver + "_" + md5, extendsParams, isShowNotification, content);
    }

    /**
     * @param context      调用startActivity(intent)的上下文
     * @param pkgName      插件名(即插件的包名)
     * @param activityName 插件的Activity名
     * @description 打开插件指定Activity
     */
    public void openActivity(Context context, String pkgName, String activityName) {
        // createIntent targets the named activity inside the plugin, and RePlugin.startActivity
        // resolves it through the plugin framework.
        Intent intent = RePlugin.createIntent(pkgName, activityName);
        RePlugin.startActivity(context, intent);
    }

    /**
     * @param context      调用startActivity(intent)的上下文
     * @param pkgName      插件名(即插件的包名)
     * @param activityName 插件的Activity名
     * @description 打开插件指定Activity
     */
    public void openActivity(Context context, Intent intent, String pkgName, String activityName) {
        // The plugin name is used as the component's package, and any extras the caller already
        // put in the intent are kept.
        ComponentName componentName = new ComponentName(pkgName, activityName);
        intent.setComponent(componentName);
        RePlugin.startActivity(context, intent);
    }

    /**
     * @param activity     调用startActivityForResult(intent)的上下文
     * @param intent       跳转用Intent
     * @param pkgName      插件名(即插件的包名)
     * @param activityName 插件的Activity名
     * @description 打开插件指定Activity
     */
    public void openActivityForResult(Activity activity, Intent intent, String pkgName, String activityName, int requestCode) {
        ComponentName componentName = new ComponentName(pkgName, activityName);
        intent.setComponent(componentName);
        // No options Bundle is passed; the result returns to the activity's onActivityResult with
        // requestCode.
        RePlugin.startActivityForResult(activity, intent, requestCode, null);
    }

    /**
     * @param pkgName      插件名(即插件的包名)
     * @param activityName 插件的Activity名
     * @description 已安装时打开插件指定Activity，并检查插件是否有更新
     */
    public void openPlugin(Context context, String pkgName, String activityName, InstallListener installListener) {
        // An installed plugin opens at once and the listener gets onSuccess; the update check
        // still runs afterwards and can only preload. A missing plugin is opened later, by
        // installPlugin once the download finishes.
        if (RePlugin.isPluginInstalled(pkgName)) {
            openActivity(context, pkgName, activityName);
            if (installListener != null) {
                installListener.onSuccess();
            }
            externalPluginUpdateCheck(context, pkgName, activityName, installListener);
        } else {
            externalPluginUpdateCheck(context, pkgName, activityName, installListener);
        }
    }

    /**
     * @description 外置插件安装
     */
    public void installPlugin(final Context context, final String next_pkgName, final String next_activityName, final boolean isUpdate, final TreeMap<String, String> extendsParams, final InstallListener installListener) {
        // RePlugin.install is given the "apkPath" entry. None of the code here puts that key into
        // the map, so it has to be present before this call.
        String fileDir = extendsParams.get("apkPath");
        String plugin_name = extendsParams.get("plugin_name");
        String md5 = extendsParams.get("md5");
        String plugin_ver = extendsParams.get("plugin_ver");
        String update_url = extendsParams.get("update_url");
        String isShowNotification = extendsParams.get("isShowNotification");
        String content = extendsParams.get("content");
        String update_type = extendsParams.get("update_type");
        String apk_name = ToolsUtils.getApkName(update_url);
        File file = new File(fileDir, apk_name);
        final PluginInfo info = RePlugin.install(fileDir);
        final SortedMap<String, String> sdkParam = new TreeMap<String, String>(); //上传数据
        // A null PluginInfo means installation failed, and the else branch below handles it.
        if (null != info) {
            // For updates the plugin is only preloaded, not opened, and the listener gets
            // onPreload instead of onSuccess.
            if (isUpdate) {//预加载
                RePlugin.preload(info);
                if (installListener != null) {
                    installListener.onPreload();
                }
                AKLogUtil.d("plugin", "外置预加载" + next_pkgName + "|" + extendsParams.get("plugin_ver"));
                final JSONObject upeload = new JSONObject();
                try {
                    upeload.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                    upeload.put("down_pluginName", plugin_name);
                    upeload.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
                    upeload.put("down_pluginVersion", plugin_ver);
                    upeload.put("install_state", "preload");
                    upeload.put("plugin_update_type", update_type);
                    sdkParam.put("ext2", upeload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
                sdkParam.clear();
            } else {//开启插件界面
                // The activity is started on a new thread, and the listener and event follow on
                // the UI thread. The context must be an Activity for the cast below to succeed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = RePlugin.createIntent(info.getName(), next_activityName);
                        RePlugin.startActivity(context, intent);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The success event is sent only when a listener was supplied.
                                if (installListener != null) {
                                    AKLogUtil.d("plugin", "外置安装成功" + next_pkgName + "|" + extendsParams.get("plugin_ver"));
                                    installListener.onSuccess();

                                    final JSONObject upeload = new JSONObject();
                                    try {
                                        upeload.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                                        upeload.put("down_pluginName", plugin_name);
                                        upeload.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
                                        upeload.put("down_pluginVersion", plugin_ver);
                                        upeload.put("install_state", "install_success");
                                        upeload.put("plugin_update_type", update_type);
                                        sdkParam.put("ext2", upeload.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
                                    sdkParam.clear();
                                }
                            }
                        });
                    }
                }).start();
            }
        } else {
            // The failure is reported to the listener and the event is sent only when a listener
            // was supplied.
            if (installListener != null) {
                AKLogUtil.d("plugin", "外置安装失败" + next_pkgName + "|" + extendsParams.get("plugin_ver"));
                installListener.onFail("安装失败");
                final JSONObject upeload = new JSONObject();
                try {
                    upeload.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
                    upeload.put("down_pluginName", plugin_name);
                    upeload.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
                    upeload.put("down_pluginVersion", plugin_ver);
                    upeload.put("install_state", "install_fail");
                    upeload.put("plugin_update_type", update_type);
                    sdkParam.put("ext2", upeload.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
                sdkParam.clear();
            }
        }

    }

    /**
     * @description 安装监听
     */
    public interface InstallListener {
        /**
         * Called after an update has been installed and preloaded without opening it.
         */
        void onPreload();

        /**
         * Called when an installed plugin is opened, or when a fresh install has launched its
         * activity.
         */
        void onSuccess();

        /**
         * The message names the failing stage: fetching the update, downloading, or installing.
         */
        void onFail(String message);

        /**
         * Values run from 0 to 100 and are 0 while the total size is still unknown.
         */
        void onInstalling(int percent);
    }
}
