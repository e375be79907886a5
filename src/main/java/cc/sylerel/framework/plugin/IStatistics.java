package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * A statistics plugin: hears the game's lifecycle and the player's account, role and pay events.
 * {@link AKStatistics} creates them by class name and hands each call on.
 */
public interface IStatistics {

    /**
     * Implementations are made by class name, so they need a public no-argument constructor.
     */
    void initWithKeyAndChannelId(Context context, String appKey, String channelId);

    /**
     * The lifecycle calls reach every statistics plugin through AKStatistics, even one that is
     * also an IPublicPlugin.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void exitSdk();

    void onLoginBtn(String userId);

    void onLoginInter(String userId);

    void onRegisterBtn(String userId);

    void onRegisterInter(String userId);

    void setEvent(String eventName);

    /** eventName: "enterGame", "createRole" or "roleUpLevel". */
    void setGameEvent(AkRoleParam roleParam, String eventName);

    void setRegisterWithAccountID(String userId);

    void setLoginSuccessBusiness(String userId);

    void setPaymentStart(String orderId, String userId, String payMethod, float money);

    void setPayment(String orderId, String userId, String payMethod, float money);

    /**
     * Two amounts are passed, money as a float and price as an int; AKStatistics hands both on
     * unchanged.
     */
    void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId,
                             float money, float rate, String payMethod, int price);

    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId,
                        float money, float rate, String payMethod, int price);
}
