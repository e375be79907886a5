/*
 * Runs the game-side SDK under Robolectric against a local PlatformServer and checks what four
 * attribution libraries are told and which events the server logs. Each test starts with launch,
 * which empties the libraries' static call lists and configs and clears the AKStatistics
 * singleton, so the plugins are built anew from that launch's init data. The tests then drive
 * register, login, role and pay calls and compare the call lists and the server's events. Values
 * put into server.initData shape the next init, so a test changes them and then calls initAgain or
 * launch again.
 */
package cc.raltato.dkm.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AdsStatistics;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.openapi.AkSDK;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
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
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** The four attribution plugins named in the settings, as a game and the login and pay flows drive them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The one permission the asking flow wants. Tests that skip the asking grant it up front.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The result codes the game's callback receives. A copy-on-write list lets the waits read it
     * while results are added.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
    private final AkSDK sdk = AkSDK.getInstance();
    private PlatformServer server;
    private Activity game;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Saved so that tearDown can restore the default zone for later tests.
        zone = TimeZone.getDefault();
        // A zone whose day is not the UTC day at this hour (+12 in UTC's afternoon, -12 in its
        // morning): toutiao's "today" is the local day.
        boolean afternoon = System.currentTimeMillis() / 3600000 % 24 >= 12;
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon ? "GMT+12:00" : "GMT-12:00"));
        server = PlatformServer.start();
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
        TimeZone.setDefault(zone);
        // A test sets these for its second launch; clearing them keeps them out of the next test.
        AkSDKConfig.sNewUid = "";
        AkSDKConfig.sUserName = "";
    }

    /** A launch of the game: the app starts (the plugins named in the settings are made anew), the game inits and resumes. */
    private void launch(boolean answerPermissions) throws Exception {
        // These lists and configs are static, so they are emptied before each launch. A null
        // config afterwards shows that the library was not started in this launch.
        GameReportHelper.calls.clear();
        AppLog.initConfig = null;
        TurboAgent.calls.clear();
        TurboAgent.config = null;
        GismSDK.calls.clear();
        GismSDK.config = null;
        GDTAction.calls.clear();
        GDTAction.userActionSetId = null;
        ActionUtils.calls.clear();
        // Clears the private static AKStatistics instance, so applicationOnCreate builds the
        // plugins again from the current settings.
        Field instance = AKStatistics.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk.applicationOnCreate(app, app);

        heard.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every result code is recorded, so the code below can wait for INIT_SUCCESS.
        sdk.init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(code);
            }
        });
        sdk.onCreate(null);
        // This first resume comes before the init has finished; launch resumes again at its end.
        sdk.onResume();
        if (answerPermissions) {
            // Nothing asking is started before the answer. The requests asked at once (the
            // game's and the plugins'): the top one asks the player, who grants; each one under
            // it then finds nothing missing.
            assertNull(AppLog.initConfig);
            assertNull(TurboAgent.config);
            assertEquals("[]", GismSDK.calls.toString());
            // The game has started the asking activity. It is launched and its dialog's confirm
            // button is pressed, which starts the system's permission screen.
            Activity asking = Robo.launchNext(game);
            ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewID(app, "btn_sure_ask")).performClick();
            // That screen's intent is taken off the queue so that nothing launches it.
            shadowOf(asking).getNextStartedActivity(); // the system's permission screen
            shadowOf(app).grantPermissions(PHONE);
            // The permission is granted on the shadow app before the result is delivered, so any
            // check made while handling the result finds it granted.
            asking.onRequestPermissionsResult(PermissionFragmentActivity.BASIC_PERMISSION_REQUEST_CODE, PHONE,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Launches each activity the game has queued, one at a time, until none is left.
        while (shadowOf(game).peekNextStartedActivity() != null) {
            Robo.launchNext(game);
        }
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains(AkSDK.INIT_SUCCESS);
            }
        });
        sdk.onResume(); // the game is in front again
    }

    /** The latest event of the last name, once the server has had an event of each name. */
    private Map<String, String> event(final String... names) throws Exception {
        // A one-element array, because the anonymous Callable can only change state through a
        // final reference.
        final Map<String, String>[] last = new Map[1];
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String name : names) {
                    // The holder is reset for each name. A name with no event yet ends the pass
                    // with false and the wait goes on; after the last name it holds that name's
                    // newest event. For example, event("A", "B") returns the newest "B" only once
                    // both an "A" and a "B" have arrived.
                    last[0] = null;
                    for (Map<String, String> event : server.events) {
                        if (name.equals(event.get("event"))) {
                            last[0] = event;
                        }
                    }
                    if (last[0] == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        return last[0];
    }

    private void initAgain() throws Exception {
        heard.clear();
        // Runs init again against the server's current initData. The wait ends on the first
        // result, whether success or not.
        sdk.dkmInit();
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
    }

    private static AkRoleParam role(int level) {
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerName("S1");
        role.setRoleLevel(level);
        return role;
    }

    private static AkPayParam pay(float price) {
        AkPayParam pay = new AkPayParam();
        pay.setPrice(price);
        // The id "60", name "Gems" and desc "60 gems" are the first three values of the purchase
        // reports asserted below.
        pay.setProductId("60");
        pay.setProductName("Gems");
        pay.setProductDesc("60 gems");
        return pay;
    }

    /** A paid order, as the pay flow reports it. */
    private void pays(float price) {
        // The last argument is the price cut to whole units: 6.5f gives 6, and 30.9f gives 30.
        AKStatistics.getInstance().setGamePayment(role(5), pay(price), "t1", "o1", "u1", price, 1f, "wx", (int) price);
    }

    @Test
    public void pluginsInitAfterPermissionAnswerAndReportEachEvent() throws Exception {
        launch(true);
        assertEquals("100001", AppLog.initConfig.aid);
        assertEquals("200001", TurboAgent.config.appId);
        assertEquals("300001", GismSDK.config.appID);
        assertEquals("400001", GDTAction.userActionSetId);
        // Waits for all five init events, then reads the flag of TurboAgent.init. "1" marks a
        // started init, against "0" for the skipped ones in the switch test.
        assertEquals("1", event("TeaAgent.init", "TurboAgent.onAppActive", "GismSDK.init", "GDTAction.init",
                "TurboAgent.init").get("flag"));
        // Each SDK starts once: the two resumes before the answer asked once, the one after asks nothing.
        assertEquals(1, Collections.frequency(TurboAgent.calls, "onAppActive()"));
        assertEquals(1, Collections.frequency(GismSDK.calls, "onLaunchApp()"));
        // The secret key in the logged event is masked.
        assertEquals("***", event("GDTAction.init").get("mGDT_AppSecretKey"));

        AKStatistics stats = AKStatistics.getInstance();
        stats.setRegisterWithAccountID("u1");
        stats.setLoginSuccessBusiness("u1");
        sdk.createRole(role(1));
        sdk.roleUpLevel(role(5));
        stats.setGamePaymentStart(role(5), pay(6.5f), "t1", "o1", "u1", 6.5f, 1f, "wx", 6);
        pays(6.5f);

        assertEquals("[onEventRegister(官方sdk, true), onEventLogin(官方sdk, true), onEventCreateGameRole(r1), "
                + "onEventUpdateLevel(5), onEventPurchase(60 gems, Gems, 60, 1, 官方sdk, u1, true, 6)]",
                GameReportHelper.calls.toString());
        assertTrue(TurboAgent.calls.containsAll(Arrays.asList("onAppActive()", "onRegister()", "onPay(6.5)")));
        assertTrue(GismSDK.calls.containsAll(Arrays.asList("onLaunchApp()",
                "onEvent(onRegisterEvent{isRegisterSuccess=true, registerType=官方sdk})", "onEvent(onRoleEVent{})",
                "onEvent(onUpgradeEvent{level=5})", "onEvent(onPayEvent{isPaySuccess=true, payAmount=6.0, contentName=Gems, "
                        + "contentID=60, contentNum=1, payChannelName=官方sdk, moneyType=u1})")));
        // The purchase value is in hundredths: 6.5 gives "650".
        assertEquals("[logAction(START_APP, {\"length_of_stay\":1}), logAction(REGISTER), logAction(PURCHASE, {\"value\":\"650\"})]",
                GDTAction.calls.toString());
        assertEquals("u1", GDTAction.userUniqueId);
        assertEquals("[onLogin(官方sdk, true), onCreateRole(Hero), onUpdateLevel(5), "
                + "onCheckout(60 gems, Gems, 60, 1, false, Gems, CNY, true)]", ActionUtils.calls.toString());

        // Six register and login events must all reach the server. The accountId is read from the
        // last one, the GDT REGISTER action.
        assertEquals("u1", event("GameReportHelper.onEventRegister", "GameReportHelper.onEventLogin", "TurboAgent.onRegister",
                "GismSDK.onRegisterEvent", "ActionUtils.onLogin", "GDTAction.logAction_ActionType.REGISTER").get("accountId"));
        assertEquals("5", event("GameReportHelper.onEventCreateGameRole", "GismSDK.createRole", "ActionUtils.onCreateRole",
                "GameReportHelper.onEventUpdateLevel", "ActionUtils.onUpdateLevel", "GismSDK.roleUpLevel").get("level"));
        // The same pay of 6.5 is logged as 6 for the toutiao report and GismSDK, 6.5 for
        // TurboAgent, and 650 for GDT.
        assertEquals("6", event("toutiao_setGamePayment").get("price"));
        assertEquals("6.5", event("TurboAgent.onPay").get("ext1"));
        assertEquals("6", event("GismSDK.onPayEvent").get("payAmount"));
        assertEquals("650", event("ActionUtils.onCheckout", "GDTAction.logAction_ActionType.PURCHASE").get("value"));
    }

    @Test
    public void toutiaoPaysTheRealAmountOrOnlyBigFirstDayPays() throws Exception {
        // Granted before launching, so launch(false) runs no asking flow.
        shadowOf(app).grantPermissions(PHONE);
        server.initData.put("toutiao_real_amount", "1");
        launch(false);
        // With toutiao_real_amount set to "1", the pay of 30.9 is reported as 30.
        pays(30.9f);
        assertEquals("[onEventPurchase(60 gems, Gems, 60, 1, 官方sdk, u1, true, 30)]", GameReportHelper.calls.toString());
        assertEquals("30", event("toutiao_setGamePayment").get("price"));

        // The first init of the install keeps its time; a later one does not move it.
        String installed = SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "initTimeMillis", "");
        assertFalse(installed.isEmpty());
        // Both keys stay in initData and take effect at the next init.
        server.initData.put("toutiao_day2_not_upload", "1").put("toutiao_day2_money", "10");
        initAgain();
        assertEquals(installed, SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "initTimeMillis", ""));
        GameReportHelper.calls.clear();
        // Two pays on the install day, then one more after the install time is moved a day back.
        // Of these three, a single report of 12 is expected.
        pays(12f);
        pays(10f);
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "initTimeMillis",
                (System.currentTimeMillis() - 86400000L) + "");
        pays(12f);
        assertEquals("[onEventPurchase(60 gems, Gems, 60, 1, 官方sdk, u1, true, 12)]", GameReportHelper.calls.toString());

        // "2": no purchase report, only the log of the skip.
        server.initData.put("is_toutiao_sdk", "2");
        initAgain();
        // Emptied so that event below finds this pay's log and not an earlier one.
        server.events.clear();
        pays(30f);
        // Still only the earlier report; nothing is added for the pay of 30.
        assertEquals(1, GameReportHelper.calls.size());
        Map<String, String> skipped = event("toutiao_setGamePayment");
        assertEquals("2", skipped.get("flag"));
        assertNull(skipped.get("price"));

        // The ad-type path: an install of today, in this zone's day.
        server.initData.put("is_toutiao_sdk", "1");
        initAgain();
        GameReportHelper.calls.clear();
        // The install time is set to now, so this pay falls on the install day.
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "initTimeMillis", System.currentTimeMillis() + "");
        // Set only around the call and reset to null, so the ad type does not reach later code.
        AkSDKConfig.AK_AD_TYPE = "toutiao";
        new AdsStatistics().setGamePayment(role(5), pay(13f), "t1", "o1", "u1", 13f, 1f, "wx", 13);
        AkSDKConfig.AK_AD_TYPE = null;
        assertEquals("[onEventPurchase(60 gems, Gems, 60, 1, 官方sdk, u1, true, 13)]", GameReportHelper.calls.toString());
    }

    @Test
    public void serverSwitchZeroKeepsThePluginsSilentFromTheNextLaunch() throws Exception {
        shadowOf(app).grantPermissions(PHONE);
        // Every switch is 0 in the first init, yet the first launch still starts TurboAgent; the
        // switches act from the second launch on.
        server.initData.put("is_toutiao_sdk", "0").put("is_kuaishou_sdk", "0").put("is_uc_sdk", "0").put("is_gdt_sdk", "0");
        launch(false);
        // A first launch with the permission granted: KuaiShou starts once and hears each of the two resumes once.
        event("TurboAgent.init", "TurboAgent.onAppActive");
        int inits = 0;
        // Counts TurboAgent.init over all events so far, which all come from the first launch.
        for (Map<String, String> e : server.events) {
            inits += "TurboAgent.init".equals(e.get("event")) ? 1 : 0;
        }
        assertEquals(1, inits);
        // One for each sdk.onResume in launch.
        assertEquals(2, Collections.frequency(TurboAgent.calls, "onPageResume(android.app.Activity)"));
        // The second launch's events carry uid "2", which tells them apart from the first
        // launch's.
        AkSDKConfig.sNewUid = "2";
        AkSDKConfig.sUserName = "next";
        // This launch empties the configs again, so the nulls below show that nothing was started
        // in it.
        launch(false);
        AKStatistics stats = AKStatistics.getInstance();
        stats.setRegisterWithAccountID("u1");
        stats.setLoginSuccessBusiness("u1");
        sdk.createRole(role(1));
        pays(6.5f);

        // The SDKs are never started (so what they are told goes nowhere) and GDT hears nothing.
        assertNull(AppLog.initConfig);
        assertNull(TurboAgent.config);
        assertNull(GismSDK.config);
        assertNull(GDTAction.userActionSetId);
        assertEquals("[]", GDTAction.calls.toString());
        // The next launch's log: each plugin logs the skipped init; only uc's events and GDT's
        // role events are not under the switch. The events are sent apart, so wait for all seven.
        final Map<String, Map<String, String>> next = new TreeMap<String, Map<String, String>>();
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> e : server.events) {
                    if ("2".equals(e.get("uid"))) {
                        next.put(e.get("event"), e);
                    }
                }
                return next.size() >= 7;
            }
        });
        assertEquals("[ActionUtils.onCreateRole, GismSDK.createRole, GismSDK.init, GismSDK.onPayEvent, GismSDK.onRegisterEvent, "
                + "TeaAgent.init, TurboAgent.init]", next.keySet().toString());
        // "0" marks each skipped init.
        assertEquals("0", next.get("TeaAgent.init").get("flag"));
        assertEquals("0", next.get("TurboAgent.init").get("flag"));
        assertEquals("0", next.get("GismSDK.init").get("flag"));
    }
}
