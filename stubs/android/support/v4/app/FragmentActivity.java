// Stand-in for the Android support library's FragmentActivity: the framework Activity (onCreate,
// onRequestPermissionsResult and the rest).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
