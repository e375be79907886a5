/*
 * Keeps one shared, ordered list of IPublicPlugin objects and forwards each SDK event and Activity
 * callback to it. The event hooks, such as loginSuccess or PaySuccess, and onActivityResult reach
 * every plugin; the seven lifecycle hooks go through lifecyclePlugins and skip any plugin that
 * also implements IStatistics. Nothing is ever removed, and a plugin added twice hears each hook
 * twice.
 */
package cc.sylerel.framework.plugin;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The registry of {@link IPublicPlugin}s: each hook called here goes to every plugin added, in the
 * order they were added.
 */
public class AkPublicPlugin {
    /**
     * Null until the first getInstance call; every caller then shares this one instance and its
     * list.
     */
    private static AkPublicPlugin sInstance;
    // A plugin may add another while a hook runs (an init answer registering a plugin).
    private final List<IPublicPlugin> mPlugins = new CopyOnWriteArrayList<IPublicPlugin>();

    public static synchronized AkPublicPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new AkPublicPlugin();
        }
        return sInstance;
    }

    public void addPlugin(IPublicPlugin plugin) {
        mPlugins.add(plugin);
    }

    /** The plugins that hear the Activity lifecycle here: a statistics plugin hears it from {@link AKStatistics}. */
    private List<IPublicPlugin> lifecyclePlugins() {
        // Built afresh on each lifecycle call from the list's current snapshot, so a plugin added
        // while the loop runs waits for the next call.
        List<IPublicPlugin> plugins = new ArrayList<IPublicPlugin>();
        for (IPublicPlugin plugin : mPlugins) {
            // instanceof checks the object's runtime type, so a subclass of IPublicPlugin that
            // also implements IStatistics is dropped here yet still gets every event hook.
            if (!(plugin instanceof IStatistics)) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    public void ExtendedFunctions(String type, String data) {
        // Each event loop walks the copy-on-write list as it stood when the loop began; an
        // exception from a plugin is not caught, so the plugins after it miss that event.
        for (IPublicPlugin plugin : mPlugins) {
            plugin.ExtendedFunctions(type, data);
        }
    }

    public void OnlineMessage(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.OnlineMessage(data);
        }
    }

    public void PayFail(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.PayFail(data);
        }
    }

    public void PaySuccess(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.PaySuccess(data);
        }
    }

    public void createRole(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.createRole(data);
        }
    }

    public void enterGame(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.enterGame(data);
        }
    }

    public void initSuccessData(JSONObject data) {
        // The same answer object goes to each plugin in turn with no copy, so a change one plugin
        // makes is seen by the plugins after it.
        for (IPublicPlugin plugin : mPlugins) {
            plugin.initSuccessData(data);
        }
    }

    public void loginSuccess(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.loginSuccess(data);
        }
    }

    public void registerSuccess(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.registerSuccess(data);
        }
    }

    public void roleUpLevel(JSONObject data) {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.roleUpLevel(data);
        }
    }

    public void initChannel() {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.initChannel();
        }
    }

    public void initstart() {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.initstart();
        }
    }

    public void login() {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.login();
        }
    }

    public void loginstart() {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.loginstart();
        }
    }

    public void logout() {
        for (IPublicPlugin plugin : mPlugins) {
            plugin.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Not filtered like the lifecycle hooks: a plugin that implements IStatistics receives
        // this too.
        for (IPublicPlugin plugin : mPlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // With no plugins, or only statistics plugins, each lifecycle hook does nothing.
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onStart();
        }
    }

    public void onRestart() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onRestart();
        }
    }

    public void onResume() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IPublicPlugin plugin : lifecyclePlugins()) {
            plugin.onDestroy();
        }
    }
}
