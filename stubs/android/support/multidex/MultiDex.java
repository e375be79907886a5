// Stand-in for the Android support MultiDex library: the framework loads all dex files itself, so there is nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
