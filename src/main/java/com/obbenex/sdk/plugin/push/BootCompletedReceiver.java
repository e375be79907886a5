/*
 * On any broadcast it receives, this receiver makes sure a push polling service is running and
 * then registers with each vendor push library that is present and enabled. Below Android 5.0 it
 * starts PushService, and otherwise JobPushService, unless that service is already launching with
 * no recorded failure. Each vendor is turned on by a manifest meta-data entry. The Mi and Oppo
 * keys come from the SDK init data and fall back to PlatformConfig when either value of a pair is
 * empty. For vivo it initializes the client, turns push on when supported, and reports support and
 * notification state to the tracking events and, after a successful turn-on, to the push sign
 * endpoint.
 */
package com.obbenex.sdk.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.huawei.android.pushagent.api.PushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class BootCompletedReceiver extends BroadcastReceiver {

	private static final String TAG = "BootCompletedReceiver";

	/**
	 * 是否打开了系统推送消息的开关
	 *
	 * @return
	 */
	private boolean isNotificationEnabled(Context context) {
		// Returns false when the check throws, so a failure counts as notifications being off.
		boolean enabled = false;

		try {
			enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	private void turnOnVivoPush(final Context context) {
		PushClient.getInstance(x.app()).turnOnPush(new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				// State 0 counts as success, and only then is the registration id read and
				// reported with 1/0 flags and type "21".
				if (state == 0) {
					String regId = PushClient.getInstance(x.app()).getRegId();
					AKLogUtil.d(TAG, "vivo regId =" + regId);
					AKLogUtil.d(TAG, "打开vivo push成功");

					//上报push_id、是否支持push，是否开通push通知功能
					SortedMap<String, String> params = new TreeMap<String, String>();

					boolean isSupportPush = PushClient.getInstance(x.app())
							.isSupport();
					boolean isNotificationEnabled = isNotificationEnabled(context);
					int isSPush = 0, isNEnabled = 0;
					if (isSupportPush) {
						isSPush = 1;
					}
					if (isNotificationEnabled) {
						isNEnabled = 1;
					}

					params.put("push_id", regId);
					params.put("is_push", isSPush + "");
					params.put("open_push_notice", isNEnabled + "");
					params.put("type", "21");

					// The callbacks only log, so the result of this report changes no state here.
					dkmHttp.SdkPushSign(params, null, null, null, new dkmHttp.HttpCallback() {
						@Override
						public void onMessage(String msg) {

						}

						@Override
						public void onSuccess(JSONObject retMsg) {
							AKLogUtil.d("vivo SdkPushSign onSuccess");
						}

						@Override
						public void onFail(JSONObject retMsg) {
							AKLogUtil.d("vivo SdkPushSign onFail");
						}

						@Override
						public void onComplete() {
							AKLogUtil.d("vivo SdkPushSign onComplete");
						}
					});
				} else {
					AKLogUtil.d(TAG, "打开vivo push异常[" + state + "]");
					// Only state 102 retries, by calling this method again with a new listener;
					// any other non-zero state is only logged.
					if (state == 102) {
						// 状态 102 时重新尝试打开
						turnOnVivoPush(context);
					}
				}
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		Log.i(TAG, intent.getAction());

		// JobService needs API 21 (Lollipop), so older devices run the plain PushService instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (!PushService.isLaunching || PushService.hasPushOnFailure) {
				Log.i(TAG, "new beginPushService");
				Intent mIntent = new Intent(context, PushService.class);
				context.startService(mIntent);
			}
		} else {

			// JobPushService sets hasPushOnFailure when a job finds no network, so a broadcast
			// after that starts it again even while isLaunching is true. With isLaunching true and
			// no failure, the start is skipped.
			if (!JobPushService.isLaunching || JobPushService.hasPushOnFailure) {
				Log.i(TAG, "new beginJOBPushService");
				Intent mIntent = new Intent(context, JobPushService.class);
				context.startService(mIntent);
			}
		}


		String dkmmipush = "";
		String dkmhuaweipush = "";
		String dkm_vivo_push = "";
		String dkm_oppo_push = "";
		try {
			// If this lookup throws, for example when there is no metaData bundle, any flag not
			// yet read stays empty and its vendor is skipped below.
			ApplicationInfo appInfo = x.app().getPackageManager()
					.getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA);
			dkmmipush = appInfo.metaData.getString("dkm_mi_push");
			dkmhuaweipush = appInfo.metaData.getString("dkm_huawei_push");
			dkm_vivo_push = appInfo.metaData.getString("dkm_vivo_push");
			dkm_oppo_push = appInfo.metaData.getString("dkm_oppo_push");
			AKLogUtil.d("dkmmipush = " + dkmmipush);
			AKLogUtil.d("dkmhuaweipush = " + dkmhuaweipush);
			AKLogUtil.d("dkm_vivo_push = " + dkm_vivo_push);
			AKLogUtil.d("dkm_oppo_push = " + dkm_oppo_push);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String MI_PUSH_APPID = "";
		String MI_PUSH_APPKEY = "";
		String OPPO_PUSH_APPKEY = "";
		String OPPO_PUSH_APPSECRET = "";

		// optString with an empty default gives "" for a missing key, and a null AK_INITDATA
		// throws here and is caught, leaving all four values empty.
		JSONObject init_sdk_data = AkSDKConfig.AK_INITDATA;
		try {
			MI_PUSH_APPID = init_sdk_data.optString("push_mi_app_id", "");
			MI_PUSH_APPKEY = init_sdk_data.optString("push_mi_app_key", "");
			OPPO_PUSH_APPKEY = init_sdk_data.optString("push_oppo_app_key", "");
			OPPO_PUSH_APPSECRET = init_sdk_data.optString("push_oppo_app_secret", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both values of a pair are replaced together when either is empty, so an init-data key is
		// never mixed with a PlatformConfig id.
		if (StringUtil.isEmpty(MI_PUSH_APPID) || MI_PUSH_APPKEY.isEmpty()) {
			MI_PUSH_APPID = PlatformConfig.getInstance().getData("MI_PUSH_APPID", "");
			MI_PUSH_APPKEY = PlatformConfig.getInstance().getData("MI_PUSH_APPKEY", "");
		}

		if (StringUtil.isEmpty(OPPO_PUSH_APPKEY) || OPPO_PUSH_APPSECRET.isEmpty()) {
			OPPO_PUSH_APPKEY = PlatformConfig.getInstance().getData("OPPO_PUSH_APPID", "");
			OPPO_PUSH_APPSECRET = PlatformConfig.getInstance().getData("OPPO_PUSH_APPSECRET", "");
		}

		//注册mi push
		try {
			Class<?> pushClass = null;
			// Class.forName throws instead of returning null when the class is missing, so it is
			// the catch, not the null test, that handles an absent library.
			pushClass = Class.forName("com.xiaomi.mipush.sdk.MiPushClient");
			boolean isMiPush = pushClass == null ? false : true;
			if (!isMiPush || StringUtil.isEmpty(dkmmipush)) {
				AKLogUtil.d(TAG, "MiPush start fail");
			} else {
				MiPushClient.registerPush(x.app().getApplicationContext(), MI_PUSH_APPID, MI_PUSH_APPKEY);
				MiPushClient.setAlias(x.app().getApplicationContext(), DeviceUtil.getOneDeviceId(), null);
				AKLogUtil.d(TAG, "MiPush start success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//注册HuaweiPush
		try {
			Class<?> pushClass = null;
			pushClass = Class.forName("com.huawei.android.pushagent.api.PushManager");
			boolean isHuaweiPush = pushClass == null ? false : true;
			if (!isHuaweiPush || StringUtil.isEmpty(dkmhuaweipush)) {
				AKLogUtil.d(TAG, "HuaweiPush start fail");
			} else {
				PushManager.requestToken(context);
				AKLogUtil.d(TAG, "HuaweiPush start success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class<?> pushClass = null;
			pushClass = Class.forName("com.vivo.push.PushClient");
			boolean isVivoPush = pushClass == null ? false : true;
			if (!isVivoPush || StringUtil.isEmpty(dkm_vivo_push)) {
				AKLogUtil.d(TAG, "VivoPush 没配置完整");
			} else {
				// The 1/0 flags worked out here feed ext1 and ext2 of the tracking event;
				// turnOnVivoPush works them out again after registering, for its own report.
				PushClient.getInstance(x.app()).initialize();

				//开关的上报数据
				boolean isSupportPush = PushClient.getInstance(x.app())
						.isSupport();
				boolean isNotificationEnabled = isNotificationEnabled(context);
				int isSPush = 0, isNEnabled = 0;
				if (isSupportPush) {
					isSPush = 1;
				}
				if (isNotificationEnabled) {
					isNEnabled = 1;
				}

				if (isSupportPush) {
					AKLogUtil.d(TAG, "支持vivo push");
					turnOnVivoPush(context);
				} else {
					AKLogUtil.d(TAG, "不支持vivo push");
				}
				AKLogUtil.d(TAG, "isSupportVivoPush = " + isSupportPush);
				AKLogUtil.d(TAG, "isNotificationEnabled = " + isNotificationEnabled);

				//push上报
				SortedMap<String, String> params = new TreeMap<String, String>();
				params.put("ext1", isSPush + "");
				params.put("ext2", isNEnabled + "");
				// This push_notice_status event is tracked whenever the vivo meta-data entry is
				// set, whether or not push is supported.
				DkmUpdataEventCls.trackEventForParam("push_notice_status", params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
