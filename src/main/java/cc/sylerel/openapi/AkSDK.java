package cc.sylerel.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cc.sylerel.framework.utils.x;

import org.json.JSONObject;

/**
 * The game's entry to the SDK: the game's Activity calls it, and results go back through the
 * game's {@link ResultCallback}.
 */
public class AkSDK {

    /** How the SDK answers the game. */
    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    private static AkSDK sInstance;
    private Activity mActivity;
    private ResultCallback mResultCallback;

    public static synchronized AkSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AkSDK();
        }
        return sInstance;
    }

    public void attachBaseContext(Context base, Application application) {
        x.setApp(application);
    }

    /** The game's init call: keeps its Activity and result callback. */
    public void init(Activity activity, ResultCallback callback) {
        mActivity = activity;
        mResultCallback = callback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }
}
