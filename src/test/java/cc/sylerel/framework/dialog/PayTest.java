/*
 * Drives the SDK's pay flow under Robolectric against a local PlatformServer, the way a game and a
 * player would. After init, pay() opens NativePayDialog; choosing a channel and pressing pay opens
 * wapPaymentActivity with pay_type, order_id and uid in its URL. Returning to the game, or closing
 * the page, sends an order check that ends either in PAY_SUCCESS with DkmPaySuccessDialog or in
 * PayTipsDialog. The heard list, the per-test server and the static SDK fields set in setUp and
 * reset in tearDown are shared by all steps. Helpers idle the main looper until a condition holds,
 * and dialogs are found in ShadowDialog's record of shown dialogs.
 */
package cc.sylerel.framework.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.recharge.DkmExitDialog;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.joyspay.pay.Ext;
import com.joyspay.pay.JoyPay;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.model.DkmUserModel;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** The pay centre, the order check after the player comes back, and the exit page, as a game and a player use them. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** What the game heard, code then data. */
    private final List<Object[]> heard = new CopyOnWriteArrayList<Object[]>();
    /**
     * A fresh server per test; tests edit its initData, answers and handlers and read its request
     * counters.
     */
    private PlatformServer server;
    /**
     * A bare Activity standing in for the host game; its main looper is idled after each user
     * action so posted UI work runs.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The logged-in user and the uid/token are set directly, so pay works without a login
        // flow; uid 1001 is what the pay and exit URLs are later checked for.
        DkmUserInfo user = new DkmUserInfo();
        user.setUserId("1001");
        user.setUserName("alice");
        DkmUserModel.setLoginUserInfo(user);
        AkSDKConfig.sUid = "1001";
        AkSDKConfig.sToken = "tk1001";
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
        ImplPublicPayPlugin.sPayNow = 1; // no payment left waiting for the next test's resume
    }

    private void init() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Every callback is recorded as {code, data}; waitHeard and the success test read the last
        // entry.
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(new Object[]{code, data});
            }
        });
        // Starts the activity that init asked for, as the system would, before waiting for
        // INIT_SUCCESS.
        Robo.launchNext(game);
        waitHeard(AkSDK.INIT_SUCCESS);
    }

    /**
     * Arguments come in name/type pairs, e.g. ("支付宝", "alipaywap", "微信支付", "wxwap") gives a
     * two-entry pay_list; it only takes effect at the next init, so tests call dkmInit after
     * changing it.
     */
    private void channels(String... namesAndTypes) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            list.put(PlatformServer.payChannel(namesAndTypes[i], namesAndTypes[i + 1]));
        }
        server.initData.put("pay_list", list);
    }

    private void waitHeard(final int code) throws Exception {
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest entry counts, so tests clear heard before a re-init; otherwise
                // the old INIT_SUCCESS would end the wait at once.
                return !heard.isEmpty() && heard.get(heard.size() - 1)[0].equals(code);
            }
        });
    }

    /** The game asks to pay for its order; the pay centre (or the next page) opens. */
    private void pay(String orderId) {
        AkPayParam param = new AkPayParam();
        param.setOrderID(orderId);
        param.setPrice(6f);
        param.setRoleName("Hero");
        param.setProductName("60 gems");
        AkSDK.getInstance().pay(param);
        // Idling runs the posted work, so the dialog is showing before latest() looks for it.
        shadowOf(game.getMainLooper()).idle();
    }

    private View view(Dialog dialog, String name) {
        // Views are found by resource name through ResourcesUtil, which is why tests name them as
        // strings.
        return dialog.findViewById(ResourcesUtil.getViewID(game, name));
    }

    private void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        shadowOf(game.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T latest(Class<T> type) {
        // Robolectric keeps dialogs in this list after they are dismissed, so this returns the
        // newest one of the type ever shown, or null if none was; callers check isShowing
        // themselves.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    /**
     * Counts every dialog of the type shown so far; tests compare counts before and after an
     * action to prove a dialog was, or was not, opened.
     */
    private int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(dialog) ? 1 : 0;
        }
        return n;
    }

    private String loadedUrl(Dialog dialog, String webViewName) {
        return shadowOf((WebView) view(dialog, webViewName)).getLastLoadedUrl();
    }

    /**
     * The web pay page loads the server's pay page (which issues the order) and sends the player
     * to the pay app.
     */
    private void leaveForPayApp() throws Exception {
        wapPaymentActivity page = latest(wapPaymentActivity.class);
        WebView webView = (WebView) view(page, "wv_wap_payment");
        // Fetching the loaded URL makes the server handle the pay-page request, as a real page
        // load would.
        InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
        in.close();
        // true means the client handles the app-scheme link itself instead of letting the WebView
        // load it; it should start the pay app with that link and close the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        Intent toApp = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp", toApp.getDataString());
        assertFalse(page.isShowing());
    }

    /** The player comes back to the game. */
    private void comeBack() {
        // Restart then resume is the lifecycle order of a return to the game; this is what
        // triggers the order check.
        AkSDK.getInstance().onRestart();
        AkSDK.getInstance().onResume();
    }

    /** Waits for the n-th order check to be answered (and its answer to be handled on the main thread). */
    private void waitOrderStateRequests(final int n) throws Exception {
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count; if the server has already had more checks than n, this
                // times out after 10 s.
                return server.orderStateRequests.get() == n;
            }
        });
        // An extra 300 ms of idling lets the answer's handler run on the main thread before the
        // caller looks at dialogs.
        final long end = System.currentTimeMillis() + 300;
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCentreListsTwoOrThreeChannelsAndPaysTheChosenOnTheWebPage() throws Exception {
        // No channels() call here, so the server's default pay list is used; it has two channels,
        // with WeChat second.
        init();
        pay("L1");
        final NativePayDialog centre = latest(NativePayDialog.class);
        assertEquals(View.VISIBLE, view(centre, "pay_two_channel_ly").getVisibility());
        assertEquals(View.GONE, view(centre, "pay_three_channel_ly").getVisibility());
        assertEquals("微信支付", ((TextView) view(centre, "pay_two_channel_txt2")).getText().toString());
        // The price comes from setPrice(6f) in pay().
        assertEquals("立即充值 6.0 元", ((TextView) view(centre, "tv_recharge_center_button_price")).getText().toString());
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two cached icon files, one per channel, mean both downloads have finished.
                String[] cached = new File(game.getCacheDir(), "picCacheDir").list();
                return cached != null && cached.length == 2;
            }
        });
        assertNotNull(((ImageView) view(centre, "pay_two_channel_icon2")).getDrawable());
        click(centre, "pay_two_channel_item2");
        // Only the chosen slot shows its hook.
        assertEquals(View.VISIBLE, view(centre, "pay_two_channel_hook2").getVisibility());
        assertEquals(View.GONE, view(centre, "pay_two_channel_hook1").getVisibility());
        click(centre, "rl_recharge_center_onpay");
        wapPaymentActivity page = latest(wapPaymentActivity.class);
        assertTrue(page.isShowing());
        String url = loadedUrl(page, "wv_wap_payment");
        assertTrue(url, url.contains("pay_type=wxwap") && url.contains("order_id=L1") && url.contains("uid=1001"));
        click(page, "iv_wap_payment_close");

        // Three channels; the icons already shown come from the cache.
        channels("支付宝", "alipaywap", "微信支付", "wxwap", "银联", "unionwap");
        // A re-init is needed for the new pay_list; heard is cleared so the wait needs a fresh
        // INIT_SUCCESS.
        AkSDK.getInstance().dkmInit();
        heard.clear();
        waitHeard(AkSDK.INIT_SUCCESS);
        pay("L2");
        final NativePayDialog centre3 = latest(NativePayDialog.class);
        // Each pay builds a new centre dialog.
        assertNotSame(centre, centre3);
        assertEquals(View.VISIBLE, view(centre3, "pay_three_channel_ly").getVisibility());
        assertEquals("银联", ((TextView) view(centre3, "pay_three_channel_txt3")).getText().toString());
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) view(centre3, "pay_three_channel_icon3")).getDrawable() != null
                        && ((ImageView) view(centre3, "pay_three_channel_icon2")).getDrawable() != null;
            }
        });
        // Two icons from the first round plus one new one make three requests, which shows the two
        // already cached were not fetched again.
        assertEquals(3, server.iconRequests.get());
        click(centre3, "pay_three_channel_item3");
        click(centre3, "rl_recharge_center_onpay");
        assertTrue(loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment").contains("pay_type=unionwap"));

        // One channel: the two-slot layout with its second slot hidden.
        channels("支付宝", "alipaywap");
        AkSDK.getInstance().dkmInit();
        heard.clear();
        waitHeard(AkSDK.INIT_SUCCESS);
        pay("L3");
        NativePayDialog centre1 = latest(NativePayDialog.class);
        assertNotSame(centre3, centre1);
        // With one channel, the second slot of the two-slot layout is hidden.
        assertEquals(View.GONE, view(centre1, "pay_two_channel_item2").getVisibility());
        assertEquals("支付宝", ((TextView) view(centre1, "pay_two_channel_txt1")).getText().toString());
        click(centre1, "rl_recharge_center_onpay");
        assertTrue(loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment").contains("order_id=L3"));
    }

    @Test
    public void portraitCentreListsChannelsPaysTheChosenAndOpensCustomerService() throws Exception {
        channels("支付宝", "alipaywap", "微信支付", "wxwap", "银联", "unionwap");
        init();
        pay("P1");
        NativePayDialog centre = latest(NativePayDialog.class);
        ListView list = (ListView) view(centre, "lv_recharge_center_listview");
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third channel, 银联, whose type is unionwap.
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(centre, "rl_recharge_center_onpay");
        assertTrue(loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment").contains("pay_type=unionwap"));

        // The service button starts DkmGoWebsiteActivity, whose first content child is the WebView
        // on the customer-service page.
        click(centre, "iv_recharge_center_service");
        Activity service = Robo.launchNext(game);
        assertTrue(service instanceof DkmGoWebsiteActivity);
        ViewGroup content = (ViewGroup) service.findViewById(android.R.id.content);
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("page=kefuonline"));

        // More channels than the list shows: the row checked after scrolling is the one paid.
        String[] many = new String[20];
        // Ten channels, 渠道0..渠道9, with types way0..way9.
        for (int i = 0; i < 10; i++) {
            many[2 * i] = "渠道" + i;
            many[2 * i + 1] = "way" + i;
        }
        channels(many);
        AkSDK.getInstance().dkmInit();
        heard.clear();
        waitHeard(AkSDK.INIT_SUCCESS);
        pay("P2");
        centre = latest(NativePayDialog.class);
        list = (ListView) view(centre, "lv_recharge_center_listview");
        // Scrolls half a list height at a time, at most 20 times, until row 9 is on screen.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 9; i++) {
            list.scrollListBy(list.getHeight() / 2); // the player swipes up
            shadowOf(game.getMainLooper()).idle();
        }
        int last = list.getLastVisiblePosition();
        assertEquals(9, last);
        // ListView children are only the visible rows, so the child index is the position minus
        // the first visible one; paying way9 proves the selection followed the position.
        list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, last);
        click(centre, "rl_recharge_center_onpay");
        url = loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment");
        assertTrue(url, url.contains("pay_type=way" + last));
    }

    @Test
    public void paidOrderShowsSuccessPageAndGameHearsCode9() throws Exception {
        final List<String> pluginsHeard = new ArrayList<String>();
        // A registered plugin must also get PaySuccess, with the order id.
        AkPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
            @Override
            public void PaySuccess(JSONObject data) {
                pluginsHeard.add(data.optString("order_id"));
            }
        });
        init();
        pay("S1");
        click(latest(NativePayDialog.class), "rl_recharge_center_onpay");
        leaveForPayApp();
        // Marked paid before the return, so the first order check already answers paid.
        server.markPaid("S1");
        comeBack();
        waitHeard(AkSDK.PAY_SUCCESS);
        assertEquals("S1", ((JSONObject) heard.get(heard.size() - 1)[1]).getString("order_id"));
        assertEquals("[S1]", pluginsHeard.toString());
        DkmPaySuccessDialog success = latest(DkmPaySuccessDialog.class);
        // Without pay_success_ad the success dialog shows its default image, not the web page.
        assertEquals(View.VISIBLE, view(success, "sylerel_pay_success_default_iv").getVisibility());
        assertEquals(View.GONE, view(success, "sylerel_pay_success_webview").getVisibility());
        click(success, "btn_dialog_ok");
        assertFalse(success.isShowing());
        // Closing the success page clears the remembered pay name.
        assertEquals("", NativePayDialogController.sNowPayName);
    }

    @Test
    public void unpaidOrderShowsTipsWhoseOtherPayAndFinishedAskTheServerAgain() throws Exception {
        // Turning on pay_success_ad makes the later success dialog show the server's paysuccess
        // page in place of the default image.
        server.initData.put("pay_success_ad", "1");
        init();
        pay("U1");
        NativePayDialog centre = latest(NativePayDialog.class);
        click(centre, "rl_recharge_center_onpay");
        leaveForPayApp();
        comeBack();
        // The first check answers unpaid: the centre closes and the tips open.
        waitOrderStateRequests(1);
        assertFalse(centre.isShowing());
        PayTipsDialog tips = latest(PayTipsDialog.class);
        assertTrue(tips.isShowing());

        // Still unpaid: another way to pay opens the centre again.
        click(tips, "tv_recharge_center_fail_otherpay");
        // Choosing another way checks the order again (check 2); it is still unpaid, so a new
        // centre opens.
        waitOrderStateRequests(2);
        NativePayDialog again = latest(NativePayDialog.class);
        assertNotSame(centre, again);
        assertTrue(again.isShowing());
        click(again, "rl_recharge_center_onpay");
        leaveForPayApp();
        comeBack();
        waitOrderStateRequests(3);
        tips = latest(PayTipsDialog.class);

        server.markPaid("U1");
        // Now paid, "finished paying" sends check 4, and that check reports success.
        click(tips, "tv_recharge_center_fail_finishpay");
        waitHeard(AkSDK.PAY_SUCCESS);
        assertEquals(4, server.orderStateRequests.get());
        DkmPaySuccessDialog success = latest(DkmPaySuccessDialog.class);
        assertEquals(View.VISIBLE, view(success, "sylerel_pay_success_webview").getVisibility());
        assertTrue(loadedUrl(success, "sylerel_pay_success_webview").contains("page=paysuccess"));
        // The ad-page success dialog offers only the positive button.
        assertEquals(View.GONE, view(success, "btn_dialog_negative").getVisibility());
        click(success, "btn_dialog_positive");
        assertFalse(success.isShowing());
    }

    @Test
    public void retryFromTheTipsStartsThePaymentOnceWeChatWithItsOrderOthersWithoutTheCentre() throws Exception {
        init();
        pay("W1");
        NativePayDialog centre = latest(NativePayDialog.class);
        ListView list = (ListView) view(centre, "lv_recharge_center_listview");
        // Position 1 is the second default channel, WeChat.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(centre, "rl_recharge_center_onpay");
        leaveForPayApp();
        comeBack();
        waitOrderStateRequests(1);
        int pages = count(wapPaymentActivity.class);
        click(latest(PayTipsDialog.class), "tv_recharge_center_desc");
        // Retrying from the tips opens exactly one more pay page, carrying the same order W1.
        assertEquals(pages + 1, count(wapPaymentActivity.class));
        assertTrue(loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment").contains("order_id=W1"));

        // Alipay, closed on the page: the tips; retry goes straight to the page of the same way.
        latest(wapPaymentActivity.class).dismiss();
        // With no row picked, the first default channel, Alipay, is used.
        pay("A1");
        int centres = count(NativePayDialog.class);
        click(latest(NativePayDialog.class), "rl_recharge_center_onpay");
        // Closing the pay page alone triggers the order check; no comeBack is needed.
        click(latest(wapPaymentActivity.class), "iv_wap_payment_close");
        waitOrderStateRequests(2);
        click(latest(PayTipsDialog.class), "tv_recharge_center_desc");
        String url = loadedUrl(latest(wapPaymentActivity.class), "wv_wap_payment");
        assertTrue(url, url.contains("order_id=A1") && url.contains("pay_type=alipaywap"));
        // The retry goes straight to the page of the same pay type without opening a centre, then
        // clears the remembered type.
        assertEquals(centres, count(NativePayDialog.class));
        assertEquals("", PayTipsDialogController.sCurrPayType);
    }

    @Test
    public void youYuAnswersUnpaidAndTheOrderCheckFollows() throws Exception {
        // youyu is listed first, so it is the one paid; it goes through JoyPay instead of the web
        // page.
        channels("游娱支付", "youyu", "支付宝", "alipaywap");
        init();
        pay("Y1");
        click(latest(NativePayDialog.class), "rl_recharge_center_onpay");
        waitOrderStateRequests(1);
        // JoyPay records what it was given, which shows the server's pay parameters for Y1 reached
        // it together with the app number.
        assertEquals("order=Y1", JoyPay.lastPayParam);
        assertEquals(JoyPay.lastAppNo, Ext.appNo);
        assertTrue(latest(PayTipsDialog.class).isShowing());
        PayTipsDialogController.getInstance().dismiss();

        // No pay parameters from the server: the centre closes, the order is checked, no tips.
        server.setAnswer("/sdk/pay", PlatformServer.failure("维护中"));
        pay("Y2");
        NativePayDialog centre = latest(NativePayDialog.class);
        int tips = count(PayTipsDialog.class);
        click(centre, "rl_recharge_center_onpay");
        waitOrderStateRequests(2);
        assertFalse(centre.isShowing());
        assertEquals(tips, count(PayTipsDialog.class));
        assertEquals("order=Y1", JoyPay.lastPayParam);

        // The server fails with an error status: the same way out.
        server.reset();
        // A handler that throws makes the server fail with an error status, not with a failure
        // answer.
        server.handle("/sdk/pay", params -> {
            throw new JSONException("down");
        });
        pay("Y3");
        centre = latest(NativePayDialog.class);
        click(centre, "rl_recharge_center_onpay");
        waitOrderStateRequests(1);
        assertFalse(centre.isShowing());
        assertEquals(tips, count(PayTipsDialog.class));
    }

    @Test
    public void backAsksWhetherToGoOnPaying() throws Exception {
        init();
        pay("B1");
        NativePayDialog centre = latest(NativePayDialog.class);
        // Back closes the centre and asks through PayBackDialog.
        click(centre, "iv_recharge_center_back");
        assertFalse(centre.isShowing());
        PayBackDialog back = latest(PayBackDialog.class);
        // Continuing opens a new centre; leaving closes both dialogs.
        click(back, "tv_recharge_back_continue");
        NativePayDialog again = latest(NativePayDialog.class);
        assertTrue(again.isShowing() && again != centre);
        click(again, "iv_recharge_center_back");
        click(latest(PayBackDialog.class), "tv_recharge_back_leave");
        assertFalse(again.isShowing() || latest(PayBackDialog.class).isShowing());
    }

    @Test
    public void exitShowsTheServersPageAndItsButtonsReachTheGame() throws Exception {
        init();
        final List<String> pressed = new CopyOnWriteArrayList<String>();
        // The game's listener decides what each button does: positive only records "leave", and
        // negative records "stay" and dismisses.
        AkSDK.getInstance().exit(new DkmExitDialog.OnDialogOperateListener() {
            @Override
            public void onPositiveButtonClick(Dialog dialog) {
                pressed.add("leave");
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog) {
                pressed.add("stay");
                dialog.dismiss();
            }
        });
        DkmExitDialog exit = latest(DkmExitDialog.class);
        assertEquals("确定要退出游戏吗？", ((TextView) view(exit, "exit_title_tv")).getText().toString());
        String url = loadedUrl(exit, "sylerel_exit_webview");
        // The exit page is loaded from the server with the page name and the user's uid.
        assertTrue(url, url.contains("page=leave") && url.contains("uid=1001"));
        click(exit, "btn_dialog_positive");
        click(exit, "btn_dialog_negative");
        assertEquals("[leave, stay]", pressed.toString());
        // The dialog is closed by the negative button's dismiss, since the positive button left it
        // open.
        assertFalse(exit.isShowing());
    }
}
