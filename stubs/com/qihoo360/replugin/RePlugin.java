// Stand-in for the RePlugin host library's RePlugin: keeps installed plugins, binders and started intents
// in static collections that a test can read and fill; it loads no plugin code.
//
// Plugin file rule for install(path): the file is a Java properties text (UTF-8) with the keys
//   name=<plugin name>
//   version=<integer version>
// Anything else (missing or unreadable file, a directory, no name, a version that is not an integer)
// fails with InstallResult.READ_PKG_INFO_FAIL. Success and failure are told to the event callbacks of
// the config that RePluginApplication.onCreate kept (RePlugin.config).
// startActivity records the intent in startedIntents; it succeeds when the intent's component package
// names an installed plugin, and otherwise answers what callbacks.onPluginNotExistsForActivity says.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class RePlugin {

    /** Installed plugins by name. */
    public static final Map<String, PluginInfo> plugins = Collections.synchronizedMap(new HashMap<String, PluginInfo>());
    /** Binders each plugin offers: plugin name -> (binder name -> binder). */
    public static final Map<String, Map<String, IBinder>> pluginBinders = Collections.synchronizedMap(new HashMap<String, Map<String, IBinder>>());
    /** Binders the host registered for all plugins, by name. */
    public static final Map<String, IBinder> globalBinders = Collections.synchronizedMap(new HashMap<String, IBinder>());
    /** Class loaders of plugins by name; a plugin without one answers null. */
    public static final Map<String, ClassLoader> classLoaders = Collections.synchronizedMap(new HashMap<String, ClassLoader>());
    /** Every intent startActivity/startActivityForResult was asked to start, in order. */
    public static final List<Intent> startedIntents = new CopyOnWriteArrayList<Intent>();
    /** Names of the plugins preloaded, in order. */
    public static final List<String> preloaded = new CopyOnWriteArrayList<String>();

    /** Kept by RePluginApplication.onCreate (createConfig / createCallbacks); may be null. */
    public static RePluginConfig config;
    public static RePluginCallbacks callbacks;

    /** The "any process" value handed to onPluginNotExistsForActivity. */
    private static final int PROCESS_AUTO = Integer.MIN_VALUE;

    public static IBinder fetchBinder(String pluginName, String binderName) {
        Map<String, IBinder> binders = pluginBinders.get(pluginName);
        return binders == null ? null : binders.get(binderName);
    }

    public static boolean registerGlobalBinder(String name, IBinder binder) {
        globalBinders.put(name, binder);
        return true;
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return classLoaders.get(pluginName);
    }

    /** The installed version, or -1 when the plugin is not installed. */
    public static int getPluginVersion(String pluginName) {
        PluginInfo info = plugins.get(pluginName);
        return info == null ? -1 : info.getVersion();
    }

    public static Intent createIntent(String pluginName, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, cls));
        return intent;
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        return start(activity, intent);
    }

    public static boolean isPluginInstalled(String pluginName) {
        return plugins.containsKey(pluginName);
    }

    /**
     * Reads a UTF-8 properties text with name and version, not a plugin APK as RePlugin's install
     * does. Nothing is copied or loaded; success only adds the entry to plugins, under the trimmed
     * name.
     */
    public static PluginInfo install(String path) {
        PluginInfo info = null;
        if (path != null) {
            Properties properties = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
                properties.load(reader);
                String name = properties.getProperty("name");
                String version = properties.getProperty("version");
                if (name != null && name.trim().length() > 0 && version != null) {
                    info = new PluginInfo(name.trim(), Integer.parseInt(version.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                info = null;
            }
        }
        RePluginEventCallbacks eventCallbacks = config == null ? null : config.eventCallbacks;
        if (info == null) {
            if (eventCallbacks != null) {
                eventCallbacks.onInstallPluginFailed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
            }
            return null;
        }
        plugins.put(info.getName(), info);
        if (eventCallbacks != null) {
            eventCallbacks.onInstallPluginSucceed(info);
        }
        return info;
    }

    /**
     * Only records the name in preloaded, where RePlugin's preload loads the installed plugin's
     * code.
     */
    public static boolean preload(PluginInfo pi) {
        if (pi == null || !isPluginInstalled(pi.getName())) {
            return false;
        }
        preloaded.add(pi.getName());
        return true;
    }

    private static boolean start(Context context, Intent intent) {
        startedIntents.add(intent);
        ComponentName component = intent.getComponent();
        String plugin = component == null ? null : component.getPackageName();
        String activity = component == null ? null : component.getClassName();
        boolean result;
        if (isPluginInstalled(plugin)) {
            result = true;
        } else {
            result = callbacks != null && callbacks.onPluginNotExistsForActivity(context, plugin, intent, PROCESS_AUTO);
        }
        RePluginEventCallbacks eventCallbacks = config == null ? null : config.eventCallbacks;
        if (eventCallbacks != null) {
            eventCallbacks.onStartActivityCompleted(plugin, activity, result);
        }
        return result;
    }
}
