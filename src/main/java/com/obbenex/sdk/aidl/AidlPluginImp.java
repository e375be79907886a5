/*
 * Fans each IPublicPlugin callback out to every binder in AidlManager's live list, in list order.
 * JSONObject arguments go out as their toString() text and onActivityResult reduces the Intent to
 * its data string, since the IPublic calls take strings. Each binder call has its own try block,
 * so an exception from one plugin is printed and the rest still receive the call. While the list
 * is empty, before AidlManager has bound anything, every callback does nothing.
 */
package com.obbenex.sdk.aidl;

import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.IPublic;
import cc.sylerel.framework.plugin.IPublicPlugin;

import org.json.JSONObject;

public class AidlPluginImp extends IPublicPlugin {
    /**
     * Eager singleton with no state of its own; every call reads AidlManager's list anew, so
     * binders bound after it was created are reached.
     */
    private static final AidlPluginImp INSTANCE = new AidlPluginImp();

    private AidlPluginImp() {
    }

    public static AidlPluginImp getInstance() {
        return INSTANCE;
    }

    @Override
    public void ExtendedFunctions(String type, String data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // type and data are passed through unchanged, even when null.
                mIPublic.ExtendedFunctions(type, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnlineMessage(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // A null data throws inside the try, so the error is printed once per binder and
                // nothing is sent.
                mIPublic.OnlineMessage(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void PayFail(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // Serialised inside the loop, so the same JSON is converted to text once for each
                // bound plugin.
                mIPublic.PayFail(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void PaySuccess(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.PaySuccess(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void createRole(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.createRole(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void enterGame(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            // The JSON is forwarded as text with its keys as given; nothing here reads or checks
            // them.
            try {
                mIPublic.enterGame(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initChannel() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // Carries no arguments; plugins get only the call itself.
                mIPublic.initChannel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initSuccessData(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.initSuccessData(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initstart() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.initstart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void login() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.login();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loginSuccess(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.loginSuccess(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loginstart() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // This call carries no data, unlike the loginSuccess callback.
                mIPublic.loginstart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logout() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // A null Intent becomes an empty string; an Intent with no data URI gives null
                // from getDataString, which is passed on as is.
                String dataString = data == null ? "" : data.getDataString();
                // Request and result codes are forwarded untouched; the Intent's extras are not
                // sent.
                mIPublic.onActivityResult(requestCode, resultCode, dataString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // The Bundle is not forwarded; plugins learn only that onCreate happened.
                mIPublic.onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // After initReYun() alone, only the REYUN binder gets lifecycle calls such as this
                // one.
                mIPublic.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // The loop runs on the caller's thread, reaching the plugins one after another in
                // list order.
                mIPublic.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // onRestart is relayed as its own call, not as onStart.
                mIPublic.onRestart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                mIPublic.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerSuccess(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // As with the other JSON callbacks, a null or failing call for one binder does not
                // stop the ones after it.
                mIPublic.registerSuccess(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void roleUpLevel(JSONObject data) {
        for (IPublic mIPublic : AidlManager.getInstance().getIPublicImpl()) {
            try {
                // The level data is the caller's JSON unchanged, sent as text.
                mIPublic.roleUpLevel(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
