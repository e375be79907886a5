/*
 * Keeps one process-wide registry of IPublic binder proxies fetched from RePlugin plugins, held
 * both in a name-keyed map and in a list used for broadcasting. init() adds the fixed names in
 * pluginArr to pluginNameList and fetches the binder of each listed plugin, while initReYun()
 * empties the registry and binds the REYUN plugin. setActivity and setmInitTime write into each
 * listed plugin's HostConfig singleton by reflection, so they only reach plugins that init() or
 * initReYun() listed beforehand. AidlPluginImp and the per-plugin wrappers read the registry
 * through getIPublicImpl and getIPublicInstance.
 */
package com.obbenex.sdk.aidl;

import android.app.Activity;
import android.os.IBinder;

import cc.sylerel.IPublic;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AidlManager {
    /**
     * Not in pluginArr, so init() never adds it; it enters the name list only through initReYun().
     */
    private static final String AkSDK_REYUN = "AkSDK_REYUN";
    /**
     * Names init() adds to pluginNameList, in this order; getPluginArr hands out this same array,
     * so changing an element changes what the next init() adds.
     */
    private static String[] pluginArr = {"AkSDK_Notice", "AkSDK_FloatBall", "AkSDK_Push", "AkSDK_ExtendOne", "AkSDK_ExtendTwo"};

    private Activity mActivity;
    private static final AidlManager INSTANCE = new AidlManager();

    /**
     * Sent to plugins only from setmInitTime(), so the default 0 is never pushed unless it is
     * passed in.
     */
    private long mInitTime = 0;

    /**
     * Plugins that setActivity and setmInitTime reach; it only grows, through init() and
     * initReYun().
     */
    private List<String> pluginNameList = new ArrayList<>();
    /**
     * Binders in bind order, used for broadcasting; a plugin that is bound again moves to the end.
     */
    private List<IPublic> mIPublicImpl = new ArrayList<>();
    /**
     * Maps a name to its current binder; every value is also in mIPublicImpl, so the two are
     * changed together.
     */
    private Map<String, IPublic> map = new HashMap<>();

    /**
     * Held only by init() and initReYun(); the readers and the reflection setters run without it.
     */
    private final Object mLockObj = new Object();

    private AidlManager() {
    }

    private IPublic fetchBinder(String pluginName) {
        // A null binder yields null instead of a proxy, which callers treat as the plugin not
        // being bound.
        IBinder remoteBinder = RePlugin.fetchBinder(pluginName, "AkSDK_Binder_PublicImpl");
        return remoteBinder == null ? null : IPublic.Stub.asInterface(remoteBinder);
    }

    public static AidlManager getInstance() {
        return INSTANCE;
    }

    public static String[] getPluginArr() {
        return pluginArr;
    }

    /**
     * Plugins with no binder or a failing fetch are skipped; one failure does not stop the rest.
     * A plugin bound again (REYUN after initReYun(), any plugin on a later init()) replaces its
     * earlier binder, so it hears each call once. Called under mLockObj from init().
     */
    private void initPluginBinder() {
        Iterator<String> it = pluginNameList.iterator();

        while(true) {
            while(true) {
                while(it.hasNext()) {
                    String pluginName = it.next();

                    try {
                        IPublic iPublic = this.fetchBinder(pluginName);
                        if (iPublic != null) {
                            // When the plugin had no earlier binder, map.get gives null and the
                            // remove changes nothing, since null is never added to the list.
                            this.mIPublicImpl.remove(this.map.get(pluginName));
                            this.mIPublicImpl.add(iPublic);
                            this.map.put(pluginName, iPublic);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    }

    private void setInitTime() {
        Iterator<String> iterator = this.pluginNameList.iterator();

        while(true) {
            while(iterator.hasNext()) {
                String pluginName = iterator.next();

                try {
                    ClassLoader pluginClassLoader = RePlugin.fetchClassLoader(pluginName);
                    if (pluginClassLoader != null) {
                        // Loaded through the plugin's own class loader, so the value lands in that
                        // plugin's HostConfig, one plugin at a time.
                        Class<?> hostConfigClazz = pluginClassLoader.loadClass("cc.sylerel.publicclass.config.HostConfig");
                        Object hostConfigInstance = hostConfigClazz.getDeclaredMethod("getInstance").invoke((Object)null);
                        Field mInitTimeField = hostConfigClazz.getDeclaredField("mInitTime");
                        mInitTimeField.set(hostConfigInstance, this.mInitTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }
    }

    private void setPluginsActivity() {
        for (String pluginName : this.pluginNameList) {
            try {
                ClassLoader pluginClassLoader = RePlugin.fetchClassLoader(pluginName);
                if (pluginClassLoader != null) {
                    Class<?> hostConfigClazz = pluginClassLoader.loadClass("cc.sylerel.publicclass.config.HostConfig");
                    Object hostConfigInstance = hostConfigClazz.getDeclaredMethod("getInstance").invoke((Object) null);
                    Field mHostActivityField = hostConfigClazz.getDeclaredField("mHostActivity");
                    mHostActivityField.set(hostConfigInstance, this.mActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public List<IPublic> getIPublicImpl() {
        // Returns the live list, not a copy, so AidlPluginImp sees later binds and the clear done
        // by initReYun().
        return this.mIPublicImpl;
    }

    public IPublic getIPublicInstance(String pluginName) {
        // Null until the plugin is bound, and after initReYun() null for every name but REYUN
        // until init() runs again.
        return this.map.get(pluginName);
    }

    /**
     * The name list only gains names, so repeated calls do not list a plugin twice; each call
     * fetches the binders again.
     */
    public void init() {
        synchronized (this.mLockObj) {
            String[] plugins = pluginArr;
            int length = plugins.length;

            for (int i = 0; i < length; ++i) {
                String pluginName;
                try {
                    pluginName = plugins[i];
                } catch (Throwable e) {
                    throw new IllegalMonitorStateException();
                }
                if (!this.pluginNameList.contains(pluginName)) {
                    this.pluginNameList.add(pluginName);
                }
            }
            this.initPluginBinder();
        }
    }

    //初始化REYUN插件
    public void initReYun() {
        // Both collections are emptied under the lock, so after this call only the REYUN binder is
        // held even if init() ran before.
        synchronized(this.mLockObj) {
            this.mIPublicImpl.clear();
            this.map.clear();
            if (!this.pluginNameList.contains(AkSDK_REYUN)) {
                this.pluginNameList.add(AkSDK_REYUN);
            }

            IPublic mIPublic = this.fetchBinder(AkSDK_REYUN);
            if (mIPublic != null) {
                // The list was just cleared, so this check passes and the binder becomes its only
                // entry.
                if (!this.mIPublicImpl.contains(mIPublic)) {
                    this.mIPublicImpl.add(mIPublic);
                }

                this.map.put(AkSDK_REYUN, mIPublic);
            }

        }
    }


    public void initStyle(String json) {
        // Runs without mLockObj; a plugin that throws is printed and the rest still get the style
        // JSON.
        Iterator<IPublic> iterator = this.mIPublicImpl.iterator();

        while(iterator.hasNext()) {
            IPublic mIPublic = iterator.next();

            try {
                mIPublic.initStyle(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setActivity(Activity activity) {
        // Only plugins already listed get the activity; a plugin listed by a later init() needs
        // another call.
        this.mActivity = activity;
        this.setPluginsActivity();
    }

    /**
     * Like setActivity: set it after init() so the plugin list is filled.
     */
    public void setmInitTime(long initTime) {
        this.mInitTime = initTime;
        this.setInitTime();
    }
}
