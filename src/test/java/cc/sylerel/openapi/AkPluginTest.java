/*
 * Tests AkPlugin's opening of external plugins and its plugin update batches against a
 * PlatformServer that serves plugins, records plugin checks and logs reported events. setUp starts
 * the server and runs AkSDK.init with READ_PHONE_STATE already granted. It also clears RePlugin's
 * recorded plugins, preloads and started intents and resets AkPlugin's static redownload counter,
 * so each test starts as a new process would. Waits go through Robo.until, and most assertions
 * read the ext2 payloads of logged events by event name, in log order. Cases cover an uninstalled,
 * an installed and an outdated plugin, server and install failures, MD5-checked batches and the
 * cap on redownloads after failed MD5 checks.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cc.sylerel.Robo;
import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;

import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** External plugins and plugin update batches, as the game asks for them and the server answers. */
@RunWith(RobolectricTestRunner.class)
public class AkPluginTest {

    /**
     * Listener outcomes in arrival order; a failure entry includes its message, so tests can match
     * it exactly.
     */
    private final List<String> listener = new CopyOnWriteArrayList<String>();
    private final AkPlugin.InstallListener installListener = new AkPlugin.InstallListener() {
        @Override public void onPreload() { listener.add("preload"); }
        @Override public void onSuccess() { listener.add("success"); }
        @Override public void onFail(String message) { listener.add("fail " + message); }
        // Progress is not recorded, so the list holds only outcome entries.
        @Override public void onInstalling(int percent) { }
    };
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before init, so init's permission step ends without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
            }
        });
        // Launches the activity init started, so init can go on.
        Robo.launchNext(game);
        RePlugin.plugins.clear();
        RePlugin.preloaded.clear();
        RePlugin.startedIntents.clear();
        // culDownloadCount is a private static counter that lives as long as the process; setting
        // it back to 0 by reflection gives every test a fresh cap of ten redownloads.
        Field redownloads = AkPlugin.class.getDeclaredField("culDownloadCount");
        redownloads.setAccessible(true);
        redownloads.set(null, 0); // as in a new process
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private void until(final Callable<Boolean> condition) throws Exception {
        Robo.until(condition);
    }

    private void untilHeard(final String entry) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.contains(entry);
            }
        });
    }

    /** The ext2 of each event of that name the server logged, in order. */
    private List<String> events(String name) {
        // Reads server.events as it stands at the call, so callers poll until the count they need
        // is reached.
        List<String> found = new ArrayList<String>();
        for (Map<String, String> event : server.events) {
            if (name.equals(event.get("event"))) {
                found.add(event.get("ext2"));
            }
        }
        return found;
    }

    private void untilEvents(final String name, final int count) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events(name).size() >= count;
            }
        });
    }

    /** The batch entry for a plugin of the server's update info. */
    private static ArrayList<PluginUpdateBean> batch(JSONObject info) throws Exception {
        // Copies the server's update info into the bean and its params: URL, name, version, md5
        // and update type.
        PluginUpdateBean bean = new PluginUpdateBean();
        bean.setApkUrl(info.getString("update_url"));
        bean.setApkName(info.getString("plugin_name"));
        bean.setIsShowNotification("0");
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("plugin_name", info.getString("plugin_name"));
        params.put("plugin_ver", info.getString("plugin_ver"));
        params.put("md5", info.getString("md5"));
        params.put("update_type", info.getString("update_type"));
        bean.setExtendsParams(params);
        // A one-entry mutable list, the form downPlugin receives in these tests.
        return new ArrayList<PluginUpdateBean>(Arrays.asList(bean));
    }

    private String lastOpened() {
        // Takes the latest started intent; throws if nothing has been started.
        Intent intent = RePlugin.startedIntents.get(RePlugin.startedIntents.size() - 1);
        return intent.getComponent().getPackageName() + "/" + intent.getComponent().getClassName();
    }

    @Test
    public void externalPluginIsDownloadedInstalledAndOpenedAndAnInstalledOneOpensAtOnce() throws Exception {
        server.putPlugin("gift", 2, 1);
        // Not installed yet: the plugin is fetched, installed, reported as success, opened, and
        // one install event is logged.
        AkPlugin.getInstance().openPlugin(game, "gift", "gift.MainActivity", installListener);
        untilHeard("success");
        assertEquals(2, RePlugin.getPluginVersion("gift"));
        assertEquals("gift/gift.MainActivity", lastOpened());
        untilEvents("plugin_install", 1);
        // The install event's ext2 is JSON naming the plugin and its install state.
        JSONObject installed = new JSONObject(events("plugin_install").get(0));
        assertEquals("gift", installed.getString("down_pluginName"));
        assertEquals("install_success", installed.getString("install_state"));

        // Installed and nothing newer: opened at once, no download.
        listener.clear();
        RePlugin.startedIntents.clear();
        AkPlugin.getInstance().openPlugin(game, "gift", "gift.MainActivity", installListener);
        // This time the answer arrives before openPlugin returns, unlike the first call, which had
        // to download first.
        assertEquals(Arrays.asList("success"), listener);
        assertEquals("gift/gift.MainActivity", lastOpened());
        // A server check still runs after opening; the second recorded check carries the installed
        // version 2.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pluginChecks.size() == 2;
            }
        });
        assertEquals(2, new JSONObject(server.pluginChecks.get(1).get("plugin_info")).getInt("plugin_ver"));

        // A newer one on the server: opened at once, the update downloaded and preloaded.
        server.putPlugin("gift", 3, 1);
        // Version 3 on the server: the installed plugin opens, then the newer file is downloaded
        // and preloaded, reported to the listener and logged as the second install event.
        AkPlugin.getInstance().openPlugin(game, "gift", "gift.MainActivity", installListener);
        untilHeard("preload");
        assertEquals(3, RePlugin.getPluginVersion("gift"));
        assertEquals(Arrays.asList("gift"), RePlugin.preloaded);
        untilEvents("plugin_install", 2);
        assertEquals("preload", new JSONObject(events("plugin_install").get(1)).getString("install_state"));
    }

    @Test
    public void pluginNotOnTheServerOrNotInstallableFailsToTheListener() throws Exception {
        // With the update endpoint failing, openPlugin reports its own failure message instead of
        // the server's text.
        server.setAnswer("/sdk/plugin/update", PlatformServer.failure("维护中"));
        AkPlugin.getInstance().openPlugin(game, "gift", "gift.MainActivity", installListener);
        untilHeard("fail 获取失败");

        TreeMap<String, String> params = new TreeMap<String, String>();
        // No file exists at apkPath, so the install fails before installPlugin returns, as the
        // second listener entry; nothing is opened, and an install_fail event is logged.
        params.put("apkPath", new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.apk").getPath());
        params.put("plugin_name", "broken");
        params.put("update_url", "http://127.0.0.1/broken.apk");
        AkPlugin.getInstance().installPlugin(game, "broken", "broken.Main", false, params, installListener);
        assertEquals("fail 安装失败", listener.get(1));
        assertTrue(RePlugin.startedIntents.isEmpty());
        untilEvents("plugin_install", 1);
        assertEquals("install_fail", new JSONObject(events("plugin_install").get(0)).getString("install_state"));
    }

    @Test
    public void updateBatchDownloadsChecksTheMd5InstallsAndPreloads() throws Exception {
        // A matching MD5: version 5 is installed and preloaded, and check_md5_success and a
        // preload install state are logged.
        AkPlugin.getInstance().downPlugin(game, batch(server.putPlugin("pay", 5, 1)), 1, 1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RePlugin.preloaded.contains("pay");
            }
        });
        assertEquals(5, RePlugin.getPluginVersion("pay"));
        untilEvents("plugin_check_md5", 1);
        assertTrue(events("plugin_check_md5").get(0).contains("check_md5_success"));
        untilEvents("plugin_install", 1);
        assertTrue(events("plugin_install").get(0).contains("\"install_state\":\"preload\""));
    }

    @Test
    public void forcedUpdateWithABadMd5DeletesTheFileAndDownloadsAgain() throws Exception {
        // Replacing md5 in the update info makes the check fail against the served file.
        JSONObject info = server.putPlugin("core", 7, 2).put("md5", "00000000000000000000000000000000");
        ArrayList<PluginUpdateBean> batch = batch(info);
        // With these arguments the batch opens MyActivity; after the failed check the file is
        // deleted, nothing is installed, and the batch starts again with a second screen and a
        // second download success.
        AkPlugin.getInstance().downPlugin(game, batch, 2, 1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        assertTrue(Robo.launchNext(game) instanceof MyActivity);
        untilEvents("plugin_check_md5_redown", 1);
        untilEvents("plugin_check_md5", 1);
        assertTrue(events("plugin_check_md5").get(0).contains("check_md5_fail"));
        assertFalse(new File(batch.get(0).getExtendsParams().get("apkPath")).exists());
        assertEquals(-1, RePlugin.getPluginVersion("core"));

        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        assertTrue(Robo.launchNext(game) instanceof MyActivity);
        untilEvents("plugin_download_success", 2);
    }

    @Test
    public void badMd5IsDownloadedAgainAtMostTenTimesInAProcess() throws Exception {
        JSONObject info = server.putPlugin("skin", 4, 1).put("md5", "00000000000000000000000000000000");
        AkPlugin.getInstance().downPlugin(game, batch(info), 1, 1);
        // Each failed check logs a redownload event; the tenth is awaited here.
        untilEvents("plugin_check_md5_redown", 10);

        // The next update of the same process: checked once, not downloaded again.
        AkPlugin.getInstance().downPlugin(game, batch(info), 1, 1);
        // The counter outlives the batch: the next batch of the same process logs one more
        // redownload event, numbered 11.
        untilEvents("plugin_check_md5_redown", 11);
        // Waits another 1.5 seconds so that any further download would have time to appear before
        // the counts are taken.
        final long end = System.currentTimeMillis() + 1500;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // No download follows the eleventh failed check, so the successes stay at eleven and the
        // plugin is never installed.
        assertEquals(11, events("plugin_download_success").size());
        assertEquals("11", events("plugin_check_md5_redown").get(10));
        assertEquals(-1, RePlugin.getPluginVersion("skin"));
    }
}
