/*
 * Runs as a scheduled job that polls the push-online endpoint at most once per periodTime and
 * passes the result to PushPlugin. onStartJob checks the network and the time since the last poll,
 * keeps the job parameters, and runs AutoPolling through the success callback of an
 * InitializationAbs. The HTTP callbacks pass the reply, or on failure the last saved list, to
 * PushPlugin, and onComplete finishes the job. The static isLaunching and hasPushOnFailure flags
 * are read by BootCompletedReceiver to decide whether to start this service.
 */
package com.obbenex.sdk.plugin.push;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobPushService extends JobService {

	private static final String TAG = "JobPushService";
	public static boolean isLaunching = false;
	public static boolean hasPushOnFailure = false;

	private InitializationAbs mInitializationAbs;
	private static int num = 0;

	public static final long MinuteTime = 60 * 1000;
	/**
	 * 60 minutes in milliseconds: 60 × 60 000 = 3 600 000.
	 */
	public long periodTime = 60 * MinuteTime;
	// kept across instances: the system makes a new one for a job when the last has finished
	private static long pushTime = 0;
	// the job whose poll is running, finished when its answer is in
	private JobParameters mJobParams;

	public static boolean hasSetPushInterval = false;

	private String user_id = "";
	private String user_name = "";
	private AkRoleParam roleparam = null;


	public void AutoPolling() {

		AKLogUtil.d(TAG, "开始轮询 ~~hasSetPushInterval = " + hasSetPushInterval);

		try {
			// Read on every poll, so a login made after the service started is included.
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		roleparam = AkSDKConfig.onEnterRoleInfo;
		// An empty AkRoleParam is used when no role has been entered, so SdkPushOnline is never
		// given a null role.
		if (null == AkSDKConfig.onEnterRoleInfo)
			roleparam = new AkRoleParam();

		String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),
				Context.MODE_PRIVATE, "data", "partner_out", "");

		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("partner_out", partner_out);

		dkmHttp.SdkPushOnline(params, roleparam, user_id, user_name, new dkmHttp.HttpCallback() {
			@Override
			public void onMessage(String msg) {

			}

			@Override
			public void onSuccess(JSONObject retMsg) {
				PushPlugin.getInstance().sdkPushOnlineOnSuccess(retMsg.toString());
				// kept for a later poll that fails
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", retMsg.optString("list"));
				AKLogUtil.d("sdkPushOnlineOnSuccess~~" + retMsg);
			}

			@Override
			public void onFail(JSONObject retMsg) {
				String pushOfflineArrays = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),
						Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");

				// Nothing is sent when no list has been saved yet, as when the very first poll
				// fails.
				if (!StringUtil.isEmpty(pushOfflineArrays)) {
					PushPlugin.getInstance().sdkPushOnlineOnFail(pushOfflineArrays);
				}
				AKLogUtil.d("onFail~~" + retMsg);
			}

			@Override
			public void onComplete() {

				AKLogUtil.d("onComplete~~");
				// This releases the job that onStartJob kept open by returning true, and false
				// asks for no reschedule.
				jobFinished(mJobParams, false);
			}
		});
	}

	@Override
	public void onCreate() {
		isLaunching = true;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务启动了~~");

		// Only the callback of this InitializationAbs is used: onStartJob calls
		// onInitConnectorSuccess directly, which runs AutoPolling.
		mInitializationAbs = new InitializationAbs(this) {
			@Override
			public void onInitConnectorSuccess() {
				AutoPolling();
			}

			@Override
			public void onInitConnectorFailure() {

			}

		};
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// PushUtils.startPush gets the 60-minute period, and START_STICKY asks the system to
		// recreate the service if it is killed.
		PushUtils.startPush(this, periodTime);
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (num++));
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");

		// A result of 0 counts as no network; the job then ends at once, and the failure flag lets
		// BootCompletedReceiver start the service again.
		if (HttpRequest.checkNetworkType(this) == 0) {
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;
		} else {
			// Example: a poll at time T sets pushTime to T, so a job at T+30 min sees 1 800 000 <
			// 3 600 000 and is skipped, while one at T+60 min polls. pushTime starts at 0, so the
			// first job in the process polls.
			if ((System.currentTimeMillis() - pushTime) >= periodTime) {
				pushTime = System.currentTimeMillis();
				hasPushOnFailure = false;
				AKLogUtil.d(TAG, "开始轮询");
				mJobParams = params;
				mInitializationAbs.onInitConnectorSuccess();
				// Returning true tells the system the work is still running until jobFinished is
				// called from onComplete.
				return true;
			} else {
				AKLogUtil.d(TAG, "间隔太短");
			}
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a job that the system stops is not rescheduled.
		return false;
	}

	@Override
	public void onDestroy() {
		isLaunching = false;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AKLogUtil.d(TAG, "==>onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// When memory is trimmed, the push schedule is requested again with the same period.
		PushUtils.startPush(this, periodTime);
		AKLogUtil.d(TAG, "==>onTrimMemory");
	}
}
