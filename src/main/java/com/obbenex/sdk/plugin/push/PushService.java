/*
 * Runs a background service that periodically asks the server for online push data and hands the
 * result to the push plugin. onCreate gets the alarm and notification managers and builds an
 * initialization callback whose success path runs AutoPolling. onStartCommand runs when the
 * service is started and each time the repeating alarm fires; after a network check and a one-hour
 * throttle it fires that callback. AutoPolling arms the alarm once per service life, guarded by
 * the static hasSetPushInterval flag, then sends the request. Responses go to PushPlugin, and the
 * returned list is cached in shared preferences for use when a later poll fails.
 */
package com.obbenex.sdk.plugin.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.publicutils.HttpRequest;

import com.obbenex.sdk.aidl.PushPlugin;
import com.obbenex.sdk.listener.InitializationAbs;

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PushService extends Service {
	private AlarmManager mAlarmManager;// 定时启动器
	private PendingIntent mPendingIntent;// 指定的某个任务调度
	/**
	 * Interval in milliseconds (3600000 is one hour), used both as the alarm repeat period and as
	 * the minimum gap between polls in onStartCommand.
	 */
	public long periodTime = 3600000;// 间隔时间
	public static final long MinuteTime = 60000;
	private static final String TAG = "PushService";
	public static boolean isLaunching = false;
	private static int messageNotificationID = 1000;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	/**
	 * Time of the last accepted poll. It starts at 0, so the first onStartCommand with a network
	 * always polls, and as an instance field it resets whenever the service is recreated.
	 */
	private long pushTime = 0;
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) to a Monday-first numbering where
	 * Sunday is 7. For a Wednesday, DAY_OF_WEEK is 4, w becomes 3 and dayOfWeek[3] gives 3; for a
	 * Sunday, w is 0 and the result is 7.
	 */
	public static int getWeekOfDate(long date) {
		final int[] dayOfWeek = {7, 1, 2, 3, 4, 5, 6};
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return dayOfWeek[w];
	}
	
	private InitializationAbs mInitializationAbs;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set when onStartCommand finds no network, and cleared when a poll is started.
	 */
	public static boolean hasPushOnFailure = false;
	private static int num = 0;
	/**
	 * Static, so it says whether the repeating alarm is armed across service instances; onCreate
	 * and onDestroy reset it so that a newly created service schedules the alarm again.
	 */
	public static boolean hasSetPushInterval = false;
	
	private String user_id = "";
	private String user_name = "";
	
	@Override
	public void onCreate() {
		isLaunching = true;
		hasSetPushInterval = false;
		
		try {
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AKLogUtil.d(TAG, "推送服务启动了");
		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// The connector's success callback is where AutoPolling runs; onStartCommand calls it
		// directly once its checks pass, while the failure callback does nothing.
		mInitializationAbs = new InitializationAbs(PushService.this) {
			@Override
			public void onInitConnectorSuccess() {
				AutoPolling();
			}
			@Override
			public void onInitConnectorFailure() {
			}
		};
		
		if (mAlarmManager != null && mPendingIntent != null) {
			mAlarmManager.cancel(mPendingIntent);// 取消某个任务
		}
		long triggerAtTime = System.currentTimeMillis();
		if (mAlarmManager != null) {
			mAlarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtTime, periodTime, mPendingIntent);
			super.onCreate();
		}

	}

	AkRoleParam roleparam = null;

	/**
	 * Arms the repeating alarm only on the first call of a service life, then posts an online push
	 * request. The alarm's PendingIntent targets this same service, so each firing arrives as
	 * onStartCommand, which applies the network and interval checks before polling again.
	 */
	public void AutoPolling() {// 轮询方法
		AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval~~~ = " + hasSetPushInterval);

		if (!hasSetPushInterval) {
			if (mAlarmManager != null && mPendingIntent != null) {
				mAlarmManager.cancel(mPendingIntent);// 取消某个任务
			}
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			long triggerAtTime = System.currentTimeMillis();

			Intent intent = new Intent(PushService.this, PushService.class);
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same intent before
			// creating this one, so the old one can no longer start the service.
			mPendingIntent = PendingIntent.getService(PushService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			mAlarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtTime, periodTime, mPendingIntent);
			AKLogUtil.d(TAG, "set pushinterval = " + periodTime);
			hasSetPushInterval = true;
		}

		// Falls back to an empty AkRoleParam when no role has been entered yet, so the request
		// always gets a non-null role object.
		roleparam = AkSDKConfig.onEnterRoleInfo;
		if (AkSDKConfig.onEnterRoleInfo == null) {
			roleparam = new AkRoleParam();
		}
		
		// Read from the "data" preferences file; an absent value is sent as an empty string.
		String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app().getApplicationContext(), Context.MODE_PRIVATE, "data", "partner_out", "");
		
		SortedMap<String, String> dataMap = new TreeMap<String, String>();
		dataMap.put("partner_out", partner_out);
		
		AKLogUtil.d("SdkPushOnline~~");
		dkmHttp.SdkPushOnline(dataMap, roleparam, user_id, user_name, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(final JSONObject data) {
				// The whole response goes to the plugin, but only its "list" field is cached.
				// optString stores an empty string when "list" is missing, and onFail treats an
				// empty string as no cache.
				PushPlugin.getInstance().sdkPushOnlineOnSuccess(data.toString());
				// kept for a later poll that fails
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", data.optString("list"));
				AKLogUtil.d("sdkPushOnlineOnSuccess~~" + data);
			}
			
			@Override
			public void onComplete() {
				AKLogUtil.d("onComplete~~");
			}
			
			@Override
			public void onMessage(String message) {
				AKLogUtil.d("info~~" + message);
			}
			
			@Override
			public void onFail(final JSONObject data) {
				// On failure the plugin gets the list cached by the last success, if there is one;
				// with nothing cached, the plugin is not called at all.
				String pushOfflineArrays = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
				
				if (!StringUtil.isEmpty(pushOfflineArrays)) {//如果本地有缓存的数组，立即返回给game
					PushPlugin.getInstance().sdkPushOnlineOnFail(pushOfflineArrays);
				}
				
				AKLogUtil.d("onFail~~" + data);
			}
		});

	}


	@Override
	public void onDestroy() {
		// Clearing both static flags lets a later service instance re-arm the alarm and report
		// that it is running.
		isLaunching = false;
		hasSetPushInterval = false;
		mInitializationAbs.onDestroyAbs();
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AKLogUtil.d(TAG, "==>onLowMemory");
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (num++));
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
		// A network type of 0 skips the poll and only sets hasPushOnFailure. pushTime is left
		// untouched, so the next start that has a network polls at once if the interval has
		// passed.
		if (HttpRequest.checkNetworkType(PushService.this) == 0) {
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;
		} else {
			// Throttle: a poll runs only if a full periodTime has passed since the last accepted
			// one. For example, a start 10 minutes later gives 600000, which is less than 3600000,
			// so it is skipped.
			if (((System.currentTimeMillis() - pushTime) >= periodTime)) {
				pushTime = System.currentTimeMillis();
				hasPushOnFailure = false;
				AKLogUtil.d(TAG, "开始轮询");
				mInitializationAbs.onInitConnectorSuccess();
			} else {
				AKLogUtil.d(TAG, "间隔太短");
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and resets the scheduling flag.
		return START_STICKY;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		AKLogUtil.d(TAG, "==>onTrimMemory");
	}

	/**
	 * Returns true when this app's process is neither foreground nor visible, or when the keyguard
	 * restricts input. Returns false if no process named after the package is listed.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
				boolean isBackground = (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE);
				boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
				if (isBackground || isLockedState) {
					return true;
				} else {
					return false;
				}

			}
		}
		return false;
	}
}
