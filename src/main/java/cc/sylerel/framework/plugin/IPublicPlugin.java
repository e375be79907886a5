package cc.sylerel.framework.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A plugin that hears the SDK's events and the game's lifecycle; each hook does nothing unless
 * a plugin overrides it. Plugins are added to {@link AkPublicPlugin}.
 */
public class IPublicPlugin {

    /**
     * Every plugin gets every call whatever the type, and should ignore types it does not handle.
     */
    public void ExtendedFunctions(String type, String data) {
    }

    public void OnlineMessage(JSONObject data) {
    }

    public void PayFail(JSONObject data) {
    }

    public void PaySuccess(JSONObject data) {
    }

    public void createRole(JSONObject data) {
    }

    public void enterGame(JSONObject data) {
    }

    /** The server's whole init answer: {"state":1,"data":{...}}. */
    public void initSuccessData(JSONObject data) {
    }

    public void loginSuccess(JSONObject data) {
    }

    public void registerSuccess(JSONObject data) {
    }

    public void roleUpLevel(JSONObject data) {
    }

    /** Init is about to ask the server. */
    public void initChannel() {
    }

    /** The game called init. */
    public void initstart() {
    }

    public void login() {
    }

    public void loginstart() {
    }

    public void logout() {
    }

    /**
     * Every plugin receives every result; check requestCode before acting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Not called for a plugin that also implements IStatistics: AkPublicPlugin leaves such plugins
     * out of the lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
