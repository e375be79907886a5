/*
 * A sample game Activity that calls AkSDK init in onCreate, prints every result code with its data
 * and asks for login only on INIT_SUCCESS. Each lifecycle callback and activity result is passed
 * on to the AkSDK singleton after the framework's own handling.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

/** A game's Activity using the SDK: init, then login, and its lifecycle handed on. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result may arrive after onCreate returns. Codes other than INIT_SUCCESS are only
        // printed, and no login is started.
        AkSDK.getInstance().init(this, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                System.out.println("game: SDK result " + code + " " + data);
                if (code == AkSDK.INIT_SUCCESS) {
                    AkSDK.getInstance().login();
                }
            }
        });
        // The SDK's onCreate receives the same saved state after init has been called.
        AkSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AkSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AkSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AkSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AkSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AkSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // super runs first, so the SDK's onDestroy is the last step of teardown.
        super.onDestroy();
        AkSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
