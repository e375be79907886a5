/*
 * Robolectric tests that drive the SDK's push side the way Android would: a boot broadcast, the
 * hourly JobPushService, the Mi, Huawei and vivo push receivers, the initialization broadcast and
 * the tips broadcast. setUp starts a fresh PlatformServer and puts a recording binder under
 * RePlugin.pluginBinders before calling AidlManager init. Tests then check what the server kept
 * (pushSigns, pushReports) and the "kind data" lines the binder heard. Broadcasts are delivered by
 * idling the main looper, and answers that arrive later are awaited with Robo.until and a polled
 * condition. The uid 1001 set on AkSDKConfig is the key the server's online lists are stored
 * under, and the uid the reports must carry.
 */
package com.obbenex.sdk.plugin.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.DkmUserInfo;
import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.openapi.AkSDK;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.obbenex.sdk.aidl.AidlManager;
import com.obbenex.sdk.aidl.PushPlugin;
import com.obbenex.sdk.listener.InitializationAbs;
import com.obbenex.sdk.plugin.tips.TipsBroadcastReceiver;
import com.qihoo360.replugin.RePlugin;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import platform.PlatformServer;

/** Boot, the hourly push poll, the vendors' push messages and the online tips, as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push plugin's binder: what reached it, "call data". */
    static class PushPluginBinder extends AbstractIPublicImpl {
        /**
         * CopyOnWriteArrayList lets binder calls add entries while the test thread reads size()
         * and get() in heardCount and the assertions, without any locking.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();

        @Override public void ExtendedFunctions(String t, String d) { }
        @Override public DkmUserInfo getUserInfo() { return null; }
        @Override public void setUserInfo(DkmUserInfo info) { }
        /**
         * Each callback prefixes its kind, so entries read like "online {...}" or "mi {...}",
         * exactly as the tests compare them.
         */
        @Override public void sdkPushOnlineOnSuccess(String d) { heard.add("online " + d); }
        @Override public void sdkPushOnlineOnFail(String d) { heard.add("offline " + d); }
        @Override public void sdkTipsonline(String d) { heard.add("tips " + d); }
        @Override public void sdkXioamiPushData(String d) { heard.add("mi " + d); }
        @Override public void sdkHuaweiPushData(String d) { heard.add("huawei " + d); }
        @Override public void sdkVivoPushData(String d) { heard.add("vivo " + d); }
        /**
         * Oppo data is not recorded, so nothing it receives ever shows up in heard.
         */
        @Override public void sdkOppoPushData(String d) { }
    }

    /**
     * A new server is started in setUp for every test, and tearDown stops it through the static
     * PlatformServer.stop().
     */
    private PlatformServer server;
    private Application app;
    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own binder
     * with an empty heard list.
     */
    private final PushPluginBinder plugin = new PushPluginBinder();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        // PushPlugin is in use before the push plugin is bound, so only a read at each call reaches it.
        PushPlugin.getInstance().sdkOppoPushData("{}");
        // The binder is registered under plugin "AkSDK_Push" with key "AkSDK_Binder_PublicImpl",
        // and only then is AidlManager initialised.
        RePlugin.pluginBinders.put("AkSDK_Push", Collections.<String, android.os.IBinder>singletonMap("AkSDK_Binder_PublicImpl", plugin));
        AidlManager.getInstance().init();
        // These uid values match the "1001" keys the tests use in server.onlinePushes and
        // server.onlineTips, and the uid asserted on every push report.
        AkSDKConfig.sUid = "1001";
        AkSDKConfig.sNewUid = "1001";
        AkSDKConfig.sUserName = "alice";
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
        // Clearing the map lets the next test's setUp register its own new binder in place of this
        // one.
        RePlugin.pluginBinders.clear();
    }

    /**
     * Builds the condition for Robo.until. It uses >= rather than == so that extra entries heard
     * later cannot stall the wait.
     */
    private Callable<Boolean> heardCount(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plugin.heard.size() >= n;
            }
        };
    }

    /** The sign-ups the server kept, push_id by type. */
    private Map<String, String> signedUp(final int n) throws Exception {
        // The method waits until the server holds at least n sign-ups, then maps type to push_id.
        // If a type repeats, the later sign-up wins.
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushSigns.size() >= n;
            }
        });
        // A TreeMap sorts the keys as strings, so the types "3", "2" and "21" print as {2=...,
        // 21=..., 3=...}. The assertions depend on that order.
        Map<String, String> byType = new TreeMap<String, String>();
        for (Map<String, String> sign : server.pushSigns) {
            byType.put(sign.get("type"), sign.get("push_id"));
        }
        return byType;
    }

    /**
     * The method sends a vendor intent with a "type" extra and, when extra is non-null, one more
     * value. It then idles the main looper so the receivers have run before it returns.
     */
    private void vendorBroadcast(String action, String type, String extra, Serializable value) {
        Intent intent = new Intent(action).putExtra("type", type);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRegistersSwitchedOnPushesSignsThemUpAndStartsTheJob() throws Exception {
        // The Mi app id and key come from this init data. The test later expects key "5551" in
        // MiPushClient.appKey and id "2882" inside the Mi push_id "mi-2882-cc.sylerel".
        AkSDKConfig.AK_INITDATA = new JSONObject().put("push_mi_app_id", "2882").put("push_mi_app_key", "5551");
        Field activity = AkSDK.class.getDeclaredField("mActivity"); // booted: no game Activity yet
        activity.setAccessible(true);
        activity.set(AkSDK.getInstance(), null);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The first service the boot starts must be JobPushService.
        assertEquals(JobPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("5551", MiPushClient.appKey);
        Map<String, String> byType = signedUp(3);
        // The three sign-ups come back as type 2 for Mi, 21 for vivo and 3 for Huawei, each with
        // its own push_id.
        assertEquals("{2=mi-2882-cc.sylerel, 21=vivo-cc.sylerel, 3=hw-cc.sylerel}", byType.toString());
        // Only the type-21 sign-up is checked for open_push_notice "1". The other sign-ups are not
        // checked for it.
        for (Map<String, String> sign : server.pushSigns) {
            if ("21".equals(sign.get("type"))) {
                assertEquals("1", sign.get("open_push_notice"));
            }
        }
    }

    @Test
    public void bootWithoutMetaDataRegistersNoVendorButStillStartsTheJob() throws Exception {
        // Removing the package's meta-data leaves the boot without any vendor settings.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // The vendor stubs keep their state in static fields. Resetting them first means a null or
        // false afterwards shows that this boot set nothing.
        MiPushClient.regId = null;
        PushManager.token = null;
        PushClient.initialized = false;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(JobPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(MiPushClient.regId);
        assertNull(PushManager.token);
        assertFalse(PushClient.initialized);
    }

    @Test
    public void jobAsksServerHourlyAndFallsBackToCachedOfflineList() throws Exception {
        // The server answers uid 1001's online request with one message, msg_id 5.
        server.onlinePushes.put("1001", new JSONArray().put(new JSONObject().put("msg_id", 5).put("title", "Boss")));
        ServiceController<JobPushService> job = Robolectric.buildService(JobPushService.class).create().startCommand(0, 0);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // 3600000 ms is 60 × 60 × 1000, so the scheduled job repeats hourly.
        assertEquals(3600000L, jobs.get(0).getIntervalMillis());

        assertTrue(job.get().onStartJob(null)); // the job runs until the answer is in
        // The job is still unfinished right after onStartJob. It reports finished only once the
        // answer has reached the binder.
        assertFalse(shadowOf(job.get()).getIsJobFinished());
        Robo.until(heardCount(1));
        assertEquals("online {\"list\":[{\"msg_id\":5,\"title\":\"Boss\"}]}", plugin.heard.get(0));
        assertTrue(shadowOf(job.get()).getIsJobFinished());
        job.destroy();

        // the next job's new instance within the hour asks nothing
        job = Robolectric.buildService(JobPushService.class).create();
        // onStartJob returns false when asked again within the hour, meaning there is nothing to
        // run.
        assertFalse(job.get().onStartJob(null));
        job.destroy();
        // The field is static, as setLong(null, …) shows. Zeroing it makes the time since the last
        // ask exceed an hour.
        Field pushTime = JobPushService.class.getDeclaredField("pushTime"); // as if the hour had passed
        pushTime.setAccessible(true);
        pushTime.setLong(null, 0);

        // The online request now fails, which makes the job report offline with the list it kept.
        server.setAnswer("/sdk/push/online", PlatformServer.failure("busy"));
        job = Robolectric.buildService(JobPushService.class).create();
        job.get().onStartJob(null);
        Robo.until(heardCount(2));
        // Entry 0 still holds the first run's "online" line, because the same binder lives through
        // the whole test.
        assertEquals("offline [{\"msg_id\":5,\"title\":\"Boss\"}]", plugin.heard.get(1)); // the last answer's list
        job.destroy();
    }

    @Test
    public void initializationBroadcastReachesListenerUntilDestroyed() {
        // A one-element array gives the anonymous listener a counter it can change while the
        // captured reference stays final.
        final int[] count = new int[1];
        InitializationAbs listener = new InitializationAbs(app) {
            @Override
            public void onInitConnectorSuccess() {
                count[0]++;
            }

            @Override
            public void onInitConnectorFailure() {
            }
        };
        // Only the broadcast sent between onCreateAbs and onDestroyAbs is counted, so the second
        // broadcast leaves count at 1.
        listener.onCreateAbs();
        app.sendBroadcast(new Intent("dkmsdk.action.initialization"));
        shadowOf(Looper.getMainLooper()).idle();
        listener.onDestroyAbs();
        app.sendBroadcast(new Intent("dkmsdk.action.initialization"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count[0]);
    }

    @Test
    public void vendorTokensArrivalsAndClicksReachServerAndPushPlugin() throws Exception {
        // Mi: the arrival is reported, the click goes to the plugin.
        vendorBroadcast(PushMessageReceiver.ACTION, "notification_arrived", "message", new MiPushMessage("{\"msgId\":12}", null, null, null));
        // The clicked Mi message's content reaches the binder as "mi {\"page\":\"shop\"}".
        vendorBroadcast(PushMessageReceiver.ACTION, "notification_clicked", "message", new MiPushMessage("{\"page\":\"shop\"}", "news", null, null));
        // Huawei: a token is signed up once, a pass-through message reported, the click's last object handed on.
        vendorBroadcast(PushReceiver.ACTION, "token", "token", "hw-1");
        // The same token is sent twice, but the total of two sign-ups checked later shows it was
        // signed up once.
        vendorBroadcast(PushReceiver.ACTION, "token", "token", "hw-1");
        // The Huawei pass-through body arrives as UTF-8 bytes. Its content 33 becomes msg_id 33 in
        // the type 9 report.
        Intent msg = new Intent(PushReceiver.ACTION).putExtra("type", "msg").putExtra("msg", "{\"content\":33}".getBytes("UTF-8"));
        app.sendBroadcast(msg);
        // The click carries a JSON array. Only its last object, {"page":"gift"}, is handed to the
        // binder.
        Intent click = new Intent(PushReceiver.ACTION).putExtra("type", "event").putExtra("event", "NOTIFICATION_OPENED")
                .putExtra("pushMsg", "[{\"page\":\"a\"},{\"page\":\"gift\"}]");
        app.sendBroadcast(click);
        // One idle delivers both of the Huawei broadcasts sent directly above.
        shadowOf(Looper.getMainLooper()).idle();
        // vivo: the reg id is signed up as push_id, the click goes to the plugin.
        vendorBroadcast(OpenClientPushMessageReceiver.ACTION, "reg_id", "reg_id", "vivo-7");
        vendorBroadcast(OpenClientPushMessageReceiver.ACTION, "notification_clicked", "message", new UPSNotificationMessage(9L, "{\"page\":\"mail\"}"));

        // Two reports are expected: the Mi arrival (type 8, msg_id 12) and the Huawei pass-through
        // (type 9, msg_id 33).
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushReports.size() >= 2;
            }
        });
        Map<String, String> reports = new TreeMap<String, String>();
        for (Map<String, String> report : server.pushReports) {
            assertEquals("1001", report.get("uid"));
            reports.put(report.get("type"), report.get("msg_id"));
        }
        assertEquals("{8=12, 9=33}", reports.toString());
        // The sign-ups here come only from the Huawei token and the vivo reg id. The Mi broadcasts
        // sign nothing up.
        assertEquals("{21=vivo-7, 3=hw-1}", signedUp(2).toString());
        assertEquals(2, server.pushSigns.size());
        // The heard order follows the order in which the broadcasts were handled: Mi, then Huawei,
        // then vivo.
        assertEquals("[mi {\"page\":\"shop\"}, huawei {\"page\":\"gift\"}, vivo {\"page\":\"mail\"}]", plugin.heard.toString());
    }

    @Test
    public void tipsBroadcastAsksServerAfterItsWaitAndHandsOnTheAnswer() throws Exception {
        // One tip is stored under uid 1001, and the receiver's answer carries it in "list".
        server.onlineTips.put("1001", new JSONArray().put("Double exp tonight"));
        TipsBroadcastReceiver tips = null;
        // The receiver already registered with the application is found by type. If none were
        // registered, tips would stay null and setLong would throw.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof TipsBroadcastReceiver) {
                tips = (TipsBroadcastReceiver) wrapper.broadcastReceiver;
            }
        }
        // As if all but the last second of the 300 s wait had passed.
        Field timeValue = TipsBroadcastReceiver.class.getDeclaredField("timeValue");
        timeValue.setAccessible(true);
        timeValue.setLong(tips, 0);

        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent("dkmsdk.action.ON_TIPS_START"));
        Robo.until(heardCount(1));
        // At least 900 ms pass between the broadcast and the answer, so the receiver still waits
        // out the last second.
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertEquals("tips {\"list\":[\"Double exp tonight\"]}", plugin.heard.get(0));
        // By the time the answer has been heard, timeValue reads at least 299 again, up from the 0
        // set above.
        assertTrue(timeValue.getLong(tips) >= 299);
    }
}
