/*
 * Static helpers for dp-to-pixel conversion, network-state classification, digit-only and
 * mobile-number checks, and status-bar height lookup. None of them keep state, and the class is
 * abstract, so it cannot be instantiated.
 */
package cc.sylerel.publicclass.publicutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public abstract class Utils {
  public static final int NETWORK_CLOSE = 0;
  public static final int NETWORK_WIFI = 1;
  public static final int NETWORK_DATA = 2;
  public static final int NETWORK_OTHER = 3;

  public static float dpToPx(Context context, float dp) {
    // Scales by the display density; for example, 10dp at density 2.0 gives 20.0f pixels.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Returns NETWORK_CLOSE when there is no active network, NETWORK_WIFI for connected Wi-Fi,
   * NETWORK_DATA for connected mobile, otherwise NETWORK_OTHER. Wi-Fi is checked first, so it wins
   * when both are connected.
   */
  public static int getNetWorkState() {
    // Takes its context from x.app() rather than from a parameter.
    ConnectivityManager manager = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager.getActiveNetworkInfo() == null)
      return NETWORK_CLOSE;
    // type WIFI
    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifi != null && wifi.isConnected())
    return NETWORK_WIFI;
    // type MOBILE
    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (mobile != null && mobile.isConnected()) {
      return NETWORK_DATA;
    } else {
      return NETWORK_OTHER;
    }
  }
  /**
   * 检测字符串是否只含数字
   */
  public static boolean isNumeric(String str) {
    Pattern pattern = Pattern.compile("[0-9]*");
    // matches() tests the whole string, so "123" is true, "12a" is false, and the empty string is
    // true because of the * quantifier.
    return pattern.matcher(str).matches();
  }

  /**
   * 检测手机号码是否合法，合法返回1，否则返回-1
   */
  public static int getPhoneStatus(String phoneStr) {

    if (StringUtil.isEmpty(phoneStr)) {
      return -1;
    }
    // Only runs after the emptiness check, so the first character exists.
    String first = phoneStr.substring(0, 1);
    // The number must be 11 digits starting with 1: "13800138000" returns 1, while "23800138000"
    // or a 10-digit string returns -1.
    if (phoneStr.length() == 11 && first.equals("1") && isNumeric(phoneStr)) {
      return 1;
    }
    return -1;
  }

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    try {
            // Reads the status_bar_height resource id by reflection from the internal dimen class.
            // Any failure leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
      int id = (Integer) field.get(obj);
      result = context.getResources().getDimensionPixelSize(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

}
