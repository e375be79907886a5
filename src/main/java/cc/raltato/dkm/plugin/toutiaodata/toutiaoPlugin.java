/*
 * Forwards login, registration, role and payment events to the AppLog analytics library and
 * mirrors most of them into the host SDK's event log through EventUtil. Setup runs once: the first
 * onCreate or onResume asks for phone-state permission and then calls initTouTiao, and a first
 * onPause calls initTouTiao directly. initSuccessData stores the server switches flag, realAmount,
 * day2NotUpload and toutiaoDay2Money in the "toutiaoConfig" preferences, and initTouTiao and
 * setGamePayment read them back. The first-install check compares the install key read in
 * initChannel with the one read in initSuccessData, so it depends on initChannel running first;
 * the detected install time feeds the same-day payment rule.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.EventUtil;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.obbenex.sdk.util.PermissionUtils;

import java.util.Calendar;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

public class toutiaoPlugin extends IPublicPlugin implements IStatistics {

	/**
	 * Set before setup starts, so whichever of onCreate, onResume or onPause fires first starts
	 * setup and the others do nothing; it is never reset.
	 */
	private boolean isInit = false;

	/**
	 * Filled from "AK_TouTiaoID" in initTouTiao and null until then. Every report gate in this
	 * class needs it non-empty and not parsing to 0, so nothing gated is sent before setup or when
	 * flag is "0".
	 */
	private String mAid;
	private String mChannel;

	private String mAppId;
	private String mChannelId;
	/**
	 * Device identifier set in getPermissions; within this class it is only logged.
	 */
	private String uuid;

	public toutiaoPlugin() {
	}

	public toutiaoPlugin(Activity activity) {

	}

	@Override
	public void setLoginSuccessBusiness(String user_id) {
		// The AppLog login event and its mirror upload are both skipped while mAid is unset or
		// "0"; the debug log always runs.
		if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {

			GameReportHelper.onEventLogin("官方sdk", true);
			SortedMap treeMap = new TreeMap<String, String>();
			treeMap.put("accountId", user_id);
			EventUtil.uploadSDKEventLog("GameReportHelper.onEventLogin", treeMap);

		}
		AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:" + user_id);
	}


	@Override
	public void setRegisterWithAccountID(String user_id) {
		// Uses the same mAid gate as login, so registrations made before initTouTiao finishes are
		// not reported.
		if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {

			GameReportHelper.onEventRegister("官方sdk", true);
			SortedMap treeMap = new TreeMap<String, String>();
			treeMap.put("accountId", user_id);
			EventUtil.uploadSDKEventLog("GameReportHelper.onEventRegister", treeMap);
		}
		AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:" + user_id);
	}


	@Override
	public void setEvent(String eventName) {
		AKLogUtil.d("toutiaoPlugin:setEvent");
	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		AKLogUtil.d("toutiaoPlugin:setGameEvent:" + eventName);
		// Only "createRole" and "roleUpLevel" reach AppLog; any other event name is only logged.
		if ("createRole".equals(eventName)) {
			JSONObject properties = new JSONObject();
			try {
				properties.put("gamerole_id", roleParam.getRoleId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {

				SortedMap treeMap = new TreeMap<String, String>();
				treeMap.put("roleId()", roleParam.getRoleId());
				treeMap.put("eventName", eventName);
				EventUtil.uploadSDKEventLog("GameReportHelper.onEventCreateGameRole", treeMap);
				GameReportHelper.onEventCreateGameRole(roleParam.getRoleId());

			}

		} else if ("roleUpLevel".equals(eventName)) {
			// The role's level goes both into the mirror map, as text, and into the AppLog level
			// event.
			if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
				SortedMap treeMap = new TreeMap<String, String>();
				treeMap.put("updateLevel", roleParam.getRoleLevel() + "");
				treeMap.put("eventName", eventName);
				EventUtil.uploadSDKEventLog("GameReportHelper.onEventUpdateLevel", treeMap);
				GameReportHelper.onEventUpdateLevel(roleParam.getRoleLevel());
			}

		}
	}

	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String money_del_time, String orderId, String user_id, float money, float rate, String pay_method, int price) {
		AKLogUtil.d("toutiaoPlugin:setGamePaymentStart:" + money_del_time + ":" + orderId + ":" + user_id + ":" + money);
	}

	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String money_del_time, String orderId, String user_id, float money, float rate, String pay_method, int price) {
		// If reading the preferences throws, for example because there is no current activity, the
		// catch falls back to the same defaults initSaveFlag writes: reporting on, fixed amount,
		// no day-2 rule and a threshold of 10.
		Activity activity = AkSDK.getInstance().getActivity();
		String flag = "1";
		String realAmount = "0";
		String day2NotUpload = "0";
		String toutiaoDay2Money = "10";
		try {
			SharedPreferences toutiaoConfigSP = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
			flag = toutiaoConfigSP.getString("flag", "1");
			realAmount = toutiaoConfigSP.getString("realAmount", "0");
			day2NotUpload = toutiaoConfigSP.getString("day2NotUpload", "0");
			toutiaoDay2Money = toutiaoConfigSP.getString("toutiaoDay2Money", "10");
		} catch (Exception e) {
			e.printStackTrace();
			flag = "1";
			realAmount = "0";
			day2NotUpload = "0";
			toutiaoDay2Money = "10";
		}

		// A flag of "2" turns purchase reporting off, and only the mirror log records the
		// switches; any other value, including "0", goes on to report.
		if ("2".equals(flag)) {
			AKLogUtil.e("toutiaoPlugin:setPayment -> flag: 2  不开启充值上报。");
			SortedMap treeMap = new TreeMap<String, String>();
			treeMap.put("flag", "2");
			treeMap.put("realAmount", realAmount);
			treeMap.put("day2NotUpload", day2NotUpload);
			EventUtil.uploadSDKEventLog("toutiao_setGamePayment", treeMap);
		} else {
			// Unless realAmount is "1", every purchase is reported as 6 whatever was paid; with
			// "1" the pay param's price is cast to int, so 29.9 becomes 29.
			int reportPrice = 6;
			if ("1".equals(realAmount)) {
				reportPrice = (int) payParam.getPrice();
			}
			// With the day-2 rule on, the price argument is replaced by the pay param's price and
			// reportPrice is ignored. A purchase is reported only if the install time falls on
			// today and the price is above the threshold.
			if ("1".equals(day2NotUpload)) {
				price = (int) payParam.getPrice();
				long initTimeMillis = 0;


				String initTimeMillisStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "initTimeMillis", "");
				if (!StringUtil.isEmpty(initTimeMillisStr)) {
					try {
						// A stored value that fails to parse leaves initTimeMillis at 0, which the
						// check below treats as not today.
						initTimeMillis = Long.parseLong(initTimeMillisStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int toutiaoDay2MoneyI = 10;
				try {
					// A non-numeric threshold falls back to 10.
					toutiaoDay2MoneyI = Integer.parseInt(toutiaoDay2Money);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Calendar cd = Calendar.getInstance();
				long timeInMillis = cd.getTimeInMillis();
				// 按默认时区当前的偏移计算当天零点与次日零点
				long offset = TimeZone.getDefault().getOffset(timeInMillis);
				// Adding the offset moves into local time, flooring to a multiple of 86,400,000 ms
				// finds local midnight, and subtracting the offset converts back. In UTC+8 (offset
				// 28,800,000) with timeInMillis 7,200,000: 36,000,000 floors to 0, minus the
				// offset gives -28,800,000 for today's midnight, and tomorrowZero is 57,600,000.
				long toDayZero = ((timeInMillis + offset) / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24) - offset;
				long tomorrowZero = ((timeInMillis + offset) / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24) - offset + (1000 * 60 * 60 * 24);

				boolean toDayInitFlag = false;
				// Zero means no install time was stored. Both bounds are strict, so a time exactly
				// at today's midnight does not count as today.
				if (initTimeMillis != 0 && initTimeMillis > toDayZero && initTimeMillis < tomorrowZero) {
					toDayInitFlag = true;
				}
				AKLogUtil.d("toutiaoPlugin:setPayment -> initTimeMillisL:" + initTimeMillis);
				AKLogUtil.d("toutiaoPlugin:setPayment -> toDayZero:" + toDayZero);
				AKLogUtil.d("toutiaoPlugin:setPayment -> tomorrowZero:" + tomorrowZero);
				AKLogUtil.d("toutiaoPlugin:setPayment -> toDayInitFlag:" + toDayInitFlag);
				AKLogUtil.d("toutiaoPlugin:setPayment -> toutiaoDay2MoneyI:" + toutiaoDay2MoneyI);
				// The comparison is strict: a price of 10 against the default threshold of 10 is
				// not reported.
				if (price > toutiaoDay2MoneyI && toDayInitFlag) {
					AKLogUtil.d("toutiaoPlugin:setPayment  return -> price >=:" + toutiaoDay2MoneyI);
					AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase");
					toutiaoSetPurchase(payParam, money_del_time, orderId, user_id, money, flag, realAmount, day2NotUpload, price);
				} else {
					AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase return");
				}
			} else {
				AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase");
				// The usual path reports the price chosen above, either 6 or the truncated real
				// price.
				toutiaoSetPurchase(payParam, money_del_time, orderId, user_id, money, flag, realAmount, day2NotUpload, reportPrice);
			}

		}
	}

	/**
	 * Sends the AppLog purchase event with quantity 1 and success true, without the mAid gate.
	 * Only the mirror upload, which records the reported price and the three switches, needs a
	 * non-zero mAid.
	 */
	private void toutiaoSetPurchase(AkPayParam payParam, String money_del_time, String orderId, String user_id, float money, String flag, String realAmount, String day2NotUpload, int price) {

		GameReportHelper.onEventPurchase(payParam.getProductDesc(), payParam.getProductName(), payParam.getProductId(), 1, "官方sdk", user_id, true, price);

		if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
			SortedMap treeMap = new TreeMap<String, String>();
			treeMap.put("price", price + "");
			treeMap.put("flag", flag);
			treeMap.put("realAmount", realAmount);
			treeMap.put("day2NotUpload", day2NotUpload);
			EventUtil.uploadSDKEventLog("toutiao_setGamePayment", treeMap);
		}
		AKLogUtil.d("toutiaoPlugin:setPayment:" + money_del_time + ":" + orderId + ":" + user_id + ":" + money);
	}

	@Override
	public void setPaymentStart(String orderId, String user_id, String pay_method, float money) {
		AKLogUtil.d("toutiaoPlugin:setPaymentStart:" + orderId + ":" + user_id + ":" + pay_method + ":" + money);
	}

	@Override
	public void setPayment(String orderId, String user_id, String pay_method, float money) {
		AKLogUtil.d("toutiaoPlugin:setPayment:" + orderId + ":" + user_id + ":" + pay_method + ":" + money);


	}

	@Override
	public void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		// Registers this plugin with AkPublicPlugin. The key and channel kept here are separate
		// from mAid and mChannel, which initTouTiao reads from PlatformConfig.
		AkPublicPlugin.getInstance().addPlugin(this);
		this.mAppId = appKey;
		this.mChannelId = channelId;
		AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before the permission request, so a later onResume cannot start a second
		// request while the first is pending.
		if (!isInit) {
			AKLogUtil.d("toutiaoPlugin:onCreate -> initTouTiao");
			isInit = true;
			getPermissions();
		}
	}

	@Override
	public void onResume() {
		if (!isInit) {
			AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
			isInit = true;
			getPermissions();
		}

	}

	@Override
	public void onPause() {
		// Skips the permission request and initialises at once if neither onCreate nor onResume
		// has already started setup.
		if (!isInit) {
			isInit = true;
			initTouTiao();
			AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRegisterBtn(String user_id) {
	}

	@Override
	public void onRegisterInter(String user_id) {
	}


	@Override
	public void onLoginBtn(String user_id) {
	}

	@Override
	public void onLoginInter(String user_id) {
	}

	@Override
	public void exitSdk() {

		AKLogUtil.d("toutiaoPlugin:exitSdk:");
	}//退出

	/**
	 * Holds the install key as it reads during initChannel; it is "" when the key is absent,
	 * because "" is the default passed.
	 */
	String initChannelFirstInstall = "";
	@Override
	public void initChannel() {
		super.initChannel();
		initChannelFirstInstall = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "SyleRelSdkData", "SyleRelSdkInstall", "");
	}

	String initSuccessFirstInstall = "";
	@Override
	public void initSuccessData(JSONObject result) {
		// The switches are saved first, so any payment reported after this call reads the server's
		// values instead of the defaults.
		initSaveFlag(result);// 保存真实金额、6块钱上报。
		initSuccessFirstInstall = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "SyleRelSdkData", "SyleRelSdkInstall", "");
		AKLogUtil.d("toutiaoPlugin: initChannelFirstInstall = "  + initChannelFirstInstall);
		AKLogUtil.d("toutiaoPlugin: initSuccessFirstInstall = "  + initSuccessFirstInstall);
		// A new user is recognised when the install key was missing before the channel init (read
		// as "") and reads "0" after it.
		if ("".equals(initChannelFirstInstall) && "0".equals(initSuccessFirstInstall)) {
			AKLogUtil.d("toutiaoPlugin: initChannelFirstInstall  && initSuccessFirstInstall = 0 in");
			// 如果当前新用户没有初始化，保存当前时间。判断新用户标志：initChannelFirstInstall 为空 并且 initSuccessFirstInstall 等于 0
			String initTimeMillisStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "initTimeMillis", "");
			AKLogUtil.d("toutiaoPlugin: read sp initTimeMillis = "  + initTimeMillisStr);
			// Only the first recorded time is kept. A later run that again looks like a new
			// install does not move the day the rule applies to.
			if (StringUtil.isEmpty(initTimeMillisStr)) {
				long initTimeMillisL = System.currentTimeMillis();
				AKLogUtil.d("toutiaoPlugin: initTimeMillisL = "  + initTimeMillisL);
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "initTimeMillis", initTimeMillisL + "");
			}
		}
	}



	/**
	 * Reads the four switches from the "data" object of the init result; a missing "data" or a
	 * missing key keeps that switch's default. getString also accepts JSON numbers, turning 2 into
	 * "2", and all four values are written in one apply().
	 */
	private void initSaveFlag(JSONObject result) {
		String flag = "1";
		String realAmount = "0";
		String day2NotUpload = "0";
		SharedPreferences toutiaoConfigSP = null;
		String toutiaoDay2Money = "10";
		try {
			JSONObject jsonObject = null;
			if (result.has("data")) {
				jsonObject = result.getJSONObject("data");
			} else {
				jsonObject = new JSONObject();
			}
			if (jsonObject.has("is_toutiao_sdk")) {
				flag = jsonObject.getString("is_toutiao_sdk");
			}
			if (jsonObject.has("toutiao_real_amount")) {
				realAmount = jsonObject.getString("toutiao_real_amount");
			}
			if (jsonObject.has("toutiao_day2_not_upload")) {
				day2NotUpload = jsonObject.getString("toutiao_day2_not_upload");
			}
			if (jsonObject.has("toutiao_day2_money")) {
				toutiaoDay2Money = jsonObject.getString("toutiao_day2_money");
			}

			// With no current activity this throws before toutiaoConfigSP is set, so the catch
			// writes nothing and the values stored earlier stay in force.
			Activity activity = AkSDK.getInstance().getActivity();
			toutiaoConfigSP = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
			AKLogUtil.e("toutiaoPlugin:" + result.toString());
			SharedPreferences.Editor edit = toutiaoConfigSP.edit();
			edit.putString("flag", flag);
			edit.putString("realAmount", realAmount);
			edit.putString("day2NotUpload", day2NotUpload);
			edit.putString("toutiaoDay2Money", toutiaoDay2Money);
			edit.apply();
		} catch (Exception e) {
			e.printStackTrace();
			// Defaults are written only when the failure came after the preferences were opened.
			if (null != toutiaoConfigSP) {
				SharedPreferences.Editor edit = toutiaoConfigSP.edit();
				edit.putString("flag", "1");
				edit.putString("realAmount", "0");
				edit.putString("day2NotUpload", "0");
				edit.putString("toutiaoDay2Money", "10");
				edit.apply();
			}


		}

		Log.e("toutiao", "is_toutiao_sdk的值为：" + flag + ", realAmount = " + realAmount +", day2NotUpload = " + day2NotUpload);
	}


	/**
	 * On API 23 and above with a current activity, READ_PHONE_STATE is requested only when it is
	 * missing. The three callback outcomes and the already-granted path all fetch the identifier
	 * and call initTouTiao, so setup goes ahead whatever the user decides.
	 */
	public void getPermissions() {
		uuid = DeviceUtil.getImei();
		AKLogUtil.d("imei授权-SdkInitxx= "  + uuid);
		String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& AkSDK.getInstance().getActivity() != null) {
			if (PermissionUtils.checkMorePermissions(AkSDK.getInstance().getActivity(), permissions).size() > 0) {
				PermissionFragmentActivity.request(AkSDK.getInstance().getActivity(), permissions, new PermissionCallback() {
					String logStr = "";

					@Override
					public void permissionGranted() {
						uuid = DeviceUtil.getImeiTongJi();
						logStr = "授权= " + uuid;
						AKLogUtil.d("imei授权-" + logStr);
						initTouTiao();
					}

					@Override
					public void permissionDenied() {
						uuid = DeviceUtil.getImeiTongJi();
						logStr = "拒绝授权= "  + uuid;
						AKLogUtil.d("imei授权-" + logStr);
						initTouTiao();
					}

					@Override
					public void permissionNeverAskAgain() {
						uuid = DeviceUtil.getImeiTongJi();
						logStr = "不再提示授权= " + uuid;
						AKLogUtil.d("imei授权-" + logStr);
						initTouTiao();
					}
				});
			} else {
				uuid = DeviceUtil.getImeiTongJi();
				// A 15-character identifier is taken as proof that the permission works; the two
				// branches differ only in their log text.
				if (uuid.length() == 15) {
					//有权限
					AKLogUtil.d("KuaiShouPlugin:imei授权-" + uuid);
				} else {
					//没权限
					AKLogUtil.d("KuaiShouPlugin:imei没有授权-" + uuid);
				}
				initTouTiao();
			}

		} else {
			// Below API 23, or with no activity, there is nothing to request, so setup runs right
			// away.
			uuid = DeviceUtil.getImeiTongJi();
			AKLogUtil.d("KuaiShouPlugin:imei授权-小于23授权= "  + uuid);
			initTouTiao();
		}
	}


	private void initTouTiao() {
		AKLogUtil.d("toutiaoPlugin:initTouTiao");
		Activity activity = AkSDK.getInstance().getActivity();

		String flag = "1";
		try {
			SharedPreferences toutiaoConfigSP = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
			flag = toutiaoConfigSP.getString("flag", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A flag of "0" leaves AppLog uninitialised and mAid unset, so every gated report stays
		// off; only a log holding the flag is uploaded. Because the default is "1", setup also
		// runs when the preferences cannot be read.
		if ("0".equals(flag)) { // 0 不初始化，只上报日志。
			SortedMap treeMap = new TreeMap<String, String>();
			treeMap.put("flag", flag);
			EventUtil.uploadSDKEventLog("TeaAgent.init", treeMap);
			AKLogUtil.d("toutiaoPlugin:initTouTiao -> flag: 0");
		} else {// 非 0 时进行初始化。

			// The "0" default makes every mAid gate fail when the config has no id, even though
			// AppLog is still initialised.
			mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "0");
			mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
			AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid + ":" + mChannel);
			String gamePkg = PlatformConfig.getInstance().getData("AK_GAME_PKG", "").toLowerCase();
			String touTiaoDebugS = PlatformConfig.getInstance().getData("TouTiao_DEBUG", "");
			// Only the exact string "true" turns on AppLog logging; any other value or an empty
			// value leaves it off.
			boolean touTiaoDebug = "true".equals(touTiaoDebugS);
			InitConfig initConfig = new InitConfig(mAid, mChannel);
			initConfig.setUriConfig(0);
			AppLog.setEnableLog(touTiaoDebug);
			initConfig.setEnablePlay(true);
			// AppLog is initialised with the current activity only after the config object is
			// fully set.
			AppLog.init(activity, initConfig);
			// The mirror of the init details is sent only for a usable aid, so missing config
			// leaves no init record.
			if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
				SortedMap treeMap = new TreeMap<String, String>();
				treeMap.put("aid", mAid);
				treeMap.put("mChannel", mChannel);
				treeMap.put("name", gamePkg);
				treeMap.put("touTiaoDebug", touTiaoDebug + "");
				EventUtil.uploadSDKEventLog("TeaAgent.init", treeMap);

			}
		}
	}

}
