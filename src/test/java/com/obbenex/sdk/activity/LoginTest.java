/*
 * Drives the SDK's login, register, bind, real-name, agreement, password-reset and logout screens
 * by finding their views by resource name and tapping them. The tests run against a per-test
 * PlatformServer whose accounts, sent codes and init data they read and seed. Each test begins
 * with initAndLogin, which inits the SDK, waits for that result, clears heard and opens the
 * chooser; after that, waitFor(n) means the n-th result heard since the chooser opened. Screens
 * are read through their static getInstance(null), which returns null once a screen is gone.
 * tearDown clears the static login, bind and real-name state that the tests change.
 */
package com.obbenex.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.adapter.FastLoginAdapter;
import com.obbenex.sdk.adapter.MobileLoginAdapter;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import platform.PlatformServer;

/** The login and account screens, driven through their views as a player taps them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** What the game heard: result codes with their data. */
    private final List<Object[]> heard = new CopyOnWriteArrayList<Object[]>();
    /**
     * Login, register and logout as the test plugin hears them. Each entry carries only the
     * user_id from the data.
     */
    private final List<String> pluginLog = new CopyOnWriteArrayList<String>();
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // every test's clock starts at the same time: the double-tap guard forgets the last test's taps
        Field lastClick = CheckDoubleClick.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // Writes the static field directly by reflection, since it is private to CheckDoubleClick.
        lastClick.setLong(null, -1);
        server = PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AkPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
            // Logging just the user_id lets a test compare the exact order of register and login
            // for a single uid.
            @Override public void loginSuccess(JSONObject data) { pluginLog.add("login " + data.optJSONObject("data").optString("user_id")); }
            @Override public void registerSuccess(JSONObject data) { pluginLog.add("register " + data.optJSONObject("data").optString("user_id")); }
            @Override public void logout() { pluginLog.add("logout"); }
        });
    }

    @After
    public void tearDown() {
        // Resets static state the tests change: open dialogs, the logged-in user, the real-name
        // flag from init, the pay-bind flag and its listener, and the progress dialog.
        DkmDialogManager.closeAll();
        DkmUserModel.setLoginUserInfo(null);
        DKMConfigManager.idno_check = false;
        DkmDialogManager.birdForPay = false;
        DkmDialogManager.mListener = null;
        AppProgressDialog.closeSecDialog();
        PlatformServer.stop();
    }

    /** The game inits the SDK and, once it hears success, asks for the login: the chooser opens. */
    private void initAndLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                heard.add(new Object[]{code, data});
            }
        });
        Robo.launchNext(game);
        // Waits for the init result and then drops it, so that waitFor counts start from the
        // login.
        waitFor(1);
        heard.clear();
        AkSDK.getInstance().login();
        // The chooser must already be showing when login() returns, with no idling in between.
        assertTrue(DkmLoginTypeSelect.getInstance(null).isShowing());
    }

    /** Runs the main thread until the game has heard n results; returns the last. */
    private JSONObject waitFor(final int n) throws Exception {
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() >= n;
            }
        });
        // Reads index n - 1 after the last clear of heard. Results after the n-th are ignored.
        return (JSONObject) heard.get(n - 1)[1];
    }

    private void until(final Callable<Boolean> condition) throws Exception {
        Robo.until(condition);
    }

    private View view(Dialog screen, String id) {
        return screen.findViewById(ResourcesUtil.getViewID(game, id));
    }

    private View in(View parent, String id) {
        return parent.findViewById(ResourcesUtil.getViewID(game, id));
    }

    /** A tap, a second after the last one (the screens ignore double taps). */
    private void click(View v) {
        // Moves the main-looper clock a full second before the tap, so taps made back to back each
        // pass the double-tap guard. performClick must report that a listener ran, and the idle
        // afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Dialog screen, String id) {
        click(view(screen, id));
    }

    private void type(Dialog screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private String text(Dialog screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** The login ways of the chooser, in order. */
    private View loginWay(int i) {
        // The chooser keeps its ways in the first child of typelogincontiner. i is the position in
        // login_sort order.
        ViewGroup row = (ViewGroup) ((ViewGroup) view(DkmLoginTypeSelect.getInstance(null), "typelogincontiner")).getChildAt(0);
        return row.getChildAt(i);
    }

    private void toastIs(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The code the server sent to the phone after the send button was tapped. */
    private String codeSentTo(final String phone) throws Exception {
        // Polls until the server holds a code for this phone, then returns that code.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.codes.containsKey(phone);
            }
        });
        return server.codes.get(phone);
    }

    private static Callable<Boolean> showing(final Callable<Dialog> screen) {
        return new Callable<Boolean>() {
            // The screen is read again on every poll, because getInstance(null) can still be null
            // before the screen exists.
            @Override
            public Boolean call() throws Exception {
                Dialog d = screen.call();
                return d != null && d.isShowing();
            }
        };
    }

    @Test
    public void chooserShowsServerWaysAndOpensEach() throws Exception {
        // Four ways in this order. The second way has logo 9 and icon 7, so loginWay(1) is the way
        // with those codes.
        server.initData.put("login_sort", new JSONArray()
                .put(new JSONObject().put("name", "快速").put("logo", "1").put("icon", "1"))
                .put(new JSONObject().put("name", "新方式").put("logo", "9").put("icon", "7"))
                .put(new JSONObject().put("name", "手机").put("logo", "2").put("icon", "0"))
                .put(new JSONObject().put("name", "账号").put("logo", "3").put("icon", "4")));
        initAndLogin();

        // each way shows its own logo and tag, also after an unknown code
        assertEquals("新方式", ((TextView) in(loginWay(1), "dkm_login_type_tv")).getText());
        // Icon code 7 gives no tag drawable, while the way's label still shows.
        assertNull(((ImageView) in(loginWay(1), "dkm_login_type_tag_iv")).getDrawable());
        // The third way's icon and the fourth way's tag are checked by the colours of their
        // ColorDrawables.
        assertEquals(0xFF1E88E5, ((ColorDrawable) ((ImageView) in(loginWay(2), "dkm_login_type_iv")).getDrawable()).getColor());
        assertEquals(0xFF2E7D32, ((ColorDrawable) ((ImageView) in(loginWay(3), "dkm_login_type_tag_iv")).getDrawable()).getColor());

        // The fourth way opens DkmNewLogin on its account panel and hides the chooser. Back from
        // the login shows the chooser again.
        click(loginWay(3));
        DkmNewLogin login = DkmNewLogin.getInstance(null);
        assertTrue(login.isShowing());
        assertFalse(DkmLoginTypeSelect.getInstance(null).isShowing());
        assertEquals(View.VISIBLE, view(login, "dkm_new_login_account").getVisibility());
        click(login, "iv_callback");
        assertTrue(DkmLoginTypeSelect.getInstance(null).isShowing());

        // The third way shows the same DkmNewLogin instance, switched to the mobile panel with the
        // account panel hidden.
        click(loginWay(2));
        assertEquals(View.VISIBLE, view(login, "dkm_new_login_mobile").getVisibility());
        assertEquals(View.GONE, view(login, "dkm_new_login_account").getVisibility());
    }

    @Test
    public void guestLoginKeepsSessionTellsGameAndPluginsThenOffersBind() throws Exception {
        initAndLogin();
        // The first guest tap gets the failure: the chooser stays open, the toast shows the
        // server's msg and the game hears nothing.
        server.setAnswer("/sdk/guest_login", PlatformServer.failure("维护中"));
        click(loginWay(0));
        until(new Callable<Boolean>() {
            public Boolean call() { return DkmLoginTypeSelect.getInstance(null).isShowing(); }
        });
        toastIs("维护中");
        assertTrue(heard.isEmpty());

        // After reset the server answers the guest login normally again.
        server.reset();
        JSONObject result = waitForGuest();
        assertEquals(AkSDK.LOGIN_SUCCESS, heard.get(0)[0]);
        String uid = result.getString("uid");
        PlatformServer.Account account = server.accounts.get(uid);
        // The token and uid in the result match the server's account, and the account's name and
        // password are saved on the device.
        assertEquals(account.token, result.getString("token"));
        assertEquals(uid, AkSDKConfig.sUid);
        assertEquals(account.name, DkmUserModel.getLoginUserInfo().getUserName());
        UserData saved = AppUtil.getUserData();
        assertEquals(account.name, saved.getUserName());
        assertEquals(account.password, saved.getPassword());
        // A new guest's plugins hear register before login, both carrying the same uid.
        assertEquals("[register " + uid + ", login " + uid + "]", pluginLog.toString());
        // After success the chooser is gone and the bind tips are showing.
        assertNull(DkmLoginTypeSelect.getInstance(null));
        assertTrue(DkmSaftbindTips.getInstance(null).isShowing());

        // "enter game" closes the tips
        click(DkmSaftbindTips.getInstance(null), "btn_savebird_tips_entergame");
        assertFalse(DkmSaftbindTips.getInstance(null).isShowing());
    }

    private JSONObject waitForGuest() throws Exception {
        // Taps the first way, which these tests use as the guest login, and returns the first
        // result heard.
        click(loginWay(0));
        return waitFor(1);
    }

    @Test
    public void phoneCodeLoginRefusesBadNumbers() throws Exception {
        initAndLogin();
        click(loginWay(1));
        DkmNewLogin login = DkmNewLogin.getInstance(null);
        // An empty number and a ten-digit number starting with 2 are both refused by toast.
        click(login, "btn_next");
        toastIs("手机号码不能为空");
        type(login, "et_phonenum", "2380000000");
        click(login, "btn_next");
        toastIs("请输入正确格式的手机号码");
        // a number goes on to the code step, whose back leads to the one-step phone login
        type(login, "et_phonenum", "13800000001");
        click(login, "btn_next");
        until(showing(new Callable<Dialog>() {
            public Dialog call() { return DkmMobileLoginWithCode.getInstance(null); }
        }));
        // Back from the code step opens DkmMobileLogin.
        click(DkmMobileLoginWithCode.getInstance(null), "iv_callback");
        DkmMobileLogin mobile = DkmMobileLogin.getInstance(null);
        assertTrue(mobile.isShowing());

        // On send, this screen checks for an empty number, then for fewer than 8 digits. A
        // 13-digit number gets past those send checks but is refused by the format check on login.
        click(mobile, "dkm_get_veticode");
        toastIs("手机号码不能为空");
        type(mobile, "et_account", "1380000");
        click(mobile, "dkm_get_veticode");
        toastIs("手机号码不能小于8位");
        type(mobile, "et_account", "1380000000123");
        type(mobile, "dkm_edt_veficode", "1");
        click(mobile, "btn_mobile_login");
        toastIs("请输入正确格式的手机号码");
        type(mobile, "et_account", "13800000002");
        click(mobile, "dkm_get_veticode");
        // Waits for the server to hold a code, then for the send button to turn disabled.
        String code = codeSentTo("13800000002");
        final View send = view(mobile, "dkm_get_veticode");
        until(new Callable<Boolean>() {
            public Boolean call() { return !send.isEnabled(); }
        });
        // Types a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(mobile, "dkm_edt_veficode", "000000".equals(code) ? "111111" : "000000");
        click(mobile, "btn_mobile_login");
        until(new Callable<Boolean>() {
            public Boolean call() { return "验证码错误".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertTrue(heard.isEmpty());

        // After 60 s of looper time the send button is enabled again, and the real code logs the
        // player in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view(mobile, "dkm_get_veticode").isEnabled());
        type(mobile, "dkm_edt_veficode", code);
        click(mobile, "btn_mobile_login");
        JSONObject result = waitFor(1);
        assertEquals("13800000002", result.getString("user_name"));
        // A phone login is saved with user type "2".
        assertEquals("2", AppUtil.getUserData().getUsertype());
        assertFalse(mobile.isShowing());
    }

    @Test
    public void newPhoneNumberGetsPasswordThenLogsInByPassword() throws Exception {
        initAndLogin();
        click(loginWay(1));
        type(DkmNewLogin.getInstance(null), "et_phonenum", "13800000003");
        click(DkmNewLogin.getInstance(null), "btn_next");
        until(showing(new Callable<Dialog>() {
            public Dialog call() { return DkmMobileLoginWithCode.getInstance(null); }
        }));
        DkmMobileLoginWithCode withCode = DkmMobileLoginWithCode.getInstance(null);
        assertEquals("13800000003", text(withCode, "tv_account"));
        // A number with no account: after the code, the flow goes to DkmSetPwd. That screen
        // refuses "12345" (five characters) and accepts "secret88".
        click(withCode, "dkm_get_veticode");
        type(withCode, "dkm_edt_veficode", codeSentTo("13800000003"));
        click(withCode, "btn_mobile_login_sure");
        DkmSetPwd setPwd = DkmSetPwd.getInstance(null);
        assertTrue(setPwd.isShowing());
        assertEquals("13800000003", text(setPwd, "tv_account"));
        type(setPwd, "et_pwd", "12345");
        click(setPwd, "btn_sure");
        toastIs("密码为6-12个字母或数字");
        type(setPwd, "et_pwd", "secret88");
        click(setPwd, "btn_sure");
        String uid = waitFor(1).getString("uid");
        // The new account carries the phone number, and the plugins heard register and then login.
        assertEquals("13800000003", server.accounts.get(uid).phone);
        assertEquals("[register " + uid + ", login " + uid + "]", pluginLog.toString());

        // Results so far: 1 is the first login and 2 is this logout, so the password login further
        // down is result 3.
        AkSDK.getInstance().logout();
        click(loginWay(1));
        type(DkmNewLogin.getInstance(null), "et_phonenum", "13800000003");
        click(DkmNewLogin.getInstance(null), "btn_next");
        until(showing(new Callable<Dialog>() {
            public Dialog call() { return DkmMobileLoginWithCode.getInstance(null); }
        }));
        // The code step links to a password login. A wrong password only shows a toast and adds no
        // result.
        click(DkmMobileLoginWithCode.getInstance(null), "dkm_tv_mobile_pwd_login");
        DkmMobileLoginWithPwd withPwd = DkmMobileLoginWithPwd.getInstance(null);
        assertEquals("13800000003", text(withPwd, "tv_account"));
        type(withPwd, "et_pwd", "wrong88");
        click(withPwd, "btn_mobile_login_sure");
        until(new Callable<Boolean>() {
            public Boolean call() { return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()); }
        });
        type(withPwd, "et_pwd", "secret88");
        click(withPwd, "btn_mobile_login_sure");
        assertEquals(uid, waitFor(3).getString("uid"));
    }

    @Test
    public void accountRegistersThenSavedAccountsArePickedAndDeleted() throws Exception {
        // bobby01 exists only on the server; nothing about it is saved on the device yet.
        server.addAccount("bobby01", "bobpass1", "");
        initAndLogin();
        click(loginWay(2));
        click(DkmNewLogin.getInstance(null), "tv_register");
        DkmNewRegister register = DkmNewRegister.getInstance(null);
        assertTrue(register.isShowing());
        // The register screen fills in a name of 6 to 12 characters and a password of at least 6
        // characters.
        String name = text(register, "et_account");
        String password = text(register, "et_pwd");
        assertTrue(name.length() >= 6 && name.length() <= 12 && password.length() >= 6);
        click(register, "btn_register");
        String uid = waitFor(1).getString("uid");
        assertEquals(name, server.accounts.get(uid).name);
        assertEquals("[register " + uid + ", login " + uid + "]", pluginLog.toString());

        // After logout, the account panel prefills the newest saved account. Results: 1 register,
        // 2 logout, 3 bobby01's login.
        AkSDK.getInstance().logout();
        click(loginWay(2));
        DkmNewLogin login = DkmNewLogin.getInstance(null);
        assertEquals(name, text(login, "et_account"));
        type(login, "et_account", "bobby01");
        type(login, "et_pwd", "bobpass1");
        click(login, "btn_login");
        waitFor(3);

        // saved: bobby01, then the registered account; pick the second, delete the first
        AkSDK.getInstance().logout();
        click(loginWay(2));
        login = DkmNewLogin.getInstance(null);
        assertEquals("bobby01", text(login, "et_account"));
        // The dropdown is a PopupWindow whose ListView rows are built straight from its adapter,
        // with bobby01 first.
        click(login, "dkm_login_iv_more");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // Picking the second row fills both name and password. Deleting the first row removes
        // bobby01 and leaves the registered account as the only saved one.
        click(in(second, "dkm_login_dropdown_text"));
        assertEquals(name, text(login, "et_account"));
        assertEquals(password, text(login, "et_pwd"));
        click(in(first, "dkm_login_dropdown_delete"));
        assertEquals(1, AppUtil.getAllUserData(game).size());
        assertEquals(name, AppUtil.getUserData().getUserName());
        click(login, "btn_login");
        // Results 4 and 5 are the third logout and this login.
        assertEquals(uid, waitFor(5).getString("uid"));
    }

    @Test
    public void savedAccountListsBuiltWithoutANameRowShowTheirRows() throws Exception {
        initAndLogin();
        // Three adapters, including the constructor that takes no screen name, must each show the
        // saved user name in their row.
        ArrayList<UserData> users = new ArrayList<UserData>();
        users.add(new UserData("1", "alice01", "alice01", "alicepw1", "", "", "0", true));
        EditText name = new EditText(game);
        ListView list = new ListView(game);
        View[] rows = {
                new FastLoginAdapter("DkmNewLogin", game, users, name, null, null, null, null, null).getView(0, null, list),
                new FastLoginAdapter(game, users, name, null, null, null, null).getView(0, null, list),
                new MobileLoginAdapter("DkmMobileLogin", game, users, name, null, null, null, null, null).getView(0, null, list)};
        for (View row : rows) {
            assertEquals("alice01", ((TextView) in(row, "dkm_login_dropdown_text")).getText().toString());
        }
    }

    /** The pay side asks for the bind; the answer tells whether it heard of a success. */
    private boolean[] payAsksForBind() {
        // Raises the pay-bind flag and sets a listener that records the success value it is told.
        // The one-element array lets the anonymous listener write the value back.
        final boolean[] told = new boolean[1];
        DkmDialogManager.birdForPay = true;
        DkmDialogManager.mListener = new DkmDialogManager.OnBindSuccessListener() {
            @Override
            public void onBindSuccessListener(boolean success) {
                told[0] = success;
            }
        };
        return told;
    }

    @Test
    public void guestBindsPhoneAndPayBindListenerHears() throws Exception {
        initAndLogin();
        String uid = waitForGuest().getString("uid");
        // The bind tips lead to the phone bind screen, with its account-bind entry visible.
        click(DkmSaftbindTips.getInstance(null), "btn_savebird_tips_bird");
        DkmMobileSaftbind bind = DkmMobileSaftbind.getInstance(null);
        assertTrue(bind.isShowing());
        assertEquals(View.VISIBLE, view(bind, "rl_account_bird").getVisibility());
        boolean[] payHeard = payAsksForBind();

        click(bind, "dkm_get_veticode");
        toastIs("手机号码不能为空");
        type(bind, "et_phonenum", "13800000004");
        click(bind, "dkm_get_veticode");
        type(bind, "dkm_edt_veficode", codeSentTo("13800000004"));
        click(bind, "btn_bind");
        // The bind adds a second result with the same uid. After it, the user type is 2, the saved
        // name is the phone, the pay listener heard true and the pay-bind flag is cleared.
        assertEquals(uid, waitFor(2).getString("uid"));
        assertEquals("13800000004", server.accounts.get(uid).phone);
        assertEquals(2, DkmUserModel.getLoginUserInfo().getUserType());
        assertEquals("13800000004", AppUtil.getUserData().getUserName());
        assertTrue(payHeard[0]);
        assertFalse(DkmDialogManager.birdForPay);
        assertFalse(bind.isShowing());
    }

    @Test
    public void accountWithoutSavedLoginBindsPhoneAndLoginEnds() throws Exception {
        server.addAccount("bobby01", "bobpass1", "");
        initAndLogin();
        click(loginWay(2));
        type(DkmNewLogin.getInstance(null), "et_account", "bobby01");
        type(DkmNewLogin.getInstance(null), "et_pwd", "bobpass1");
        click(DkmNewLogin.getInstance(null), "btn_login");
        String uid = waitFor(1).getString("uid");
        // The saved login is deleted before getBindtip opens the bind screen for bobby01 directly.
        // The bind must still finish and save the account under the phone number.
        AppUtil.deleteDataFile(AppUtil.getUserData());
        DkmCommonModel.getBindtip(game, "bobby01", uid, 1);
        DkmMobileSaftbind bind = DkmMobileSaftbind.getInstance(null);
        boolean[] payHeard = payAsksForBind();

        type(bind, "et_phonenum", "13800000007");
        click(bind, "dkm_get_veticode");
        type(bind, "dkm_edt_veficode", codeSentTo("13800000007"));
        click(bind, "btn_bind");
        assertEquals(uid, waitFor(2).getString("uid"));
        assertEquals("13800000007", server.accounts.get(uid).phone);
        assertEquals("13800000007", AppUtil.getUserData().getUserName());
        assertTrue(payHeard[0]);
        assertFalse(bind.isShowing());
    }

    /** A guest's way from the bind tips to the account bind (id 16). */
    private DkmAccountBind openAccountBind() throws Exception {
        // Goes from the tips to the phone bind, then follows its account-bind link. That closes
        // the phone bind, and the account bind screen is returned.
        click(DkmSaftbindTips.getInstance(null), "btn_savebird_tips_bird");
        DkmMobileSaftbind bind = DkmMobileSaftbind.getInstance(null);
        assertEquals("账号绑定", text(bind, "tv_account_bird"));
        click(bind, "tv_account_bird");
        assertFalse(bind.isShowing());
        return DkmAccountBind.getInstance(null);
    }

    @Test
    public void guestSecuredByAccountNameThenLogsInWithIt() throws Exception {
        initAndLogin();
        String uid = waitForGuest().getString("uid");
        DkmAccountBind accountBind = openAccountBind();
        assertTrue(accountBind.isShowing());
        // Back from the account bind shows the phone bind again. The agreement link opens
        // DkmRegisterService on a URL containing page=agreement, and back from it returns to the
        // account bind.
        click(accountBind, "iv_callback");
        assertTrue(DkmMobileSaftbind.getInstance(null).isShowing());
        click(DkmMobileSaftbind.getInstance(null), "tv_account_bird");
        click(accountBind, "tv_agreement");
        DkmRegisterService page = DkmRegisterService.getInstance(null);
        ShadowWebView web = shadowOf((android.webkit.WebView) view(page, "sylerel_register_service_webview"));
        assertTrue(web.getLastLoadedUrl().contains("page=agreement"));
        click(page, "iv_callback");
        assertTrue(accountBind.isShowing());
        boolean[] payHeard = payAsksForBind();

        // "dave" has only four characters and is refused by toast; "dave0001" binds and renames
        // the guest's account.
        type(accountBind, "et_account", "dave");
        type(accountBind, "et_pwd", "davepass1");
        click(accountBind, "btn_bind");
        toastIs("账号为6-12个字母或数字");
        type(accountBind, "et_account", "dave0001");
        click(accountBind, "btn_bind");
        assertEquals(uid, waitFor(2).getString("uid"));
        assertEquals("dave0001", server.accounts.get(uid).name);
        assertEquals("dave0001", AppUtil.getUserData().getUserName());
        assertTrue(payHeard[0]);
        assertFalse(accountBind.isShowing());

        // Results: 1 guest, 2 bind, 3 logout, so the login with the new name is result 4.
        AkSDK.getInstance().logout();
        click(loginWay(2));
        DkmNewLogin login = DkmNewLogin.getInstance(null);
        type(login, "et_account", "dave0001");
        type(login, "et_pwd", "davepass1");
        click(login, "btn_login");
        assertEquals(uid, waitFor(4).getString("uid"));
    }

    @Test
    public void guestAccountBindRefusesTakenName() throws Exception {
        server.addAccount("bobby01", "bobpass1", "");
        initAndLogin();
        String uid = waitForGuest().getString("uid");
        DkmAccountBind accountBind = openAccountBind();
        type(accountBind, "et_account", "bobby01");
        type(accountBind, "et_pwd", "secret88");
        // A name the server already has is refused. The screen stays open, the account keeps type
        // 5, and only the guest result was ever heard.
        click(accountBind, "btn_bind");
        until(new Callable<Boolean>() {
            public Boolean call() { return "账号已存在".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertTrue(accountBind.isShowing());
        assertEquals(5, server.accounts.get(uid).type);
        assertEquals(1, heard.size());
    }

    @Test
    public void realNameCheckRefusedThenPassed() throws Exception {
        // With idno_check "1", the real-name screen shows after login with its close button GONE,
        // and a full back-key press leaves it open.
        server.initData.put("idno_check", "1");
        initAndLogin();
        String uid = waitForGuest().getString("uid");
        DkmAuth auth = DkmAuth.getInstance(null);
        assertTrue(auth.isShowing());
        assertEquals(View.GONE, view(auth, "iv_close").getVisibility());
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(auth.isShowing());

        // A name on its own is refused on the device. The first id card is answered with a toast,
        // the screen stays, and idCheck stays 0.
        type(auth, "et_user_real_name", "张三");
        click(auth, "btn_auth");
        toastIs("请输入完整的实名认证信息");
        type(auth, "et_user_real_code", "110105194912310021");
        click(auth, "btn_auth");
        until(new Callable<Boolean>() {
            public Boolean call() { return "身份信息有误".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertTrue(auth.isShowing());
        assertEquals(0, DkmUserModel.getLoginUserInfo().getIdCheck());

        // still unchecked: the next login asks again
        AkSDK.getInstance().logout();
        // Results: 1 guest and 2 logout, so this guest login is result 3, and the real-name screen
        // must show again.
        click(loginWay(0));
        waitFor(3);
        auth = DkmAuth.getInstance(null);
        assertTrue(auth.isShowing());
        type(auth, "et_user_real_name", "张三");
        // This id card is accepted: the screen closes, idCheck becomes 1 and the server keeps the
        // card.
        type(auth, "et_user_real_code", "11010519491231002X");
        click(auth, "btn_auth");
        until(new Callable<Boolean>() {
            public Boolean call() { return !DkmAuth.getInstance(null).isShowing(); }
        });
        assertEquals(1, DkmUserModel.getLoginUserInfo().getIdCheck());
        assertEquals("11010519491231002X", server.accounts.get(uid).idCard);
    }

    @Test
    public void agreementsFromServerAndBack() throws Exception {
        // The agreement body comes from the server, and the screen shows it once it has loaded,
        // compared after trimming.
        server.agreement = "<p>协议正文</p>";
        initAndLogin();
        click(loginWay(2));
        click(DkmNewLogin.getInstance(null), "tv_agreement");
        final DkmNewService service = DkmNewService.getInstance(null);
        assertTrue(service.isShowing());
        until(new Callable<Boolean>() {
            public Boolean call() { return text(service, "user_agreement_tv").trim().equals("协议正文"); }
        });
        assertEquals("隐私政策", text(service, "privacy_policy_tv").trim());
        // The privacy tab swaps which panel is visible. Back closes the service screen and leaves
        // the login on its account panel.
        click(service, "privacy_policy_top_btn");
        assertEquals(View.VISIBLE, view(service, "layout_privacy_policy_module").getVisibility());
        assertEquals(View.GONE, view(service, "layout_user_agreement_module").getVisibility());
        click(service, "iv_callback");
        assertFalse(service.isShowing());
        assertEquals(View.VISIBLE, view(DkmNewLogin.getInstance(null), "dkm_new_login_account").getVisibility());

        DkmRegisterService page = DkmRegisterService.getInstance(game);
        // The URL comes from SdkOpenUrl with uid 1, token t and page agreement, and
        // DkmDialogManager.show with 17 must load it into this page's WebView.
        page.setUrl(dkmHttp.SdkOpenUrl("1", "t", "agreement"));
        DkmDialogManager.show(game, 17);
        ShadowWebView web = shadowOf((android.webkit.WebView) view(page, "sylerel_register_service_webview"));
        assertTrue(web.getLastLoadedUrl().matches(".*/sdk/page\\?.*page=agreement&.*token=t&uid=1"));
        click(page, "iv_callback");
        // Back closes the page, after which getInstance(null) returns null.
        assertNull(DkmRegisterService.getInstance(null));
    }

    @Test
    public void passwordResetFromLoginLinkThenLoginWithNewPassword() throws Exception {
        PlatformServer.Account carol = server.addAccount("carol01", "oldpass1", "13800000005");
        initAndLogin();
        click(loginWay(2));
        click(DkmNewLogin.getInstance(null), "tv_forget_pwd");
        DkmSelfHelp selfHelp = DkmSelfHelp.getInstance(null);
        // Back from self-help shows the login again; the forget-password link then opens self-help
        // a second time.
        click(selfHelp, "iv_callback");
        assertTrue(DkmNewLogin.getInstance(null).isShowing());
        click(DkmNewLogin.getInstance(null), "tv_forget_pwd");
        // The checks come in this order: an empty number on next, a bad format on send, and an
        // unbound number refused by the server on next.
        click(selfHelp, "btn_next");
        toastIs("手机号码不能为空");
        type(selfHelp, "et_phonenum", "2380000000");
        click(selfHelp, "dkm_get_veticode");
        toastIs("请输入正确格式的手机号码");
        type(selfHelp, "et_phonenum", "13800000006");
        click(selfHelp, "btn_next");
        until(new Callable<Boolean>() {
            public Boolean call() { return "该手机号未绑定账号".equals(ShadowToast.getTextOfLatestToast()); }
        });
        type(selfHelp, "et_phonenum", "13800000005");
        click(selfHelp, "dkm_get_veticode");
        type(selfHelp, "dkm_edt_veficode", codeSentTo("13800000005"));
        // The reset screen opens in place of self-help. Back from it shows self-help again, and
        // next reopens the reset screen.
        Callable<Boolean> resetShows = showing(new Callable<Dialog>() {
            public Dialog call() { return DkmSelfHelpConfirmPwd.getInstance(null); }
        });
        click(selfHelp, "btn_next");
        until(resetShows);
        DkmSelfHelpConfirmPwd reset = DkmSelfHelpConfirmPwd.getInstance(null);
        assertFalse(selfHelp.isShowing());
        click(reset, "iv_callback");
        assertTrue(selfHelp.isShowing());
        click(selfHelp, "btn_next");
        until(resetShows);

        // Reset checks run in order: an empty new password, then one shorter than 6 characters,
        // then a mismatch with the repeat. With focus on the repeat field, the new field's delete
        // icon is not visible.
        click(reset, "btn_sure_ask");
        toastIs("请输入新密码");
        type(reset, "et_pwd_repeat", "newpass1");
        assertTrue(view(reset, "et_pwd_repeat").requestFocus());
        assertNotEquals(View.VISIBLE, view(reset, "dkm_iv_password_delete").getVisibility());
        type(reset, "et_pwd", "newp");
        click(reset, "btn_sure_ask");
        toastIs("新密码过短,密码为6-12个字母或数字");
        type(reset, "et_pwd", "newpass2");
        click(reset, "btn_sure_ask");
        toastIs("新密码和确认密码不一致");
        type(reset, "et_pwd", "newpass1");
        click(reset, "btn_sure_ask");
        // A successful reset logs in as that account, and both the server and the saved copy now
        // hold the new password.
        JSONObject result = waitFor(1);
        assertEquals(carol.uid, result.getString("uid"));
        assertEquals("newpass1", carol.password);
        assertEquals("newpass1", AppUtil.getUserData().getPassword());
    }

    @Test
    public void logoutTellsGameAndPluginsAndLoginStartsAgain() throws Exception {
        initAndLogin();
        String uid = waitForGuest().getString("uid");
        DkmDialogManager.dismiss(18);

        // Logout is heard as result 2. It empties sUid, clears the login user, tells the plugins
        // and opens the chooser again.
        AkSDK.getInstance().logout();
        assertEquals(AkSDK.LOGOUT, heard.get(1)[0]);
        assertEquals("", AkSDKConfig.sUid);
        assertNull(DkmUserModel.getLoginUserInfo());
        assertTrue(pluginLog.contains("logout"));
        assertTrue(DkmLoginTypeSelect.getInstance(null).isShowing());

        click(loginWay(0));
        // The guest logs back in with the same uid as result 3. After the first three plugin
        // entries (register, login, logout), no register appears.
        assertEquals(uid, waitFor(3).getString("uid"));
        assertEquals("login " + uid, pluginLog.get(pluginLog.size() - 1));
        assertFalse(pluginLog.subList(3, pluginLog.size()).toString().contains("register"));
    }
}
