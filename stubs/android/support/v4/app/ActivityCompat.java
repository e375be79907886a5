// Stand-in for the Android support library's ActivityCompat: hands on to the framework calls of the same names
// (checkSelfPermission comes from ContextCompat, as in the library).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
