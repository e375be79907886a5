package cc.sylerel.framework.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for permissions and, when it answers, calls the method of the asking object
 * annotated for the request code: {@link OnDcPermissionGranted}, {@link OnDcPermissionDenied} or
 * {@link OnDcPermissionNeverAskAgain}.
 */
public class DcPermissionCheck {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions;

    private DcPermissionCheck(Activity activity) {
        mActivity = activity;
    }

    public static DcPermissionCheck with(Activity activity) {
        return new DcPermissionCheck(activity);
    }

    public DcPermissionCheck addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public DcPermissionCheck permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /** Asks for the permissions not granted yet; with none missing, the granted method runs at once. */
    public void request() {
        // Call permissions() before this; without addRequestCode the request code is 0.
        List<String> denied = DmPermissionsUtil.findDeniedPermissions(mActivity, mPermissions);
        if (denied.isEmpty()) {
            // Already granted: the method is looked up on the activity itself, so the activity
            // must carry the annotation.
            invoke(mActivity, OnDcPermissionGranted.class, mRequestCode);
        } else {
            // Activity.requestPermissions exists from API 23; the system's answer must be handed
            // to onRequestPermissionsResult.
            mActivity.requestPermissions(denied.toArray(new String[denied.size()]), mRequestCode);
        }
    }

    /** The system's answer, handed on from the Activity (or Fragment) that asked. */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            invoke(target, OnDcPermissionGranted.class, requestCode);
        } else if (DmPermissionsUtil.hasNeverAskAgainPermission(DmPermissionsUtil.getActivity(target), denied)) {
            invoke(target, OnDcPermissionNeverAskAgain.class, requestCode);
        } else {
            invoke(target, OnDcPermissionDenied.class, requestCode);
        }
    }

    private static void invoke(Object target, Class<? extends Annotation> annotation, int requestCode) {
        // No method with this annotation and code means the answer is dropped without notice.
        Method method = DmPermissionsUtil.findMethodWithRequestCode(target.getClass(), annotation, requestCode);
        if (method == null) {
            return;
        }
        try {
            // Lets the annotated method be private; it is called with no arguments, so it must
            // take none.
            method.setAccessible(true);
            method.invoke(target);
        } catch (Exception e) {
            // A failure in the callback is only printed, never passed back to the caller.
            e.printStackTrace();
        }
    }
}
