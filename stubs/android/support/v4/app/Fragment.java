// Stand-in for the Android support library's Fragment: the framework Fragment (getActivity and the rest).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
