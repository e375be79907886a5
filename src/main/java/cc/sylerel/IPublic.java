/*
 * Carries notifications and queries across a Binder connection between two processes. A caller
 * turns an IBinder into an IPublic with Stub.asInterface, which returns the same-process Stub
 * object when one is registered under the descriptor and otherwise wraps the binder in a Proxy.
 * Each Proxy method packs the interface token and its arguments into a Parcel in a fixed order,
 * sends it synchronously under its transaction code and unpacks the reply. On the receiving side
 * Stub.onTransact checks the token, reads the arguments back in that same order and calls the
 * matching abstract method that a concrete subclass supplies.
 */
package cc.sylerel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract between the game process and the sylerel side. Every method is a blocking
 * cross-process call that can throw RemoteException if the other process has died. Method order
 * here does not matter; the transaction codes in Stub fix the wire identity of each method.
 */
public interface IPublic extends IInterface {
    /**
     * Travels under code 20 as two strings, type first and data second. Stub reads them in the
     * same order, so reordering the writes in Proxy without reordering the reads would hand each
     * value to the other parameter.
     */
    void ExtendedFunctions(String type, String data) throws RemoteException;

    /**
     * Travels under code 9 as one string. A null message arrives as null, because
     * Parcel.writeString and readString both encode the null case.
     */
    void OnlineMessage(String message) throws RemoteException;

    /**
     * Travels under code 22 as one string, the mirror of PaySuccess under code 21. The two have
     * the same payload layout, so only the code tells them apart on the wire.
     */
    void PayFail(String data) throws RemoteException;

    void PaySuccess(String data) throws RemoteException;

    /**
     * Takes no arguments, so its request under code 36 holds only the interface token. It still
     * blocks the caller until the other side has returned.
     */
    void closeFloat() throws RemoteException;

    /**
     * Travels under code 10 as one string. enterGame (11) and roleUpLevel (12) share the same
     * single-string layout.
     */
    void createRole(String roleData) throws RemoteException;

    void destroyFloatBall() throws RemoteException;

    /**
     * Travels under code 29 as account then password. The by-phone variant below uses code 28 with
     * the identical two-string layout, so the parcel format itself would not reveal a swapped
     * code.
     */
    void dkmChangePasswordByOldSuccess(String account, String password) throws RemoteException;

    void dkmChangePasswordByPhoneSuccess(String account, String password) throws RemoteException;

    /**
     * Travels under code 30 as three strings, in the order account, password, phone.
     */
    void dkmGuestBindPhoneSuccess(String account, String password, String phone) throws RemoteException;

    void dkmLogout() throws RemoteException;

    void enterGame(String roleData) throws RemoteException;

    void exitSdk() throws RemoteException;

    void floatPause() throws RemoteException;

    void floatStart() throws RemoteException;

    /**
     * Returns the int the remote implementation produced. Stub writes it after the no-exception
     * header, and Proxy reads it back with readInt under code 26.
     */
    int getUserCenterAnimationId() throws RemoteException;

    /**
     * Returns null when the remote implementation returns null. The reply carries a 0 or 1
     * presence marker ahead of the object, and Proxy only builds a DkmUserInfo from the parcel
     * when the marker is nonzero.
     */
    DkmUserInfo getUserInfo() throws RemoteException;

    void initChannel() throws RemoteException;

    void initFloatBall() throws RemoteException;

    void initStyle(String style) throws RemoteException;

    void initSuccessData(String data) throws RemoteException;

    void initWithKeyAndChannelId(String key, String channelId) throws RemoteException;

    void initstart() throws RemoteException;

    /**
     * The boolean result travels as an int under code 41: 1 for true and 0 for false. Proxy treats
     * any nonzero int as true.
     */
    boolean isShowDot() throws RemoteException;

    void login() throws RemoteException;

    void loginSuccess(String data) throws RemoteException;

    void loginstart() throws RemoteException;

    void logout() throws RemoteException;

    /**
     * The third argument is a plain String, not an Intent. Under code 23 the two ints go first,
     * requestCode then resultCode, followed by the string.
     */
    void onActivityResult(int requestCode, int resultCode, String data) throws RemoteException;

    void onCreate() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLoginBtn(String data) throws RemoteException;

    void onLoginInter(String data) throws RemoteException;

    void onPause() throws RemoteException;

    void onRegisterBtn(String data) throws RemoteException;

    void onRegisterInter(String data) throws RemoteException;

    void onRestart() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void prepare() throws RemoteException;

    void registerSuccess(String data) throws RemoteException;

    void roleUpLevel(String roleData) throws RemoteException;

    void sdkHuaweiPushData(String data) throws RemoteException;

    void sdkOppoPushData(String data) throws RemoteException;

    void sdkPushOnlineOnFail(String data) throws RemoteException;

    void sdkPushOnlineOnSuccess(String data) throws RemoteException;

    void sdkTipsonline(String data) throws RemoteException;

    void sdkVivoPushData(String data) throws RemoteException;

    void sdkXioamiPushData(String data) throws RemoteException;

    /**
     * The flag travels as an int ahead of the string under code 40. Stub maps any nonzero value
     * back to true.
     */
    void setDotVis(boolean visible, String data) throws RemoteException;

    void setEvent(String event) throws RemoteException;

    void setGameEvent(String event, String data) throws RemoteException;

    /**
     * Nine values travel under code 49 in this exact order: five strings, then the two floats
     * amount and actualAmount, then the extra string, and finally quantity as an int. Any change
     * to this parameter list has to be mirrored in both the Proxy writes and the Stub reads, or
     * every field after the change is misread.
     */
    void setGamePayment(String orderId, String productId, String productName, String paymentType, String currency, float amount, float actualAmount, String extra, int quantity) throws RemoteException;

    /**
     * Shares the nine-value layout of setGamePayment but uses code 48, so the two differ on the
     * wire only by their code.
     */
    void setGamePaymentStart(String orderId, String productId, String productName, String paymentType, String currency, float amount, float actualAmount, String extra, int quantity) throws RemoteException;

    void setLoginSuccessBusiness(String accountId) throws RemoteException;

    /**
     * Travels under code 47 as three strings followed by a 32-bit float. setPaymentStart uses the
     * same layout under code 46.
     */
    void setPayment(String orderId, String paymentType, String currency, float amount) throws RemoteException;

    void setPaymentStart(String orderId, String paymentType, String currency, float amount) throws RemoteException;

    void setRegisterWithAccountID(String accountId) throws RemoteException;

    /**
     * Behaves as an in-and-out parameter: the object is sent, the remote side may change it, and
     * Stub writes it back so that Proxy refills the caller's own instance from the reply. A null
     * argument is sent as marker 0, and nothing comes back for it.
     */
    void setUserInfo(DkmUserInfo dkmUserInfo) throws RemoteException;

    /**
     * Under code 42 the text goes first, then duration as a 64-bit long, then x and y as ints. The
     * long must be read with readLong, or every later field shifts.
     */
    void showBubbleView(String text, long duration, int x, int y) throws RemoteException;

    void showFloatBall() throws RemoteException;

    void showNotice(String notice) throws RemoteException;

    /**
     * Six values travel under code 33: url, the flag as an int 1 or 0, type, size, fileName and
     * extra. Proxy encodes the flag and Stub decodes it with the rule that nonzero means true.
     */
    void startDownload(String url, boolean flag, int type, int size, String fileName, String extra) throws RemoteException;

    /**
     * Receiving half of the contract: a concrete subclass implements the abstract methods, and
     * onTransact decodes each incoming parcel into a call on them. An instance of that subclass is
     * the binder the serving process hands out, and a Proxy in the calling process talks to it.
     */
    public static abstract class Stub extends Binder implements IPublic {
        /**
         * Every request starts with this string as its interface token. onTransact checks it with
         * enforceInterface, attachInterface and queryLocalInterface use it as their lookup key,
         * and INTERFACE_TRANSACTION returns it. Both processes must hold the identical string,
         * otherwise every call fails the token check.
         */
        private static final String DESCRIPTOR = "cc.sylerel.IPublic";
        /**
         * Codes run from 1, the value of IBinder.FIRST_CALL_TRANSACTION, to 64, and each value in
         * that range belongs to exactly one method. They are package-private so that the nested
         * Proxy sends the same numbers that onTransact switches on.
         */
        static final int TRANSACTION_ExtendedFunctions = 20;
        static final int TRANSACTION_OnlineMessage = 9;
        static final int TRANSACTION_PayFail = 22;
        static final int TRANSACTION_PaySuccess = 21;
        static final int TRANSACTION_closeFloat = 36;
        static final int TRANSACTION_createRole = 10;
        static final int TRANSACTION_destroyFloatBall = 39;
        static final int TRANSACTION_dkmChangePasswordByOldSuccess = 29;
        static final int TRANSACTION_dkmChangePasswordByPhoneSuccess = 28;
        static final int TRANSACTION_dkmGuestBindPhoneSuccess = 30;
        static final int TRANSACTION_dkmLogout = 31;
        static final int TRANSACTION_enterGame = 11;
        static final int TRANSACTION_exitSdk = 52;
        static final int TRANSACTION_floatPause = 37;
        static final int TRANSACTION_floatStart = 38;
        static final int TRANSACTION_getUserCenterAnimationId = 26;
        static final int TRANSACTION_getUserInfo = 25;
        static final int TRANSACTION_initChannel = 3;
        static final int TRANSACTION_initFloatBall = 34;
        static final int TRANSACTION_initStyle = 24;
        static final int TRANSACTION_initSuccessData = 2;
        static final int TRANSACTION_initWithKeyAndChannelId = 43;
        static final int TRANSACTION_initstart = 1;
        static final int TRANSACTION_isShowDot = 41;
        static final int TRANSACTION_login = 5;
        static final int TRANSACTION_loginSuccess = 7;
        static final int TRANSACTION_loginstart = 6;
        static final int TRANSACTION_logout = 8;
        static final int TRANSACTION_onActivityResult = 23;
        static final int TRANSACTION_onCreate = 13;
        static final int TRANSACTION_onDestroy = 18;
        static final int TRANSACTION_onLoginBtn = 54;
        static final int TRANSACTION_onLoginInter = 53;
        static final int TRANSACTION_onPause = 15;
        static final int TRANSACTION_onRegisterBtn = 56;
        static final int TRANSACTION_onRegisterInter = 55;
        static final int TRANSACTION_onRestart = 19;
        static final int TRANSACTION_onResume = 16;
        static final int TRANSACTION_onStart = 14;
        static final int TRANSACTION_onStop = 17;
        static final int TRANSACTION_prepare = 32;
        static final int TRANSACTION_registerSuccess = 4;
        static final int TRANSACTION_roleUpLevel = 12;
        /**
         * Codes 57 to 63 belong to the push-related notifications. Each carries a single string,
         * so only the code decides which method receives it.
         */
        static final int TRANSACTION_sdkHuaweiPushData = 59;
        static final int TRANSACTION_sdkOppoPushData = 63;
        static final int TRANSACTION_sdkPushOnlineOnFail = 58;
        static final int TRANSACTION_sdkPushOnlineOnSuccess = 57;
        static final int TRANSACTION_sdkTipsonline = 61;
        static final int TRANSACTION_sdkVivoPushData = 62;
        static final int TRANSACTION_sdkXioamiPushData = 60;
        static final int TRANSACTION_setDotVis = 40;
        static final int TRANSACTION_setEvent = 51;
        static final int TRANSACTION_setGameEvent = 50;
        static final int TRANSACTION_setGamePayment = 49;
        static final int TRANSACTION_setGamePaymentStart = 48;
        static final int TRANSACTION_setLoginSuccessBusiness = 45;
        static final int TRANSACTION_setPayment = 47;
        static final int TRANSACTION_setPaymentStart = 46;
        static final int TRANSACTION_setRegisterWithAccountID = 44;
        static final int TRANSACTION_setUserInfo = 27;
        static final int TRANSACTION_showBubbleView = 42;
        static final int TRANSACTION_showFloatBall = 35;
        /**
         * Highest code in use. A new method would take 65 and needs both a matching case in
         * onTransact and a Proxy method that sends it.
         */
        static final int TRANSACTION_showNotice = 64;
        static final int TRANSACTION_startDownload = 33;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it later, so
         * asInterface can skip parceling for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into an IPublic. Null gives null; a binder whose local interface is an
         * IPublic is returned as that object; any other binder, such as one from another process,
         * is wrapped in a new Proxy on every call.
         */
        public static IPublic asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns non-null only when the binder is a local object that called attachInterface
            // with this descriptor, that is, when the caller shares the process with the Stub.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards the cast below. A local interface registered under the
            // same string but of another type falls back to a Proxy instead of throwing
            // ClassCastException.
            if (localInterface == null || !(localInterface instanceof IPublic)) {
                return new Proxy(iBinder);
            }
            // Calls on this object go straight to the implementation, without any Parcel round
            // trip or transaction code.
            return (IPublic) localInterface;
        }

        /**
         * The Stub is its own binder. Proxy.asBinder instead returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for every incoming transaction. For remote callers the platform invokes it on a
         * binder thread, so implementations may see concurrent calls. Each case follows the same
         * order: verify the token, read the arguments in the order Proxy wrote them, call the
         * method, write the no-exception header, then write any result. Returning true tells the
         * platform that the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared scratch variable for the two cases that decode a boolean, startDownload (33)
            // and setDotVis (40). Each case assigns it before use, so no value carries over
            // between calls.
            boolean flag;
            switch (code) {
                case TRANSACTION_initstart /*1*/:
                    // Throws SecurityException when the token at the head of the parcel does not
                    // match DESCRIPTOR. This stops a parcel meant for another interface from being
                    // misread as arguments.
                    data.enforceInterface(DESCRIPTOR);
                    initstart();
                    // The no-exception header must come first in the reply, because Proxy calls
                    // readException before reading any result.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initSuccessData /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    // A single string is the payload. readString consumes exactly what
                    // Proxy.initSuccessData wrote after the token.
                    initSuccessData(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initChannel /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    initChannel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerSuccess /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    registerSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_login /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    login();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loginstart /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    loginstart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loginSuccess /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    loginSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_logout /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_OnlineMessage /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    OnlineMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_createRole /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    createRole(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_enterGame /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    enterGame(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_roleUpLevel /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    roleUpLevel(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCreate /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    onCreate();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStart /*14*/:
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPause /*15*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResume /*16*/:
                    data.enforceInterface(DESCRIPTOR);
                    onResume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop /*17*/:
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDestroy /*18*/:
                    data.enforceInterface(DESCRIPTOR);
                    onDestroy();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRestart /*19*/:
                    data.enforceInterface(DESCRIPTOR);
                    onRestart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ExtendedFunctions /*20*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString yields type
                    // and the second yields data, matching the write order in Proxy.
                    ExtendedFunctions(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_PaySuccess /*21*/:
                    data.enforceInterface(DESCRIPTOR);
                    PaySuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_PayFail /*22*/:
                    data.enforceInterface(DESCRIPTOR);
                    PayFail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onActivityResult /*23*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads requestCode, then resultCode, then the string. Left-to-right
                    // evaluation of the argument list keeps these reads in step with the writes.
                    onActivityResult(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initStyle /*24*/:
                    data.enforceInterface(DESCRIPTOR);
                    initStyle(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getUserInfo /*25*/:
                    data.enforceInterface(DESCRIPTOR);
                    // getUserInfo runs before anything is written, so if it throws, the reply
                    // still holds neither a header nor data.
                    DkmUserInfo userInfo = getUserInfo();
                    reply.writeNoException();
                    // Presence marker: 1 followed by the object's fields, or 0 alone for null.
                    // Proxy reads the marker first and only then decides whether to unparcel.
                    if (userInfo != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking that the
                        // object is being written as a return value rather than as an argument.
                        userInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getUserCenterAnimationId /*26*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Evaluated before the header for the same reason as getUserInfo: the reply
                    // stays empty if the call throws.
                    int userCenterAnimationId = getUserCenterAnimationId();
                    reply.writeNoException();
                    // The int follows the header directly. Proxy.getUserCenterAnimationId returns
                    // it right after readException.
                    reply.writeInt(userCenterAnimationId);
                    return true;
                case TRANSACTION_setUserInfo /*27*/:
                    DkmUserInfo info;
                    data.enforceInterface(DESCRIPTOR);
                    // Marker 0 means the caller passed null. Otherwise the DkmUserInfo fields
                    // follow, and CREATOR builds a fresh object from them.
                    if (data.readInt() != 0) {
                        info = DkmUserInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    // The implementation receives the freshly unparceled object, and any changes
                    // it makes are what get written back below.
                    setUserInfo(info);
                    reply.writeNoException();
                    // Writes the object back after the header so that Proxy can refill the
                    // caller's instance. The marker is 1 only when a non-null object arrived, so a
                    // call made with null gets nothing back.
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_dkmChangePasswordByPhoneSuccess /*28*/:
                    data.enforceInterface(DESCRIPTOR);
                    dkmChangePasswordByPhoneSuccess(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dkmChangePasswordByOldSuccess /*29*/:
                    data.enforceInterface(DESCRIPTOR);
                    dkmChangePasswordByOldSuccess(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dkmGuestBindPhoneSuccess /*30*/:
                    data.enforceInterface(DESCRIPTOR);
                    dkmGuestBindPhoneSuccess(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dkmLogout /*31*/:
                    data.enforceInterface(DESCRIPTOR);
                    dkmLogout();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_prepare /*32*/:
                    data.enforceInterface(DESCRIPTOR);
                    prepare();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDownload /*33*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The URL is read into a local first because the boolean decoding sits between
                    // it and the remaining reads. Moving this read after the flag would break the
                    // wire order.
                    String downloadUrl = data.readString();
                    // Any nonzero int counts as true, although Proxy only ever writes exactly 1 or
                    // 0.
                    if (data.readInt() != 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // The remaining four values are read left to right as type, size, fileName and
                    // extra, matching the write order in Proxy.startDownload. For example, a call
                    // with url "u", true, 2, 100, "f", "x" arrives as the sequence "u", 1, 2, 100,
                    // "f", "x".
                    startDownload(downloadUrl, flag, data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initFloatBall /*34*/:
                    data.enforceInterface(DESCRIPTOR);
                    initFloatBall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_showFloatBall /*35*/:
                    data.enforceInterface(DESCRIPTOR);
                    showFloatBall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_closeFloat /*36*/:
                    data.enforceInterface(DESCRIPTOR);
                    closeFloat();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_floatPause /*37*/:
                    data.enforceInterface(DESCRIPTOR);
                    floatPause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_floatStart /*38*/:
                    data.enforceInterface(DESCRIPTOR);
                    floatStart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_destroyFloatBall /*39*/:
                    data.enforceInterface(DESCRIPTOR);
                    destroyFloatBall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDotVis /*40*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean comes first and the string after it, the reverse of
                    // startDownload, where the string leads.
                    if (data.readInt() != 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    setDotVis(flag, data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isShowDot /*41*/:
                    // Starts at 0, so a false result is written as 0 and a true one as 1.
                    int showDotValue = 0;
                    data.enforceInterface(DESCRIPTOR);
                    // Called before the header is written, as with the other methods that return a
                    // value.
                    boolean isShowDot = isShowDot();
                    reply.writeNoException();
                    if (isShowDot) {
                        showDotValue = 1;
                    }
                    reply.writeInt(showDotValue);
                    return true;
                case TRANSACTION_showBubbleView /*42*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The duration is read with readLong, which consumes 8 bytes, before the two
                    // ints x and y. Reading it as an int would misalign every field after it.
                    showBubbleView(data.readString(), data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_initWithKeyAndChannelId /*43*/:
                    data.enforceInterface(DESCRIPTOR);
                    initWithKeyAndChannelId(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRegisterWithAccountID /*44*/:
                    data.enforceInterface(DESCRIPTOR);
                    setRegisterWithAccountID(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLoginSuccessBusiness /*45*/:
                    data.enforceInterface(DESCRIPTOR);
                    setLoginSuccessBusiness(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPaymentStart /*46*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings and then a float, in the order orderId, paymentType, currency,
                    // amount. Case 47 below decodes the same layout for setPayment.
                    setPaymentStart(data.readString(), data.readString(), data.readString(), data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPayment /*47*/:
                    data.enforceInterface(DESCRIPTOR);
                    setPayment(data.readString(), data.readString(), data.readString(), data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGamePaymentStart /*48*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Nine reads in order: five strings, two floats, a string and an int.
                    // Left-to-right argument evaluation maps them onto orderId through quantity.
                    setGamePaymentStart(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readFloat(), data.readFloat(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGamePayment /*49*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Same decoding as code 48; only the method called differs.
                    setGamePayment(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readFloat(), data.readFloat(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGameEvent /*50*/:
                    data.enforceInterface(DESCRIPTOR);
                    setGameEvent(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEvent /*51*/:
                    data.enforceInterface(DESCRIPTOR);
                    setEvent(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_exitSdk /*52*/:
                    data.enforceInterface(DESCRIPTOR);
                    exitSdk();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoginInter /*53*/:
                    data.enforceInterface(DESCRIPTOR);
                    onLoginInter(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoginBtn /*54*/:
                    data.enforceInterface(DESCRIPTOR);
                    onLoginBtn(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterInter /*55*/:
                    data.enforceInterface(DESCRIPTOR);
                    onRegisterInter(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterBtn /*56*/:
                    data.enforceInterface(DESCRIPTOR);
                    onRegisterBtn(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkPushOnlineOnSuccess /*57*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkPushOnlineOnSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkPushOnlineOnFail /*58*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkPushOnlineOnFail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkHuaweiPushData /*59*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkHuaweiPushData(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkXioamiPushData /*60*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkXioamiPushData(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkTipsonline /*61*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkTipsonline(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkVivoPushData /*62*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkVivoPushData(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkOppoPushData /*63*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkOppoPushData(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_showNotice /*64*/:
                    data.enforceInterface(DESCRIPTOR);
                    showNotice(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the platform's descriptor query without enforceInterface, since that
                // transaction carries no token. The reply holds only the descriptor string, with
                // no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact. It handles the remaining system
                    // transactions and returns false for anything else, which tells the caller
                    // that the code was not recognised.
                    return super.onTransact(code, data, reply, flags);
            }
        }

    /**
     * Calling half of the contract. Each method turns its arguments into a request Parcel and
     * performs one blocking transact on the wrapped binder, so each call costs a full
     * cross-process round trip. Each method also obtains and recycles its own pair of parcels, so
     * separate calls do not share parcels.
     */
    private static class Proxy implements IPublic {
            /**
             * The binder of the serving process. Every request goes through it, and it is never
             * reassigned after construction.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this Proxy, so passing the result to
             * asInterface again yields a new Proxy over the same binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answers from the local constant without a transaction, unlike the
             * INTERFACE_TRANSACTION query that onTransact serves.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Pattern that every Proxy method follows: take two pooled parcels, write the token
             * and then the arguments, transact synchronously, rethrow any remote exception, read
             * any result, and recycle both parcels.
             */
            public void initstart() throws RemoteException {
                // Parcels come from a pool. The finally block below returns them even when
                // transact or readException throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because Stub's enforceInterface reads the token
                    // before any argument.
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact returns and fills reply. A dead remote process shows up here as a
                    // RemoteException.
                    this.mRemote.transact(Stub.TRANSACTION_initstart, request, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply header. On
                    // success it just consumes the no-exception header.
                    reply.readException();
                } finally {
                    // Recycling hands the parcels back to the pool. Neither may be touched
                    // afterwards, which is why any result is read inside the try.
                    reply.recycle();
                    request.recycle();
                }
            }

            public void initSuccessData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string is the only argument and follows the token, matching the single
                    // readString in Stub's case 2.
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_initSuccessData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void initChannel() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments, so the request carries only the token under code 3.
                    this.mRemote.transact(Stub.TRANSACTION_initChannel, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void registerSuccess(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One string after the token, read back by case 4 and passed to
                    // registerSuccess.
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_registerSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void login() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 5. login carries nothing but the token, while loginSuccess below
                    // carries a string under code 7.
                    this.mRemote.transact(Stub.TRANSACTION_login, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void loginstart() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 6, with nothing after the token.
                    this.mRemote.transact(Stub.TRANSACTION_loginstart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void loginSuccess(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The data string is read by case 7 and handed to loginSuccess as is.
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_loginSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void logout() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 8, token only; the call still waits for the remote logout to return.
                    this.mRemote.transact(Stub.TRANSACTION_logout, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void OnlineMessage(String message) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written after the token and read by case 9.
                    request.writeString(message);
                    this.mRemote.transact(Stub.TRANSACTION_OnlineMessage, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void createRole(String roleData) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One string under code 10. enterGame and roleUpLevel below use the same
                    // layout with codes 11 and 12.
                    request.writeString(roleData);
                    this.mRemote.transact(Stub.TRANSACTION_createRole, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void enterGame(String roleData) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(roleData);
                    // Sends the role string under code 11; only this code distinguishes it from
                    // createRole.
                    this.mRemote.transact(Stub.TRANSACTION_enterGame, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void roleUpLevel(String roleData) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(roleData);
                    // Code 12 routes the same single-string payload to roleUpLevel.
                    this.mRemote.transact(Stub.TRANSACTION_roleUpLevel, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onCreate() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The lifecycle forwards use codes 13 through 19 and carry only the token;
                    // onCreate uses 13.
                    this.mRemote.transact(Stub.TRANSACTION_onCreate, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onStart() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Token-only request under code 14. The call blocks until the remote onStart
                    // returns, so slow remote work delays the caller.
                    this.mRemote.transact(Stub.TRANSACTION_onStart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onPause() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 15, token only; the caller waits for the remote onPause to finish.
                    this.mRemote.transact(Stub.TRANSACTION_onPause, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onResume() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 16, token only.
                    this.mRemote.transact(Stub.TRANSACTION_onResume, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onStop() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 17, token only.
                    this.mRemote.transact(Stub.TRANSACTION_onStop, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onDestroy() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 18, token only; like the other lifecycle forwards, it throws
                    // RemoteException if the serving process has gone.
                    this.mRemote.transact(Stub.TRANSACTION_onDestroy, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onRestart() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 19, the last of the lifecycle codes.
                    this.mRemote.transact(Stub.TRANSACTION_onRestart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void ExtendedFunctions(String type, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // type is written before data, the order in which Stub's case 20 reads them.
                    request.writeString(type);
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_ExtendedFunctions, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void PaySuccess(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 21 carries the success payload; PayFail uses 22 with the same
                    // single-string layout.
                    this.mRemote.transact(Stub.TRANSACTION_PaySuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void PayFail(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 22, one string.
                    this.mRemote.transact(Stub.TRANSACTION_PayFail, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onActivityResult(int requestCode, int resultCode, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The two ints precede the string, matching the reads in case 23.
                    request.writeInt(requestCode);
                    request.writeInt(resultCode);
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_onActivityResult, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void initStyle(String style) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The style string goes out under code 24 as the only argument.
                    request.writeString(style);
                    this.mRemote.transact(Stub.TRANSACTION_initStyle, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public DkmUserInfo getUserInfo() throws RemoteException {
                DkmUserInfo dkmUserInfo;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments go out; the result comes back in reply.
                    this.mRemote.transact(Stub.TRANSACTION_getUserInfo, request, reply, 0);
                    reply.readException();
                    // Marker 0 means the remote method returned null, so no object is built. A
                    // nonzero marker means the fields follow, and CREATOR builds a new DkmUserInfo
                    // from them.
                    if (reply.readInt() != 0) {
                        dkmUserInfo = DkmUserInfo.CREATOR.createFromParcel(reply);
                    } else {
                        dkmUserInfo = null;
                    }
                    // Returned from inside the try, so the object is fully read before finally
                    // recycles reply.
                    return dkmUserInfo;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public int getUserCenterAnimationId() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getUserCenterAnimationId, request, reply, 0);
                    reply.readException();
                    // The int comes straight after the header written by case 26.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setUserInfo(DkmUserInfo dkmUserInfo) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes marker 1 plus the fields for a real object, or 0 alone for null; case
                    // 27 reads the marker first.
                    if (dkmUserInfo != null) {
                        request.writeInt(1);
                        // Flag 0 marks an ordinary argument write, not a return value.
                        dkmUserInfo.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_setUserInfo, request, reply, 0);
                    reply.readException();
                    // The reply marker is nonzero only when a non-null object went out, so
                    // dkmUserInfo is non-null whenever this branch runs. readFromParcel then
                    // refills the caller's object with what the remote side wrote back.
                    if (reply.readInt() != 0) {
                        dkmUserInfo.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void dkmChangePasswordByPhoneSuccess(String account, String password) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // account then password, matching the reads in case 28.
                    request.writeString(account);
                    request.writeString(password);
                    this.mRemote.transact(Stub.TRANSACTION_dkmChangePasswordByPhoneSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void dkmChangePasswordByOldSuccess(String account, String password) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same two-string layout as the by-phone variant; code 29 routes it to
                    // dkmChangePasswordByOldSuccess.
                    request.writeString(account);
                    request.writeString(password);
                    this.mRemote.transact(Stub.TRANSACTION_dkmChangePasswordByOldSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void dkmGuestBindPhoneSuccess(String account, String password, String phone) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Three strings in the order account, password, phone, read back by case 30.
                    request.writeString(account);
                    request.writeString(password);
                    request.writeString(phone);
                    this.mRemote.transact(Stub.TRANSACTION_dkmGuestBindPhoneSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void dkmLogout() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 31, token only.
                    this.mRemote.transact(Stub.TRANSACTION_dkmLogout, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void prepare() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 32, token only.
                    this.mRemote.transact(Stub.TRANSACTION_prepare, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void startDownload(String url, boolean flag, int type, int size, String fileName, String extra) throws RemoteException {
                // Starts at 1 and drops to 0 when flag is false, so the wire value is always 1 or
                // 0.
                int flagValue = 1;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // url goes first, ahead of the flag, matching the read of downloadUrl in case
                    // 33.
                    request.writeString(url);
                    if (!flag) {
                        flagValue = 0;
                    }
                    // Example: startDownload(url, false, 3, 512, name, extra) writes the url
                    // string, then 0, 3 and 512, then the two strings.
                    request.writeInt(flagValue);
                    request.writeInt(type);
                    request.writeInt(size);
                    request.writeString(fileName);
                    request.writeString(extra);
                    this.mRemote.transact(Stub.TRANSACTION_startDownload, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void initFloatBall() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Float-ball commands use codes 34 to 39 and carry only the token;
                    // initFloatBall uses 34.
                    this.mRemote.transact(Stub.TRANSACTION_initFloatBall, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void showFloatBall() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 35, token only.
                    this.mRemote.transact(Stub.TRANSACTION_showFloatBall, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void closeFloat() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 36, token only.
                    this.mRemote.transact(Stub.TRANSACTION_closeFloat, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void floatPause() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 37, token only; floatStart below uses 38.
                    this.mRemote.transact(Stub.TRANSACTION_floatPause, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void floatStart() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 38, token only.
                    this.mRemote.transact(Stub.TRANSACTION_floatStart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void destroyFloatBall() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 39, the last of the float-ball codes.
                    this.mRemote.transact(Stub.TRANSACTION_destroyFloatBall, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setDotVis(boolean visible, String data) throws RemoteException {
                // Starts at 0 and becomes 1 only for true.
                int visibleValue = 0;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (visible) {
                        visibleValue = 1;
                    }
                    // The flag precedes the string, matching case 40.
                    request.writeInt(visibleValue);
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_setDotVis, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean isShowDot() throws RemoteException {
                // Defaults to false and becomes true for any nonzero int in the reply.
                boolean showDot = false;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isShowDot, request, reply, 0);
                    reply.readException();
                    // Case 41 writes 1 for true and 0 for false after the header.
                    if (reply.readInt() != 0) {
                        showDot = true;
                    }
                    return showDot;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void showBubbleView(String text, long duration, int x, int y) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(text);
                    // A 64-bit long. Case 42 reads it with readLong between the text and the
                    // coordinates.
                    request.writeLong(duration);
                    request.writeInt(x);
                    request.writeInt(y);
                    this.mRemote.transact(Stub.TRANSACTION_showBubbleView, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void initWithKeyAndChannelId(String key, String channelId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // key then channelId, read in that order by case 43.
                    request.writeString(key);
                    request.writeString(channelId);
                    this.mRemote.transact(Stub.TRANSACTION_initWithKeyAndChannelId, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setRegisterWithAccountID(String accountId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One string under code 44.
                    request.writeString(accountId);
                    this.mRemote.transact(Stub.TRANSACTION_setRegisterWithAccountID, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setLoginSuccessBusiness(String accountId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One string under code 45.
                    request.writeString(accountId);
                    this.mRemote.transact(Stub.TRANSACTION_setLoginSuccessBusiness, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setPaymentStart(String orderId, String paymentType, String currency, float amount) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(orderId);
                    request.writeString(paymentType);
                    request.writeString(currency);
                    // The float follows the three strings; case 46 reads it last with readFloat.
                    request.writeFloat(amount);
                    this.mRemote.transact(Stub.TRANSACTION_setPaymentStart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setPayment(String orderId, String paymentType, String currency, float amount) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(orderId);
                    request.writeString(paymentType);
                    request.writeString(currency);
                    // Same layout as setPaymentStart; code 47 routes it to setPayment.
                    request.writeFloat(amount);
                    this.mRemote.transact(Stub.TRANSACTION_setPayment, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setGamePaymentStart(String orderId, String productId, String productName, String paymentType, String currency, float amount, float actualAmount, String extra, int quantity) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(orderId);
                    request.writeString(productId);
                    request.writeString(productName);
                    request.writeString(paymentType);
                    request.writeString(currency);
                    // amount and then actualAmount as floats, followed by extra and quantity; case
                    // 48 reads them in exactly this order.
                    request.writeFloat(amount);
                    request.writeFloat(actualAmount);
                    request.writeString(extra);
                    request.writeInt(quantity);
                    this.mRemote.transact(Stub.TRANSACTION_setGamePaymentStart, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setGamePayment(String orderId, String productId, String productName, String paymentType, String currency, float amount, float actualAmount, String extra, int quantity) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(orderId);
                    request.writeString(productId);
                    request.writeString(productName);
                    request.writeString(paymentType);
                    request.writeString(currency);
                    // Same nine-value layout as setGamePaymentStart, sent under code 49.
                    request.writeFloat(amount);
                    request.writeFloat(actualAmount);
                    request.writeString(extra);
                    request.writeInt(quantity);
                    this.mRemote.transact(Stub.TRANSACTION_setGamePayment, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setGameEvent(String event, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // event then data, read in that order by case 50.
                    request.writeString(event);
                    request.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_setGameEvent, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void setEvent(String event) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One string under code 51.
                    request.writeString(event);
                    this.mRemote.transact(Stub.TRANSACTION_setEvent, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void exitSdk() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 52, token only.
                    this.mRemote.transact(Stub.TRANSACTION_exitSdk, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onLoginInter(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Codes 53 to 56 each carry one string, so only the code picks which handler
                    // runs; onLoginInter uses 53.
                    this.mRemote.transact(Stub.TRANSACTION_onLoginInter, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onLoginBtn(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 54, one string.
                    this.mRemote.transact(Stub.TRANSACTION_onLoginBtn, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onRegisterInter(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 55, one string.
                    this.mRemote.transact(Stub.TRANSACTION_onRegisterInter, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onRegisterBtn(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 56, one string.
                    this.mRemote.transact(Stub.TRANSACTION_onRegisterBtn, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkPushOnlineOnSuccess(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 57, one string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkPushOnlineOnSuccess, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkPushOnlineOnFail(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 58, one string, the failure counterpart of code 57.
                    this.mRemote.transact(Stub.TRANSACTION_sdkPushOnlineOnFail, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkHuaweiPushData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 59, one of the push-data forwards, each of which sends a single string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkHuaweiPushData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkXioamiPushData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 60, one string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkXioamiPushData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkTipsonline(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 61, one string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkTipsonline, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkVivoPushData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 62, one string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkVivoPushData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void sdkOppoPushData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(data);
                    // Code 63, one string.
                    this.mRemote.transact(Stub.TRANSACTION_sdkOppoPushData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void showNotice(String notice) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(notice);
                    // Code 64, the highest code assigned.
                    this.mRemote.transact(Stub.TRANSACTION_showNotice, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
