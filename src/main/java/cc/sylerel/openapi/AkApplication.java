/*
 * Application class for a RePlugin host. attachBaseContext installs multidex, starts crash
 * catching and the SDK's base-context hook, then picks a splash theme and requests an OAID whose
 * callback fills dkmHttp.OAID. onCreate registers a global binder for plugins, forwards to the SDK
 * and, if present, initializes an ad class found by reflection. The overridden createConfig and
 * createCallbacks hand RePlugin the two inner callback classes, which log plugin events and report
 * install outcomes through DkmUpdataEventCls.
 */
package cc.sylerel.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import cc.dkm.OAIDUtil;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.crash.CatchExceptionManager;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.qihoo360.mobilesafe.core.BuildConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Method;
import java.util.SortedMap;
import java.util.TreeMap;

public class AkApplication extends RePluginApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs straight after super so that classes in secondary dex files can be loaded before
        // the SDK code below touches them.
        MultiDex.install(this);
        // Started ahead of the remaining startup steps, so those steps run with crash catching
        // already in place.
        CatchExceptionManager.getInstance().startCatchException(this);
        AkSDK.getInstance().attachBaseContext(base,this);
        // A non-empty "is_change_vedio" value in the "data" preferences wins. Only when it is
        // empty does the "orientation" setting decide: "0", which is also the default when unset,
        // gives the landscape splash, and any other value gives portrait.
        String code = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_change_vedio", "");
        if (!StringUtil.isEmpty(code)) {
            this.setTheme(ResourcesUtil.getStyleId(this, "AkSdkNoBackgroundSplash"));
        } else if ("0".equals(PlatformConfig.getInstance().getData("orientation", "0"))) {
            this.setTheme(ResourcesUtil.getStyleId(this, "AkSdkSplashLand"));
        } else {
            this.setTheme(ResourcesUtil.getStyleId(this, "AkSdkSplashPort"));
        }
        // The id may arrive later through the callback; until then dkmHttp.OAID keeps its previous
        // value, an empty id never overwrites it, and the returned code is only logged.
        int oaidCode = OAIDUtil.getOAID(x.app(), new OAIDUtil.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String s) {
                if(!StringUtil.isEmpty(s)){
                    dkmHttp.OAID = s;
                    AKLogUtil.d("OAIDUtil.getOAID = "+ dkmHttp.OAID);
                }
            }
        });
        AKLogUtil.d("OAIDUtil.code = " + oaidCode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化提供增加方法到main进程
        RePlugin.registerGlobalBinder("AkSDK_Global_Binder_PublicImpl", new IPublicImpl());
        AkSDK.getInstance().applicationOnCreate(getApplicationContext(),this);
        try {
            // Looking the class up by name lets the app run without it; a missing class or missing
            // static Init(Application, boolean) throws, and the exception is swallowed so startup
            // continues.
            Class clazz = Class.forName("com.tencent.gameadsdk.sdk.TencentGameADAPI");
            Method methodInit = clazz.getMethod("Init",Application.class,boolean.class);
            methodInit.invoke(null,AkApplication.this,false);
        }catch (Exception e){

        }
    }

    @Override
    protected RePluginCallbacks createCallbacks() {
        return new HostCallbacks(this);
    }

    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // Plugin class lookups fall back to host classes when a class is not found, and plugin
        // signature checking is switched off.
        c.setUseHostClassIfNotFound(true);
        c.setVerifySign(false);
        c.setEventCallbacks(new HostEventCallbacks(this));
        return c;
    }

    private class HostEventCallbacks extends RePluginEventCallbacks {

        private static final String TAG = "HostEventCallbacks";
        /**
         * A single sorted map reused across callbacks, so each report rewrites ext1 and ext2,
         * which always come out in key order.
         */
        SortedMap<String, String> sdkParam = new TreeMap<>();
        public HostEventCallbacks(Context context) {
            super(context);
        }

        @Override
        public void onInstallPluginFailed(String path, InstallResult r) {

            if (BuildConfig.DEBUG) {
                Log.d(TAG, "onInstallPluginFailed: Failed! path=" + path + "; r=" + r);
            }
            // For a failure, ext1 carries the text form of the InstallResult and ext2 the plugin
            // path.
            sdkParam.put("ext1",  "" + r);
            sdkParam.put("ext2",  "" +path);
            DkmUpdataEventCls.trackEventForParam("application_replugin_install_fail", sdkParam);
            // Emptied after the failure report is sent.
            sdkParam.clear();
            AKLogUtil.d("myplugin","HostEventCallbacks onInstallPluginFailed path="+path+"; r="+r);

            super.onInstallPluginFailed(path, r);
        }

        @Override
        public void onInstallPluginSucceed(PluginInfo info) {
            super.onInstallPluginSucceed(info);
            // 安装成功，上报事件
            if (info != null) {
                String pn = info.getName();
                int ver = info.getVersion();

                // For a success, ext1 is the plugin name and ext2 its version as text, for example
                // "3" for version 3.
                sdkParam.put("ext1",  pn);
                sdkParam.put("ext2",  "" +ver);
                DkmUpdataEventCls.trackEventForParam("application_replugin_install_success", sdkParam);

                AKLogUtil.d("myplugin","application onInstallPluginSucceed" + pn+"$"+ver);
            }
        }

        @Override
        public void onStartActivityCompleted(String plugin, String activity, boolean result) {
            AKLogUtil.d("myplugin","application onStartActivityCompleted:plugin="+plugin+"; activity="+activity+"; result="+result);
            super.onStartActivityCompleted(plugin, activity, result);
        }
    }


    /**
     * Runtime callbacks: when an activity's plugin is missing, they only log the event and leave
     * the outcome to RePlugin's default handling.
     */
    private class HostCallbacks extends RePluginCallbacks {

        private static final String TAG = "HostCallbacks";

        private HostCallbacks(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "onPluginNotExistsForActivity: Start download... p=" + plugin + "; i=" + intent);
            }
            AKLogUtil.d("myplugin","HostEventCallbacks onPluginNotExistsForActivity p="+plugin+"; i="+intent);
            // The boolean result comes entirely from the superclass.
            return super.onPluginNotExistsForActivity(context, plugin, intent, process);
        }
    }
}
