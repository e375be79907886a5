/*
 * Robolectric tests for the SDK's binder bridge, run in both directions. Fake plugin binders are
 * registered in RePlugin.pluginBinders and wrapped so that every call is marshalled through the
 * AIDL Proxy. Each records what it hears while the tests drive init, login, pay and the plugin
 * entry points. In the other direction, the tests fetch the host's global binder and call it as a
 * plugin would, then check saved passwords, a finished download and logout. setUp and tearDown
 * start and stop a PlatformServer, build a fresh Activity and clear the binder registry, so every
 * test starts with no plugins installed.
 */
package com.obbenex.sdk.aidl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.webkit.WebView;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.DkmUserInfo;
import cc.sylerel.IPublic;
import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialog;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** The plugin APKs' binders hearing the game, and the host binder a plugin calls back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** A plugin's binder: records what it hears. */
    static class PluginBinder extends AbstractIPublicImpl {
        /**
         * A copy-on-write list, so the polling test can read it while binder calls append to it
         * without any locking.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();

        @Override public void initstart() { heard.add("initstart"); }
        @Override public void initChannel() { heard.add("initChannel"); }
        @Override public void initSuccessData(String data) { heard.add("initSuccessData"); }
        @Override public void login() { heard.add("login"); }
        @Override public void PaySuccess(String data) { heard.add("PaySuccess " + data); }
        @Override public void showFloatBall() { heard.add("showFloatBall"); }
        @Override public void showNotice(String url) { heard.add("showNotice " + url); }
        @Override public void setEvent(String event) { heard.add("setEvent " + event); }
        /**
         * Push-data calls are not recorded, so they never appear in the sequences the tests
         * compare.
         */
        @Override public void sdkVivoPushData(String data) { }
        @Override public void sdkOppoPushData(String data) { }
    }

    /**
     * Result codes passed to the init ResultCallback, in arrival order; the logout test reads the
     * last one.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        RePlugin.pluginBinders.clear();
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
        RePlugin.pluginBinders.clear();
        // Puts the static pay flag back to 1, so a value changed during one test does not carry
        // into the next.
        ImplPublicPayPlugin.sPayNow = 1;
    }

    /** A binder with no local interface, so calls go through the Proxy as from another process. */
    private static IBinder remote(final Binder stub) {
        // This Binder never attaches a local interface, so Stub.asInterface on it returns a Proxy
        // and every argument goes through a Parcel as it would across processes; onTransact hands
        // each transaction straight to the real stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static void install(String plugin, PluginBinder binder) {
        Map<String, IBinder> binders = new HashMap<String, IBinder>();
        // The binder is keyed by the name the SDK looks up inside each plugin's map, and each
        // plugin name gets its own map.
        binders.put("AkSDK_Binder_PublicImpl", remote(binder));
        RePlugin.pluginBinders.put(plugin, binders);
    }

    private void init() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(code);
            }
        });
        Robo.launchNext(game);
        // The result can arrive after init returns, so this polls until INIT_SUCCESS is among the
        // recorded codes.
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains(AkSDK.INIT_SUCCESS);
            }
        });
    }

    private static void until(final List<String> log, final String entry) throws Exception {
        // Polls until the given entry appears in a binder's log.
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.contains(entry);
            }
        });
    }

    private void click(Dialog dialog, String idName) {
        dialog.findViewById(ResourcesUtil.getViewID(game, idName)).performClick();
        // Idling the main looper runs the work the click posted, such as opening the next dialog,
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    /** The logged-in account alice (1001) and its saved copy. */
    private static void session() {
        // Fills the in-memory login model, the saved user file, the platform instance and the
        // static config with the same user 1001 and token tk1001, so every source the tests read
        // agrees.
        DkmUserInfo user = new DkmUserInfo();
        user.setUserId("1001");
        user.setUserName("alice");
        user.setPassword("old123");
        user.setPhone("13800000001");
        DkmUserModel.setLoginUserInfo(user);
        UserData saved = new UserData("1001", "alice", "alice", "old123", "tk1001", "stk1001", "1", true);
        AppUtil.saveDatatoFile(saved);
        DKMPlatform.getInstance().setUserData(saved);
        AkSDKConfig.sUid = "1001";
        AkSDKConfig.sToken = "tk1001";
    }

    private static String savedPassword(String userName) {
        // Reads all saved users back from storage and returns the password of the first one with
        // this name, or null.
        for (UserData user : AppUtil.getAllUserData(RuntimeEnvironment.getApplication())) {
            if (user.getUserName().equals(userName)) {
                return user.getPassword();
            }
        }
        return null;
    }

    @Test
    public void pluginBindersHearInitLoginAndPayAndTheFloatBallNoticeAndReyunCalls() throws Exception {
        PluginBinder notice = new PluginBinder(), ball = new PluginBinder(), reyun = new PluginBinder();
        install("AkSDK_Notice", notice);
        install("AkSDK_FloatBall", ball);
        install("AkSDK_REYUN", reyun);
        session();
        // These two calls come before init, and the expected logs below begin with initstart, so
        // neither call may reach a binder.
        NoticePlugin.getInstance().showNotice("http://notice/0"); // before init: nothing bound yet
        ReyunPlugin.getInstance().setEvent("start");
        init();
        AkSDK.getInstance().login();
        // REYUN, bound by both initReYun() and init(), hears each event once.
        assertEquals(Arrays.asList("initstart", "initChannel", "initSuccessData", "login"), reyun.heard);
        // The notice plugin must hear exactly the same init and login sequence as REYUN.
        assertEquals(reyun.heard, notice.heard);

        AkPayParam param = new AkPayParam();
        param.setOrderID("B1");
        param.setPrice(6f);
        param.setRoleName("Hero");
        param.setProductName("60 gems");
        AkSDK.getInstance().pay(param);
        // Lets the native pay dialog appear before latest looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        click(latest(NativePayDialog.class), "rl_recharge_center_onpay");
        wapPaymentActivity page = latest(wapPaymentActivity.class);
        WebView web = (WebView) page.findViewById(ResourcesUtil.getViewID(game, "wv_wap_payment"));
        // The shadow WebView only records the URL it was given, so the test requests that page
        // from the test server itself.
        new URL(shadowOf(web).getLastLoadedUrl()).openStream().close();
        // Acts as if the page navigated to an alipays: link, the hand-off to the wallet app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp");
        // With B1 paid on the server, the restart and resume of the game should lead the
        // float-ball plugin to hear PaySuccess.
        server.markPaid("B1");
        AkSDK.getInstance().onRestart();
        AkSDK.getInstance().onResume();
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the prefix up to state 1 is matched, so further JSON fields may follow.
                return ball.heard.toString().contains("PaySuccess {\"order_id\":\"B1\",\"state\":1");
            }
        });

        // After init these calls must reach the binders; each plugin's newest entry is checked.
        FloatBallPlugin.getInstance().showFloatBall();
        NoticePlugin.getInstance().showNotice("http://notice/1");
        ReyunPlugin.getInstance().setEvent("level_10");
        assertEquals("showFloatBall", ball.heard.get(ball.heard.size() - 1));
        assertEquals("showNotice http://notice/1", notice.heard.get(notice.heard.size() - 1));
        assertEquals("setEvent level_10", reyun.heard.get(reyun.heard.size() - 1));
    }

    @Test
    public void pluginThroughTheHostBinderReadsTheUserChangesThePasswordDownloadsAndLogsOut() throws Exception {
        init();
        session();
        // The host's global binder is wrapped the same way, so these calls pass through the Proxy
        // just as a plugin's would.
        IPublic host = IPublic.Stub.asInterface(remote((Binder) RePlugin.globalBinders.get("AkSDK_Global_Binder_PublicImpl")));

        assertEquals("alice", host.getUserInfo().getUserName());
        // A password change by phone must update both the saved copy and the in-memory login
        // model.
        host.dkmChangePasswordByPhoneSuccess("13800000001", "new456");
        assertEquals("new456", savedPassword("alice"));
        assertEquals("new456", DkmUserModel.getLoginUserInfo().getPassword());

        // Publishes plugin manual on the server and takes its update URL; the finished download is
        // expected as manual_1.apk in the download directory.
        String url = server.putPlugin("manual", 1, 0).getString("update_url");
        host.startDownload(url, false, 3, 0, "manual", "");
        final File file = new File(ToolsUtils.getDownloadBaseDir("download"), "manual_1.apk");
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.exists();
            }
        });

        // Logout must report LOGOUT as the newest callback code and clear the user in the model
        // and through the binder.
        host.dkmLogout();
        assertEquals(Integer.valueOf(AkSDK.LOGOUT), heard.get(heard.size() - 1));
        assertNull(DkmUserModel.getLoginUserInfo());
        assertNull(host.getUserInfo());
    }

    @Test
    public void accountSideTakesAnOldPasswordChangeAndAGuestBindReportedThroughTheProxy() throws Exception {
        init();
        session();
        // An old-password change reported for user 1001 rewrites that account's saved password.
        DkmPluginProxy.dkmChangePasswordByOldSuccess(new JSONObject().put("password", "new789"), "1001");
        assertEquals("new789", savedPassword("alice"));

        JSONObject bound = new JSONObject().put("user_id", "1001").put("token", "tk2").put("sdk_token", "stk2")
                .put("user_type", "2").put("bind_phone", "1").put("id_check", "0");
        // Binding the guest to a phone renames the account to that number and keeps the changed
        // password. It stores the bind flag and the new token, and saves the account again under
        // the new name.
        DkmPluginProxy.dkmGuestBindPhoneSuccess(bound, "1001", "13800000002");
        DkmUserInfo user = DkmPluginProxy.getLoginUserInfo();
        assertEquals("13800000002", user.getUserName());
        assertEquals("new789", user.getPassword());
        assertEquals(1, user.getBindPhone());
        assertEquals("tk2", AkSDKConfig.sToken);
        assertEquals("new789", savedPassword("13800000002"));
        assertEquals("13800000002", DkmPluginProxy.getUserData().getUserName());
    }
}
