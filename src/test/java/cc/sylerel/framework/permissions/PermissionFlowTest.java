/*
 * Drives PermissionFragmentActivity.request under Robolectric: the request starts an asking
 * activity, the test confirms that activity's dialog to trigger the system request, and then
 * delivers onRequestPermissionsResult by hand. The callback appends each answer to the shared told
 * list, so a test can assert exactly which callback methods ran and in what order. The last test
 * goes through AkSDK.init against a running PlatformServer. It checks that a final refusal shows
 * PermissionDialog, that the dialog's settings button opens this app's details screen, and that
 * init still ends in INIT_SUCCESS.
 */
package cc.sylerel.framework.permissions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cc.sylerel.Robo;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** A permission request from the ask dialog to the system's answer and the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE};

    /**
     * A thread-safe list, so the assertions see every entry the callbacks added; its toString
     * gives the "[granted]" form that the tests compare against.
     */
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A started host activity; each request is launched from it, and Robo.launchNext brings up the
     * activity it starts.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override public void permissionGranted() { told.add("granted"); }
        @Override public void permissionDenied() { told.add("denied"); }
        @Override public void permissionNeverAskAgain() { told.add("neverAskAgain"); }
    };

    /**
     * Resolves the view id from its resource name and clicks it as a player would; findViewById
     * returns null for a missing view, so a wrong name fails with a NullPointerException.
     */
    private void click(Dialog dialog, String idName) {
        dialog.findViewById(ResourcesUtil.getViewID(app, idName)).performClick();
    }

    /** The player asks through the SDK's dialog; the system answers with these results. */
    private Activity requestAndAnswer(int result) throws Exception {
        // At this point nothing has been asked: the asking activity must be launched and its
        // dialog confirmed before a system request is recorded.
        PermissionFragmentActivity.request(game, PERMS, callback);
        Activity asking = Robo.launchNext(game);
        click(ShadowDialog.getLatestDialog(), "btn_sure_ask");
        // Confirming the dialog must have made the asking activity request exactly PERMS and
        // nothing else.
        assertArrayEquals(PERMS, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Granting in the shadow application before delivering the result keeps any later
        // permission check by the code consistent with the int[] passed below.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(PERMS);
        }
        // Robolectric records the request but does not answer it, so the result is passed in
        // directly, with the request code the activity uses.
        asking.onRequestPermissionsResult(PermissionFragmentActivity.BASIC_PERMISSION_REQUEST_CODE, PERMS, new int[]{result});
        return asking;
    }

    @Test
    public void grantedRequestReachesGranted() throws Exception {
        Activity asking = requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", told.toString());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void deniedAndNeverAskAgainReachTheirMethods() throws Exception {
        // With the rationale flag set, a denial counts as an ordinary one; clearing the flag
        // before the second request turns the same denial into never-ask-again, giving the order
        // denied, then neverAskAgain.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], false);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("[denied, neverAskAgain]", told.toString());
    }

    @Test
    public void nothingMissingTellsTheCallerAtOnce() throws Exception {
        // The permission is already held, so the asking activity reports granted without any
        // dialog click and finishes itself.
        shadowOf(app).grantPermissions(PERMS);
        PermissionFragmentActivity.request(game, PERMS, callback);
        Activity asking = Robo.launchNext(game);
        assertEquals("[granted]", told.toString());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void initRefusedForGoodSendsPlayerToSettingsThenInits() throws Exception {
        // init talks to the local PlatformServer; stopping it in finally means a failed assertion
        // cannot leave it running for later tests.
        PlatformServer.start();
        try {
            final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
            AkSDK.getInstance().init(game, new AkSDK.ResultCallback() {
                @Override
                public void onResult(int code, JSONObject data) {
                    heard.add(code);
                }
            });
            Activity asking = Robo.launchNext(game);
            click(ShadowDialog.getLatestDialog(), "btn_sure_ask");
            // The denial arrives with the rationale flag at its default, and the test expects
            // PermissionDialog next instead of an init result.
            asking.onRequestPermissionsResult(PermissionFragmentActivity.BASIC_PERMISSION_REQUEST_CODE, PERMS,
                    new int[]{PackageManager.PERMISSION_DENIED});

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PermissionDialog);
            // init has not reported yet: it is held while the dialog is up.
            assertTrue(heard.isEmpty());
            click(dialog, "dcsdk_permissionset_goset_btn");
            // The settings screen is started from the game activity, aimed at this app's package
            // details.
            Intent settings = shadowOf(game).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            // The test does not simulate a return from settings; it only polls through Robo.until
            // until init reports INIT_SUCCESS.
            Robo.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return heard.contains(AkSDK.INIT_SUCCESS);
                }
            });
        } finally {
            PlatformServer.stop();
        }
    }
}
