/*
 * Fans each statistics call out to every plugin named in the platform settings. The constructor,
 * run once by getInstance, reads AK_STATISTICS, splits it on commas and creates each named class;
 * every IStatistics method then loops over that list in the order the names appeared, passing its
 * arguments on unchanged. The list is copy-on-write, so addPlugin may run while a loop is under
 * way; that loop keeps the snapshot it started with, and the new plugin hears only later calls.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each statistics call to every statistics plugin: those the settings name under
 * AK_STATISTICS (class names, comma separated), created when this is first asked for.
 */
public class AKStatistics implements IStatistics {
    /**
     * Null until the first getInstance call; after that every caller gets this object, so the
     * settings are read only once per process.
     */
    private static AKStatistics sInstance;
    private final List<IStatistics> mPlugins = new CopyOnWriteArrayList<IStatistics>();

    /**
     * Synchronized so two threads arriving together cannot each build an instance and create every
     * plugin twice.
     */
    public static synchronized AKStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new AKStatistics();
        }
        return sInstance;
    }

    private AKStatistics() {
        // An unset setting defaults to the empty string, which split turns into a single empty
        // name that the length check skips; for "a.B, ,c.D" the pieces are "a.B", " " and "c.D",
        // and only the first and last are added.
        for (String className : PlatformConfig.getInstance().getData("AK_STATISTICS", "").split(",")) {
            if (className.trim().length() > 0) {
                addPlugin(className.trim());
            }
        }
    }

    /** Creates the statistics plugin of this class name; a class that cannot be made is logged and left out. */
    public void addPlugin(String className) {
        try {
            // Needs a public no-argument constructor; a missing class, a throwing constructor and
            // a class that is not an IStatistics (ClassCastException) all land in the catch. The
            // same name added twice makes two instances, each hearing every call.
            mPlugins.add((IStatistics) Class.forName(className).newInstance());
        } catch (Exception e) {
            AKLogUtil.e("AKStatistics: no statistics plugin " + className + ": " + e);
        }
    }

    @Override
    public void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        // Every forwarding loop calls the plugins one after another on the caller's thread; an
        // exception from one plugin is not caught here, so the plugins after it miss that call.
        for (IStatistics plugin : mPlugins) {
            plugin.initWithKeyAndChannelId(context, appKey, channelId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (IStatistics plugin : mPlugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (IStatistics plugin : mPlugins) {
            plugin.onStart();
        }
    }

    @Override
    public void onRestart() {
        for (IStatistics plugin : mPlugins) {
            plugin.onRestart();
        }
    }

    @Override
    public void onResume() {
        for (IStatistics plugin : mPlugins) {
            plugin.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IStatistics plugin : mPlugins) {
            plugin.onPause();
        }
    }

    @Override
    public void onStop() {
        for (IStatistics plugin : mPlugins) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IStatistics plugin : mPlugins) {
            plugin.onDestroy();
        }
    }

    @Override
    public void exitSdk() {
        for (IStatistics plugin : mPlugins) {
            plugin.exitSdk();
        }
    }

    @Override
    public void onLoginBtn(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.onLoginBtn(userId);
        }
    }

    @Override
    public void onLoginInter(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.onLoginInter(userId);
        }
    }

    @Override
    public void onRegisterBtn(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.onRegisterBtn(userId);
        }
    }

    @Override
    public void onRegisterInter(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.onRegisterInter(userId);
        }
    }

    @Override
    public void setEvent(String eventName) {
        for (IStatistics plugin : mPlugins) {
            plugin.setEvent(eventName);
        }
    }

    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        for (IStatistics plugin : mPlugins) {
            plugin.setGameEvent(roleParam, eventName);
        }
    }

    @Override
    public void setRegisterWithAccountID(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.setRegisterWithAccountID(userId);
        }
    }

    @Override
    public void setLoginSuccessBusiness(String userId) {
        for (IStatistics plugin : mPlugins) {
            plugin.setLoginSuccessBusiness(userId);
        }
    }

    @Override
    public void setPaymentStart(String orderId, String userId, String payMethod, float money) {
        for (IStatistics plugin : mPlugins) {
            plugin.setPaymentStart(orderId, userId, payMethod, money);
        }
    }

    @Override
    public void setPayment(String orderId, String userId, String payMethod, float money) {
        for (IStatistics plugin : mPlugins) {
            plugin.setPayment(orderId, userId, payMethod, money);
        }
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId,
                                    float money, float rate, String payMethod, int price) {
        // price is an int while money and rate are floats; all nine values go to each plugin as
        // given, and their meaning is left to the plugins.
        for (IStatistics plugin : mPlugins) {
            plugin.setGamePaymentStart(roleParam, payParam, time, orderId, userId, money, rate, payMethod, price);
        }
    }

    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId,
                               float money, float rate, String payMethod, int price) {
        for (IStatistics plugin : mPlugins) {
            plugin.setGamePayment(roleParam, payParam, time, orderId, userId, money, rate, payMethod, price);
        }
    }
}
