package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cc.sylerel.Robo;
import cc.sylerel.framework.AkSDKConfig;

import com.obbenex.sdk.activity.DkmVideoSplashActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * Runs {@link GameActivity}, from the launcher, in the SDK's Application against the platform
 * server's stand-in, as a phone whose player granted the SDK's permissions, and prints what the
 * game hears and the screen that opens. Run: mvn -B -o test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // The instance is not kept: stopServer calls the static stop.
        PlatformServer.start();
        System.out.println("example: Application " + RuntimeEnvironment.getApplication().getClass().getName());
        // Granted before any Activity starts, so the SDK's permission check finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The launcher: the launch video (skipped as the settings say), then the game's launch action.
        Activity splash = Robolectric.buildActivity(DkmVideoSplashActivity.class).setup().get();
        // The splash's launch intent starts GameActivity, so its action reaches the game.
        Intent launch = shadowOf(splash).getNextStartedActivity();
        System.out.println("example: launcher " + splash.getClass().getName() + " -> action " + launch.getAction());
        Activity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        Robo.launchNext(game); // the SDK's permission check
        Robo.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AkSDKConfig.AK_INITDATA != null; // the game heard the answer with it
            }
        });
        // null when no dialog was opened, printed as "none".
        Dialog screen = ShadowDialog.getLatestDialog();
        System.out.println("example: screen open: " + (screen == null ? "none" : screen.getClass().getName()));
    }

    @After
    public void stopServer() {
        PlatformServer.stop();
    }
}
