package com.obbenex.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.Robo;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

/** Screen dwell-time events, the tip dialogs and the launch video. */
@RunWith(RobolectricTestRunner.class)
public class BridgeScreensTest {

    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
            }
        });
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private String ext1Of(final String eventName) throws Exception {
        final String[] found = new String[1];
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> event : server.events) {
                    if (eventName.equals(event.get("event"))) {
                        found[0] = event.get("ext1");
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Seconds with three decimals, at least the time waited and under a few seconds. */
    private static void assertSeconds(double atLeast, String seconds) {
        assertTrue(seconds, seconds.matches("\\d\\.\\d{3}") && Double.parseDouble(seconds) >= atLeast);
    }

    private String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(ResourcesUtil.getViewID(game, idName))).getText().toString();
    }

    @Test
    public void aPanelsAndALoginScreensDwellTimesReachTheEventLogInSeconds() throws Exception {
        View panel = new View(game);
        panel.setVisibility(View.INVISIBLE);
        TimeDifferenceCls.sViewsMap.put(TimeDifferenceCls.USER_CENTER_GIFT, panel);
        TimeDifferenceCls.setViewVis(panel, View.VISIBLE, TimeDifferenceCls.USER_CENTER_GIFT);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Thread.sleep(150);
        TimeDifferenceCls.checkViewsInVis();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertSeconds(0.15, ext1Of("time_center_gift"));

        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.NEW_LOGIN, TimeDifferenceCls.LOGIN_MODULE_START);
        Thread.sleep(100);
        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.NEW_LOGIN, TimeDifferenceCls.LOGIN_MODULE_END);
        assertSeconds(0.1, ext1Of("time_new_login"));
    }

    @Test
    public void loginTipShowsItsTextsAndClosesItselfAfterThreeSeconds() {
        DkmBSNewPandaTipsDialog tip = new DkmBSNewPandaTipsDialog(game, "login", "欢迎回来", "alice 已登录", "", 0, 0, null);
        tip.show();
        assertEquals("欢迎回来", text(tip, "dialog_title"));
        assertEquals("alice 已登录", text(tip, "dialog_content"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(tip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(tip.isShowing());
    }
}
