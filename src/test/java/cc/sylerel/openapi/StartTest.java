/*
 * Drives the SDK as a game would under Robolectric, against a PlatformServer that is started
 * before each test and stopped after it. Each test checks what reaches four places: the game's
 * init callback, a recording public plugin, a recording statistics plugin and the server's event
 * log. setUp registers the public plugin that appends to pluginLog. initAndWait grants the
 * phone-state permission, calls init, runs the activity the init launched, and loops the main
 * thread until the callback has fired once. waitForEvent polls server.events for an event by name.
 * STATS_LOG is static and written by every RecordingStatistics instance, so the lifecycle test
 * clears it right after adding the plugin.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.qihoo360.replugin.RePlugin;

import java.util.List;
import java.util.Map;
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

/** App start, SDK init, lifecycle and role events, and the event log, as a game drives them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** What the game heard, code then data. */
    private final List<Object[]> heard = new CopyOnWriteArrayList<Object[]>();
    /** What a plugin heard: hook names, with the data where there is some. */
    private final List<String> pluginLog = new CopyOnWriteArrayList<String>();
    /** What statistics plugins heard (they are made by class name, so the log is shared). */
    static final List<String> STATS_LOG = new CopyOnWriteArrayList<String>();

    /**
     * Fresh for each test. Tests read its events and accounts, seed its initData and replace its
     * answers.
     */
    private PlatformServer server;
    /**
     * A plain Activity built through its full start lifecycle. init and launchNext both run
     * against it.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin is added to the AkPublicPlugin singleton. Each hook appends its name, plus
        // its data where the hook carries some, so a test can compare the whole sequence as one
        // string.
        AkPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
            @Override public void initChannel() { pluginLog.add("initChannel"); }
            @Override public void initSuccessData(JSONObject data) { pluginLog.add("initSuccessData " + data); }
            @Override public void onCreate(Bundle b) { pluginLog.add("onCreate"); }
            @Override public void onResume() { pluginLog.add("onResume"); }
            @Override public void onDestroy() { pluginLog.add("onDestroy"); }
            @Override public void onActivityResult(int req, int res, Intent data) { pluginLog.add("onActivityResult " + req); }
            @Override public void enterGame(JSONObject data) { pluginLog.add("enterGame " + data); }
            @Override public void roleUpLevel(JSONObject data) { pluginLog.add("roleUpLevel " + data); }
        });
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private void initAndWait() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The callback only records code and data. The assertions read heard on the test thread
        // once the wait below returns.
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(new Object[]{code, data});
            }
        });
        // launchNext runs the activity that init started from game. until() then drives the main
        // thread until at least one result is heard. That result may be a success or a failure, so
        // callers inspect heard.get(0) themselves.
        Robo.launchNext(game);
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
    }

    private Map<String, String> waitForEvent(final String name) throws Exception {
        // The one-element array lets the anonymous Callable hand its find back, since it can only
        // capture effectively final locals.
        final Map<String, String>[] found = new Map[1];
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop does not stop at the first match, so when several events share the
                // name, the last one in server.events is returned.
                for (Map<String, String> event : server.events) {
                    if (name.equals(event.get("event"))) {
                        found[0] = event;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void appStartsWithBinderCrashCatchingAndInstallEvents() throws Exception {
        // Checks the start-up wiring without any init: the running Application is AkApplication
        // and x.app() returns that same object, the public binder is registered under its name,
        // and a default uncaught-exception handler is set.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AkApplication);
        assertSame(RuntimeEnvironment.getApplication(), x.app());
        assertTrue(RePlugin.globalBinders.get("AkSDK_Global_Binder_PublicImpl") instanceof IPublicImpl);
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        DkmUserInfo user = new DkmUserInfo();
        ((IPublicImpl) RePlugin.globalBinders.get("AkSDK_Global_Binder_PublicImpl")).setUserInfo(user);
        assertSame(user, DkmPluginProxy.getLoginUserInfo());

        // Installing a path that has no file must log application_replugin_install_fail, carrying
        // the path in ext2.
        RePlugin.install("/no/such/plugin.apk");
        assertEquals("/no/such/plugin.apk", waitForEvent("application_replugin_install_fail").get("ext2"));
    }

    @Test
    public void initKeepsServerDataTellsPluginsAndGame() throws Exception {
        // idno_check "1" in the init answer must end up as DKMConfigManager.idno_check being true.
        server.initData.put("idno_check", "1");
        initAndWait();

        assertEquals(AkSDK.INIT_SUCCESS, heard.get(0)[0]);
        assertEquals("initChannel", pluginLog.get(0));
        // The plugin hears initChannel first. initSuccessData then gets the whole answer: state 1,
        // with a data object that begins with login_sort.
        assertTrue(pluginLog.get(1).startsWith("initSuccessData {\"state\":1,\"data\":{\"login_sort\""));
        // AK_INITDATA keeps the data part of the answer, and the server's default login_sort has
        // three entries.
        assertEquals(3, AkSDKConfig.AK_INITDATA.getJSONArray("login_sort").length());
        assertTrue(DKMConfigManager.idno_check);
    }

    @Test
    public void failingAnswerAndMissingServerReachGameAsFailure() throws Exception {
        // First round: the server answers init with a failure. Its msg reaches the game under
        // INIT_FAIL, and no plugin hears initSuccessData.
        server.setAnswer("/sdk/init", PlatformServer.failure("维护中"));
        initAndWait();
        assertEquals(AkSDK.INIT_FAIL, heard.get(0)[0]);
        assertEquals("维护中", ((JSONObject) heard.get(0)[1]).getString("msg"));
        assertFalse(pluginLog.toString().contains("initSuccessData"));

        // Second round: with the server stopped, the same init still fails, with a msg of its own
        // that is not empty. heard is cleared first so that index 0 is this round's answer.
        PlatformServer.stop();
        heard.clear();
        initAndWait();
        assertEquals(AkSDK.INIT_FAIL, heard.get(0)[0]);
        assertFalse(((JSONObject) heard.get(0)[1]).getString("msg").isEmpty());
    }

    /** A statistics plugin, made by AKStatistics from its class name. */
    public static class RecordingStatistics implements IStatistics {
        public void initWithKeyAndChannelId(Context c, String key, String channel) { }
        public void onCreate(Bundle b) { STATS_LOG.add("onCreate"); }
        public void onStart() { }
        public void onRestart() { }
        public void onResume() { STATS_LOG.add("onResume"); }
        public void onPause() { }
        public void onStop() { }
        public void onDestroy() { STATS_LOG.add("onDestroy"); }
        public void exitSdk() { }
        public void onLoginBtn(String u) { }
        public void onLoginInter(String u) { }
        public void onRegisterBtn(String u) { }
        public void onRegisterInter(String u) { }
        public void setEvent(String e) { }
        /**
         * Logs the event name followed by the role's level, so an enterGame at level 1 shows up as
         * "enterGame 1".
         */
        public void setGameEvent(AkRoleParam role, String e) { STATS_LOG.add(e + " " + role.getRoleLevel()); }
        public void setRegisterWithAccountID(String u) { }
        public void setLoginSuccessBusiness(String u) { }
        public void setPaymentStart(String o, String u, String m, float f) { }
        public void setPayment(String o, String u, String m, float f) { }
        public void setGamePaymentStart(AkRoleParam r, AkPayParam p, String t, String o, String u, float m, float rate, String pm, int price) { }
        public void setGamePayment(AkRoleParam r, AkPayParam p, String t, String o, String u, float m, float rate, String pm, int price) { }
    }

    @Test
    public void lifecycleAndRoleEventsReachPluginsAndStatistics() {
        // The plugin is added by class name, so AKStatistics makes its own instance. STATS_LOG is
        // cleared after the add, which drops anything logged earlier, including by other tests.
        AKStatistics.getInstance().addPlugin(RecordingStatistics.class.getName());
        STATS_LOG.clear();
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r1");
        role.setRoleLevel(1);

        AkSDK sdk = AkSDK.getInstance();
        // The hooks run in a fixed order. The plugin log must match that order exactly, while the
        // statistics log is only checked to contain each entry.
        sdk.onCreate(null);
        sdk.onResume();
        sdk.onActivityResult(7, Activity.RESULT_OK, null);
        sdk.enterGame(role);
        AkRoleParam up = new AkRoleParam();
        up.setRoleId("r1");
        up.setRoleLevel(2);
        sdk.roleUpLevel(up);
        sdk.onDestroy();

        // The role JSON carries role_name and server_name as empty strings when they were never
        // set.
        assertEquals("[onCreate, onResume, onActivityResult 7, "
                + "enterGame {\"role_id\":\"r1\",\"role_name\":\"\",\"role_level\":1,\"server_name\":\"\"}, "
                + "roleUpLevel {\"role_id\":\"r1\",\"role_name\":\"\",\"role_level\":2,\"server_name\":\"\"}, "
                + "onDestroy]", pluginLog.toString());
        assertTrue(STATS_LOG.containsAll(java.util.Arrays.asList("onCreate", "onResume", "enterGame 1", "roleUpLevel 2", "onDestroy")));
        // After roleUpLevel, the role the SDK keeps is the up object itself, not the role entered
        // with.
        assertSame(up, AkSDKConfig.onEnterRoleInfo);
    }

    @Test
    public void eventReachesServerLogWithAccountAndRole() throws Exception {
        // The account fields are set directly on AkSDKConfig and the role through enterGame. The
        // tracked event must carry both as strings; for example, role level 30 arrives as "30".
        AkSDKConfig.sNewUid = "1001";
        AkSDKConfig.sUserName = "alice";
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r9");
        role.setRoleName("Hero");
        role.setServerName("S1");
        role.setRoleLevel(30);
        AkSDK.getInstance().enterGame(role);

        // ext1 is passed as a key/value pair and must come through under the same key.
        DkmUpdataEventCls.trackEventForParam("open_user_win_success", "ext1", "x");
        Map<String, String> event = waitForEvent("open_user_win_success");
        assertEquals("1001", event.get("uid"));
        assertEquals("alice", event.get("user_name"));
        assertEquals("r9", event.get("role_id"));
        assertEquals("Hero", event.get("role_name"));
        assertEquals("S1", event.get("server_name"));
        assertEquals("30", event.get("role_level"));
        assertEquals("x", event.get("ext1"));
        assertFalse(event.get("oaid").isEmpty()); // the device's id, from the start
    }
}
