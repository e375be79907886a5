/*
 * Supplies do-nothing bodies for every method that IPublic.Stub requires, so a concrete subclass
 * overrides only the callbacks it handles and inherits silent defaults for the rest. No field is
 * kept and no method touches shared state, so the order of calls has no effect here. Each void
 * method returns at once without reading its arguments, and the three value-returning methods give
 * fixed results: false, null and 0.
 */
package cc.sylerel;

import android.os.RemoteException;

/**
 * Declared abstract although no method is abstract, so it cannot be created with new and must be
 * subclassed; a subclass that overrides nothing behaves exactly like these defaults.
 */
public abstract class AbstractIPublicImpl extends IPublic.Stub {

    /**
     * Role, level, init and login data in these callbacks arrive as JSON text in a String rather
     * than as parsed objects; the default ignores the text, so malformed input never fails here.
     */
    @Override
    public void createRole(String jsonObject) throws RemoteException {

    }


    @Override
    public void ExtendedFunctions(String functionName, String params) throws RemoteException {

    }

    @Override
    public void initstart() throws RemoteException {

    }

    @Override
    public void initWithKeyAndChannelId(String loadid, String channelID) throws RemoteException {

    }

    @Override
    public void initStyle(String style) throws RemoteException {

    }

    @Override
    public void loginstart() throws RemoteException {

    }

    @Override
    public void dkmLogout() throws RemoteException {

    }

    @Override
    public void enterGame(String data) throws RemoteException {

    }

    @Override
    public void exitSdk() throws RemoteException {

    }

    @Override
    public void prepare() throws RemoteException {

    }

    @Override
    public void roleUpLevel(String jsonObject) throws RemoteException {

    }

    @Override
    public void initSuccessData(String jsonObject) throws RemoteException {

    }

    @Override
    public void registerSuccess(String jsonObject) throws RemoteException {

    }

    @Override
    public void loginSuccess(String jsonObject) throws RemoteException {

    }

    @Override
    public void showNotice(String noticeUlr) throws RemoteException {


    }

    @Override
    public void setPayment(String channelId, String uid, String productName, float price) throws RemoteException {

    }

    @Override
    public void setPaymentStart(String serial, String channelId, String productName, float goodsPrice) throws RemoteException {

    }

    /**
     * The start and finish game payment variants share one parameter list; amounts arrive as
     * float, so any arithmetic a subclass does on rmb or currencyrate carries float rounding.
     */
    @Override
    public void setGamePaymentStart(String orderNo, String prodId, String prodName, String prodDesc, String ext, float rmb, float currencyrate, String currency, int gameType) throws RemoteException {

    }

    @Override
    public void setGamePayment(String orderNo, String prodId, String prodName, String prodDesc, String ext, float rmb, float currencyrate, String currency, int gameType) throws RemoteException {

    }

    /**
     * Discards the DkmUserInfo it is given, so nothing set here is returned later by getUserInfo.
     */
    @Override
    public void setUserInfo(DkmUserInfo userInfo) throws RemoteException {


    }

    @Override
    public void setGameEvent(String roleId, String jsonObject) throws RemoteException {

    }

    @Override
    public void setRegisterWithAccountID(String userId) throws RemoteException {


    }

    @Override
    public void showFloatBall() throws RemoteException {
    }

    @Override
    public void destroyFloatBall() throws RemoteException {
    }

    @Override
    public void initFloatBall() throws RemoteException {
    }

    @Override
    public void floatStart() throws RemoteException {
    }

    @Override
    public void floatPause() throws RemoteException {

    }


    @Override
    public void setLoginSuccessBusiness(String username) throws RemoteException {

    }

    /**
     * Hooks named after Activity lifecycle callbacks; each default is empty, so a subclass must
     * override them for a lifecycle step to have any effect.
     */
    @Override
    public void onCreate() throws RemoteException {
    }

    @Override
    public void onDestroy() throws RemoteException {
    }

    /**
     * The result data arrives as a String, not an Intent; requestCode, resultCode and data are all
     * discarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, String data) throws RemoteException {
    }

    @Override
    public void onStart() throws RemoteException {
    }

    @Override
    public void onStop() throws RemoteException {
    }

    @Override
    public void onPause() throws RemoteException {
    }

    @Override
    public void onRestart() throws RemoteException {
    }

    @Override
    public void onResume() throws RemoteException {
    }

    @Override
    public void OnlineMessage(String message) throws RemoteException {
    }


    @Override
    public void closeFloat() throws RemoteException {
    }

    /**
     * Returns false on every call; setDotVis below does not change this answer because neither
     * method stores anything.
     */
    @Override
    public boolean isShowDot() throws RemoteException {
        return false;
    }

    @Override
    public void setDotVis(boolean tag, String tips) throws RemoteException {

    }


    @Override
    public void initChannel() throws RemoteException {
    }

    @Override
    public void login() throws RemoteException {
    }

    @Override
    public void logout() throws RemoteException {

    }

    @Override
    public void onLoginBtn(String loginType) throws RemoteException {

    }

    @Override
    public void onRegisterBtn(String loginType) throws RemoteException {

    }

    @Override
    public void onLoginInter(String json) throws RemoteException {

    }

    @Override
    public void onRegisterInter(String loginType) throws RemoteException {

    }

    @Override
    public void PaySuccess(String serial) throws RemoteException {

    }

    @Override
    public void PayFail(String serial) throws RemoteException {

    }

    /**
     * Returns null, so callers relying on the default must handle a missing user; it does not echo
     * what setUserInfo received.
     */
    @Override
    public DkmUserInfo getUserInfo() throws RemoteException {
        return null;
    }

    /**
     * Returns 0 on every call; a subclass must override it to supply a real id.
     */
    @Override
    public int getUserCenterAnimationId() throws RemoteException {
        return 0;
    }

    /**
     * Accepts a download request with dialog, type, icon, title and target file options but starts
     * nothing, so no file is written by default.
     */
    @Override
    public void startDownload(String downloadUrl, boolean showDialog, int downloadType, int icon, String notifyTitle, String saveFile) throws RemoteException {

    }

    @Override
    public void setEvent(String tga) throws RemoteException {

    }

    @Override
    public void sdkTipsonline(String type) throws RemoteException {

    }

    @Override
    public void sdkPushOnlineOnFail(String type) throws RemoteException {

    }

    @Override
    public void sdkPushOnlineOnSuccess(String type) throws RemoteException {

    }

    @Override
    public void sdkXioamiPushData(String type) throws RemoteException {

    }

    @Override
    public void sdkHuaweiPushData(String type) throws RemoteException {
    }

    @Override
    public void dkmChangePasswordByOldSuccess(String userId, String value) throws RemoteException {

    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(String userId, String newPwd) throws RemoteException {

    }

    @Override
    public void dkmGuestBindPhoneSuccess(String userId, String bindPhone, String password) throws RemoteException {

    }
    /**
     * times is a long while the position arguments are int; the default ignores all four values.
     */
    @Override
    public void showBubbleView(String memsgs, long times, int posx, int posy) throws RemoteException {

    }

}
