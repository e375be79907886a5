/*
 * Exercises the dwell-time timers, two tip dialogs, the launch-video splash activity and the
 * partner-channel switch under Robolectric, against a PlatformServer started for each test.
 * Settings go through setting(), which reaches PlatformConfig's Properties by reflection and
 * remembers each key's first value so tearDown can write it back. tearDown also puts back the DKM
 * user and pay plugins that the partner test replaces. launch() inits the SDK and loops until
 * INIT_SUCCESS is heard, event() polls the server log for the latest event with a name, and
 * shown() filters Robolectric's shown dialogs by class.
 */
package com.obbenex.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.sylerel.Robo;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.dialog.NativePayDialog;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.plugin.IPay;
import cc.sylerel.framework.plugin.IUser;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import example.GameActivity;
import platform.PlatformServer;

/** Dwell-time events, the tip dialogs, the launch video and the partner switch. */
@RunWith(RobolectricTestRunner.class)
public class BridgeScreensTest {

    /** A partner channel's login: its user logs in and the SDK's plugins hear it. */
    public static class PartnerUser implements IUser {
        /**
         * Static, because AkUser makes the plugin from its class name and the test can reach it
         * only through statics. The test sets sUserId before asking for the login.
         */
        static String sUserId;
        static int sLogins;

        @Override
        public void login(Activity activity) {
            // Counts calls so the test can tell whether the partner's own login ran at all.
            sLogins++;
            try {
                // Reports a success to the public plugins at once, inside the login call. The data
                // holds state 1, plus user_id taken from sUserId and fixed token and sdk_token
                // values.
                AkPublicPlugin.getInstance().loginSuccess(new JSONObject().put("state", 1).put("data",
                        new JSONObject().put("user_id", sUserId).put("token", "ptk").put("sdk_token", "pstk")));
            } catch (Exception e) {
                // JSONObject.put declares a checked exception, so it is rethrown as an
                // AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** A partner channel's pay. */
    public static class PartnerPay implements IPay {
        /**
         * Counts pay calls. After the switch the test expects this to stay at 0.
         */
        static int sPays;

        @Override
        public void pay(Activity activity, AkPayParam payParam) {
            sPays++;
        }
    }

    /**
     * Only the result codes heard from init. launch() clears it each time.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
    /**
     * Each key's value from before its first setting() in this test, or an empty string if the key
     * had none. tearDown writes these back.
     */
    private final Map<String, String> mSettingsBefore = new HashMap<String, String>();
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PlatformServer.stop();
        for (Map.Entry<String, String> before : mSettingsBefore.entrySet()) {
            settings().setProperty(before.getKey(), before.getValue());
        }
        // Both DKM plugins are put back unconditionally, since the partner test swaps each of them
        // by class name.
        AkUser.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMUserPlugin");
        AkPay.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMPayPlugin");
    }

    private static Properties settings() throws Exception {
        // getData is called once before the private mData field is read. The Properties object got
        // by reflection is the field's own object, so setProperty on it changes what the SDK reads
        // next.
        PlatformConfig.getInstance().getData("", "");
        Field data = PlatformConfig.class.getDeclaredField("mData");
        data.setAccessible(true);
        return (Properties) data.get(PlatformConfig.getInstance());
    }

    /** A game built with this value in its settings file. */
    private void setting(String key, String value) throws Exception {
        // Only a key's first change in a test records its old value. A key changed twice is
        // therefore still restored to its value from before the test.
        if (!mSettingsBefore.containsKey(key)) {
            mSettingsBefore.put(key, settings().getProperty(key, ""));
        }
        settings().setProperty(key, value);
    }

    /** The game starts again: init with the server, until the game hears the answer. */
    private void launch() throws Exception {
        // Cleared first so the wait below needs a success from this launch and cannot be satisfied
        // by an earlier one.
        heard.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(code);
            }
        });
        Robo.launchNext(game);
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains(AkSDK.INIT_SUCCESS);
            }
        });
    }

    /**
     * Each poll appends every match again, so found can hold duplicates. Its last element is still
     * the last matching event in server.events at the final poll.
     */
    private Map<String, String> event(final String eventName) throws Exception {
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> event : server.events) {
                    if (eventName.equals(event.get("event"))) {
                        found.add(event);
                    }
                }
                return !found.isEmpty();
            }
        });
        return found.get(found.size() - 1);
    }

    /** Seconds with three decimals, at least the time waited. */
    private static void assertSeconds(double atLeast, String seconds) {
        // The format check needs exactly one digit, a point and three decimals, such as "0.153".
        // The parsed value must also be at least the time waited.
        assertTrue(seconds, seconds.matches("\\d\\.\\d{3}") && Double.parseDouble(seconds) >= atLeast);
    }

    private String text(View root, String idName) {
        return ((TextView) root.findViewById(ResourcesUtil.getViewID(game, idName))).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found.add((T) dialog);
            }
        }
        return found;
    }

    private static UserData saved(String userName) {
        // Looks for the stored account with exactly this user name and returns null when there is
        // none. The partner test polls on that null.
        for (UserData user : AppUtil.getAllUserData(RuntimeEnvironment.getApplication())) {
            if (user.getUserName().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void aPanelsAndALoginScreensDwellTimesReachTheEventLogInSeconds() throws Exception {
        // The panel is registered under USER_CENTER_GIFT and shown through setViewVis. After
        // checkViewsInVis it must be hidden again, with a time_center_gift event whose ext1 is at
        // least the 150 ms slept, given in seconds.
        View panel = new View(game);
        panel.setVisibility(View.INVISIBLE);
        TimeDifferenceCls.sViewsMap.put(TimeDifferenceCls.USER_CENTER_GIFT, panel);
        TimeDifferenceCls.setViewVis(panel, View.VISIBLE, TimeDifferenceCls.USER_CENTER_GIFT);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Thread.sleep moves real time and not the paused main looper's clock, so these timers are
        // expected to read wall-clock time.
        Thread.sleep(150);
        TimeDifferenceCls.checkViewsInVis();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertSeconds(0.15, event("time_center_gift").get("ext1"));

        // Login-module timing pairs a START call and an END call for the same module. With 100 ms
        // between them, time_new_login must have an ext1 of at least 0.100.
        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.NEW_LOGIN, TimeDifferenceCls.LOGIN_MODULE_START);
        Thread.sleep(100);
        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.NEW_LOGIN, TimeDifferenceCls.LOGIN_MODULE_END);
        assertSeconds(0.1, event("time_new_login").get("ext1"));
    }

    @Test
    public void tipDialogsShowTheirTextsTheNewOneReportsItsButtonsTheLoginOneClosesItself() throws Exception {
        // The SDK is initialised before the dialogs are built.
        launch();
        final List<String> pressed = new ArrayList<String>();
        // Takes a title, a content text, an empty red line and two drawable ids. Its listener's
        // negative handler dismisses the dialog itself, while the positive handler leaves it open.
        DkmNewPandaTipsDialog tip = new DkmNewPandaTipsDialog(game, "账号提示", "请牢记您的账号", "",
                ResourcesUtil.getDrawableId(game, "dkm_bridge_tips_positive"),
                ResourcesUtil.getDrawableId(game, "dkm_bridge_tips_negative"),
                new DkmNewPandaTipsDialog.OnDialogOperateListener() {
                    @Override
                    public void onPositiveButtonClick(Dialog parent) {
                        pressed.add("positive");
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog parent) {
                        pressed.add("negative");
                        parent.dismiss();
                    }
                });
        tip.show();
        View root = tip.getWindow().getDecorView();
        assertEquals("账号提示", text(root, "dialog_title"));
        assertEquals("请牢记您的账号", text(root, "dialog_content"));
        // The empty third text leaves the red line GONE.
        assertEquals(View.GONE, root.findViewById(ResourcesUtil.getViewID(game, "dialog_content_red")).getVisibility());
        root.findViewById(ResourcesUtil.getViewID(game, "btn_dialog_positive")).performClick();
        // A positive tap on its own does not close the dialog; closing is left to the listener.
        assertTrue(tip.isShowing());
        root.findViewById(ResourcesUtil.getViewID(game, "btn_dialog_negative")).performClick();
        assertEquals(Arrays.asList("positive", "negative"), pressed);
        assertFalse(tip.isShowing());

        // The login variant gets "login" as its kind and no listener, and closes itself. It is
        // still showing after 2.9 s of main-looper time and gone after 3.1 s.
        DkmBSNewPandaTipsDialog login = new DkmBSNewPandaTipsDialog(game, "login", "欢迎回来", "alice 已登录", "", 0, 0, null);
        login.show();
        assertEquals("欢迎回来", text(login.getWindow().getDecorView(), "dialog_title"));
        assertEquals("alice 已登录", text(login.getWindow().getDecorView(), "dialog_content"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(login.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(login.isShowing());
    }

    /** Launches the app from its launcher; answers the activity the launch then asks for. */
    private Intent launchFromLauncher() {
        // Builds the splash activity the way the launcher would, then advances the main looper by
        // the 1000 ms that the media info gives every video. By then the splash must be finishing,
        // and the activity it started is returned.
        Activity splash = Robolectric.buildActivity(DkmVideoSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the video's length
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchVideoOfTheOrientationPlaysThenTheGamesActionStarts() throws Exception {
        final List<byte[]> played = new ArrayList<byte[]>();
        // Robolectric passes each played file descriptor through this transform. It reads 821
        // bytes at the descriptor's offset for comparison with asset(), and names each source by
        // the order it was played in.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(java.io.FileDescriptor fd, long offset) {
                try {
                    FileChannel channel = new FileInputStream(fd).getChannel();
                    ByteBuffer head = ByteBuffer.allocate(821);
                    channel.read(head, offset);
                    played.add(head.array());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return "video" + played.size();
            }
        });
        // Every source reports a 1000 ms duration and no preparation delay, which matches the 1000
        // ms that launchFromLauncher idles.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // With first play turned on and no orientation set, the splash plays the landscape video.
        setting("AK_VIDIO_FIRST_PLAY", "true");

        Intent next = launchFromLauncher();
        // The next activity is started by an action string, and the package manager must resolve
        // that action to GameActivity.
        assertEquals("cc.sylerel", next.getAction());
        ResolveInfo game = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(GameActivity.class.getName(), game.activityInfo.name);
        assertArrayEquals(asset("dkm_logo_vidio_land.mp4"), played.get(0));
        // event() blocks until each of these appears in the server log, so these calls act as
        // checks too.
        event("video_splash_start");
        event("video_splash_end");

        // orientation "1" switches the second launch to the portrait video, recorded as
        // played.get(1).
        setting("orientation", "1");
        launchFromLauncher();
        assertArrayEquals(asset("dkm_logo_vidio_port.mp4"), played.get(1));
    }

    private static byte[] asset(String name) throws Exception {
        // Reads the asset's first 821 bytes for comparison with what the player was given, and
        // asserts that a single read fills the whole array.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        byte[] bytes = new byte[821];
        assertEquals(821, in.read(bytes));
        in.close();
        return bytes;
    }

    @Test
    public void withoutFirstPlayInTheSettingsTheVideoIsSkipped() throws Exception {
        // Unless AK_VIDIO_FIRST_PLAY is "true", the splash finishes during setup with no idling.
        // It starts the game's action and logs video_splash_firsttime_noplay.
        Activity splash = Robolectric.buildActivity(DkmVideoSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals("cc.sylerel", shadowOf(splash).getNextStartedActivity().getAction());
        event("video_splash_firsttime_noplay");
    }

    @Test
    public void partnerOutSwitchesToThePlatformsLoginAndPayAndShowsTheMappedAccountOnce() throws Exception {
        // Partner id 7, with partner plugins for both login and pay. The uid of the server account
        // is what the partner login reports, and partner_out 1 goes into every init answer from
        // here on.
        setting("AK_PARTNERID", "7");
        AkUser.getInstance().setPlugin(PartnerUser.class.getName());
        AkPay.getInstance().setPlugin(PartnerPay.class.getName());
        PartnerUser.sUserId = server.addAccount("p_alice", "auto123", "").uid;
        PartnerUser.sLogins = 0;
        PartnerPay.sPays = 0;
        server.initData.put("partner_out", 1);

        // The partner's player logs in: the platform account behind the partner user is kept.
        launch();
        // First launch: login reaches the partner plugin exactly once. The account behind that uid
        // is then saved with its password and partner id; this does not happen inside login(),
        // hence the wait.
        AkSDK.getInstance().login();
        assertEquals(1, PartnerUser.sLogins);
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved("p_alice") != null;
            }
        });
        assertEquals("auto123", saved("p_alice").getPassword());
        assertEquals("7", saved("p_alice").get("partnerid"));
        AkRoleParam role = new AkRoleParam();
        role.setRoleName("Hero");
        role.setRoleLevel(12);
        role.setServerName("S1");
        // enterGame stores the role name on the saved account, and no account-info page shows on
        // this launch.
        AkSDK.getInstance().enterGame(role);
        assertEquals("Hero", saved("p_alice").getRoleName());
        assertTrue(shown(DkmQuickAccountInfoPage.class).isEmpty());

        // Next start: the platform's login and pay, and the saved accounts shown once.
        launch();
        // Second launch: the page lists the single saved account, with its name, its password, and
        // the server and level from the role entered on the first launch.
        DkmQuickAccountInfoPage page = shown(DkmQuickAccountInfoPage.class).get(0);
        ListView list = (ListView) page.findViewById(ResourcesUtil.getViewID(game, "dkm_quick_account_info_list"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("p_alice", text(row, "dkm_account_info_username"));
        assertEquals("auto123", text(row, "dkm_account_info_password"));
        assertEquals("S1", text(row, "dkm_account_info_service_name"));
        assertEquals("12", text(row, "dkm_account_info_role_level"));
        page.findViewById(ResourcesUtil.getViewID(game, "dkm_quick_account_info_close")).performClick();
        assertFalse(page.isShowing());

        // Login no longer calls the partner plugin (its count stays at 1) and opens the platform's
        // chooser instead.
        AkSDK.getInstance().login();
        assertEquals(1, PartnerUser.sLogins);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DkmLoginTypeSelect);
        AkPayParam param = new AkPayParam();
        param.setOrderID("Q1");
        param.setPrice(6f);
        AkSDK.getInstance().pay(param);
        // The pay dialog appears only once the posted main-thread work has run. PartnerPay must
        // not be called, and NativePayDialog must have shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PartnerPay.sPays);
        assertFalse(shown(NativePayDialog.class).isEmpty());

        launch();
        // shown() also counts dialogs that were closed, so a size of 1 on the third launch means
        // the page did not show again.
        assertEquals(1, shown(DkmQuickAccountInfoPage.class).size());
    }
}
