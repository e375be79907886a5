/*
 * Classifies the current connection into one of the TYPE_ constants. No network, or one that is
 * unavailable, gives TYPE_NET_WORK_DISABLED, and Wi-Fi gives TYPE_WIFI. On mobile, the preferred
 * APN's user column is checked for ctwap first, then the network's extra info for the other WAP
 * names. All other cases and any exception give TYPE_OTHER_NET.
 */
package cc.sylerel.publicclass.publicutils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

public class HttpRequest {
	public static final int TYPE_NET_WORK_DISABLED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_CM_CU_WAP = 4;
	public static final int TYPE_CT_WAP = 5;
	public static final int TYPE_OTHER_NET = 6;
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final String CTWAP = "ctwap";
	public static final String CMWAP = "cmwap";
	public static final String WAP_3G = "3gwap";
	public static final String UNIWAP = "uniwap";

	public static int checkNetworkType(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo == null) || (!networkInfo.isAvailable())) {
				return TYPE_NET_WORK_DISABLED;
			} else {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					return TYPE_WIFI;
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
							null, null, null, null);
					try {
						// The user column is read only when the cursor has a row and that column
						// exists.
						if (c != null && c.moveToFirst() && c.getColumnIndex("user") >= 0) {
							String user = c.getString(c.getColumnIndex("user"));
							if (!TextUtils.isEmpty(user)) {
							// This is a case-sensitive prefix match, so "ctwap" followed by any
							// suffix gives TYPE_CT_WAP, but "CTWAP" does not.
							if (user.startsWith(CTWAP)) {
								return TYPE_CT_WAP;
							}
								
							}
						}
						String extra = networkInfo.getExtraInfo();
						if (extra != null) {
							// The extra info is lowercased and compared exactly: "CMWAP" matches,
							// while "cmnet" falls through to TYPE_OTHER_NET.
							String lower_extra = extra.toLowerCase();
							if (lower_extra.equals(CMWAP) || lower_extra.equals(WAP_3G)
									|| lower_extra.equals(UNIWAP))

								return TYPE_CM_CU_WAP;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after the returns above as well, so the cursor is closed on every
						// path.
						if (c != null) {
							c.close();
						}
					}
				}
			}
		} catch (Exception e) {
			return TYPE_OTHER_NET;
		}
		return TYPE_OTHER_NET;
	}
}
