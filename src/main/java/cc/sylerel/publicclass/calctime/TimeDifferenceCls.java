/*
 * Measures how long UI panels, login screens, red-point prompts and push-message notices stay
 * active, and reports each duration as an event parameter. Each feature key maps to one
 * CalcTimeCls held in a static map; callers start and stop timers by key. Stop turns the elapsed
 * milliseconds into seconds and uploads them through upTimeToServer. Panel timing also uses
 * sViewsMap, which callers fill with views under the same keys as sTimesControlMap, so that
 * onPrepare, checkViewsInVis and setViewVis can start or stop timers from each view's visibility.
 * All maps are static plain HashMaps, shared by every caller with no locking.
 */
package cc.sylerel.publicclass.calctime;

import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeDifferenceCls {
    /**
     * Values for onPrepare's opt argument; any value other than ONSTART stops timers, so ONDISMISS
     * is simply the usual stop value.
     */
    public static final String ONSTART = "start";
    public static final String ONDISMISS = "dismiss";

    public static final String USER_CENTER = "userCenter";
    public static final String USER_CENTER_GIFT = "userCenterGift";
    public static final String USER_CENTER_ROOTWEB = "userCenterRootWeb";
    public static final String USER_CENTER_SERVER = "userCenterServer";
    public static final String USER_CENTER_PSW_MODIFY_PSW = "userCenterModifyByPsw";
    public static final String USER_CENTER_PSW_MODIFY_PHONE = "userCenterModifyByPhone";
    public static final String USER_CENTER_REAL = "userCenterReal";
    public static final String USER_CENTER_EMAIL = "userCenterEmail";
    public static final String USER_CENTER_BIND = "userCenterBind";
    public static final String USER_CENTER_ACTIVITY = "userCenterActivity";
    public static final String USER_CENTER_FORUM = "userCenterForum";
    public static final String USER_CENTER_ATTENTION = "userCenterAttention";
    public static final String USER_CENTER_PSWMODIFY_TIPS = "userCenterPswmodifyTips";
    public static final String FLOAT_BALL = "floatBall";
    public static final String PUSH_MESSAGE_DIALOG = "pushMsgDialog";

    public static final String LOGIN_TYPE_SELECT = "loginTypeSelect";
    public static final String SAFT_BIND_TIPS = "saftBindTips";
    public static final String SAFT_BIND_MOBILE = "saftBindMobile";
    public static final String MOBILE_LOGIN = "mobileLogin";
    public static final String ACCOUNT_LOGIN = "accountLogin";
    public static final String FAST_LOGIN = "fastLogin";
    public static final String FORGETPWD_CUSTOM = "forgetPwdCustom";
    public static final String REGISTER = "register";
    public static final String FORGET_PWD = "forgetPwd";
    public static final String SELPHELP_CONFIRM_PWD = "selfhelpconfirmpwd";

    public static final String NEW_LOGIN = "newLogin";
    public static final String NEW_REGISTER = "newRegister";

    /**
     * Status codes for calcRedPointTime and calcPushMsgNotifyTime; any other value is ignored.
     */
    public static final int RED_END = 0;

    public static final int RED_START = 1;

    /**
     * Codes for calcLoginModuleTime's vis argument; other values, including View visibility
     * constants, do nothing.
     */
    public static final int LOGIN_MODULE_START = 10000;

    public static final int LOGIN_MODULE_END = 10001;


    /**
     * Panel timers, keyed like sViewsMap; a key missing here makes the panel methods throw inside
     * their try blocks, so that view is silently skipped.
     */
    public static Map<String, CalcTimeCls> sTimesControlMap = new HashMap<String, CalcTimeCls>();

    private static final String TAG = TimeDifferenceCls.class.getSimpleName();

    //记录各个红点点击时间的map表
    private static final Map<String, CalcTimeCls> sRedPointMap = new HashMap<String, CalcTimeCls>();

    //此表用于记录推送信息时间
    private static final Map<String, CalcTimeCls> sPushMsgRedPointMap = new HashMap<String, CalcTimeCls>();

    //记录登录模块各个功能的map表
    private static final Map<String, CalcTimeCls> sLoginModuleMap = new HashMap<String, CalcTimeCls>();

    static {
        // The first string is used only in log output, the second is the event name sent to the
        // server.
        sTimesControlMap.put(USER_CENTER, new CalcTimeCls(USER_CENTER, "time_user_center"));
        sTimesControlMap.put(USER_CENTER_GIFT, new CalcTimeCls(USER_CENTER_GIFT, "time_center_gift"));
        sTimesControlMap.put(USER_CENTER_ROOTWEB, new CalcTimeCls(USER_CENTER_ROOTWEB, "time_center_website"));
        sTimesControlMap.put(USER_CENTER_SERVER, new CalcTimeCls(USER_CENTER_SERVER, "time_server"));
        sTimesControlMap.put(USER_CENTER_EMAIL, new CalcTimeCls(USER_CENTER_EMAIL, "time_center_myEmail"));
        sTimesControlMap.put(USER_CENTER_BIND, new CalcTimeCls(USER_CENTER_BIND, "time_center_bind"));
        sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PSW, new CalcTimeCls(USER_CENTER_PSW_MODIFY_PSW, "time_center_pswModify_old"));
        sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PHONE, new CalcTimeCls(USER_CENTER_PSW_MODIFY_PHONE, "time_center_pswModify_phone"));
        sTimesControlMap.put(USER_CENTER_REAL, new CalcTimeCls(USER_CENTER_REAL, "time_center_realname"));
        sTimesControlMap.put(USER_CENTER_PSWMODIFY_TIPS, new CalcTimeCls(USER_CENTER_PSWMODIFY_TIPS, "time_center_pswmodify_tips"));
        sTimesControlMap.put(USER_CENTER_ACTIVITY, new CalcTimeCls(USER_CENTER_ACTIVITY, "time_center_activity"));
        sTimesControlMap.put(USER_CENTER_ATTENTION, new CalcTimeCls(USER_CENTER_ATTENTION, "time_center_attention"));
        sTimesControlMap.put(USER_CENTER_FORUM, new CalcTimeCls(USER_CENTER_FORUM, "time_center_forum"));

        // Some keys repeat panel keys from sTimesControlMap, but these are separate timer objects,
        // so a red point's time and its panel's time run independently.
        sRedPointMap.put(FLOAT_BALL, new CalcTimeCls("floatBall Red Point", "time_float_ball_red_click"));
        sRedPointMap.put(USER_CENTER_EMAIL, new CalcTimeCls("myEmail Red Point", "time_myEmail_red_click"));
        sRedPointMap.put(USER_CENTER_BIND, new CalcTimeCls("bind Red Point", "time_bind_red_click"));
        sRedPointMap.put(USER_CENTER_GIFT, new CalcTimeCls("gift Red Point", "time_gift_red_click"));
        sRedPointMap.put(PUSH_MESSAGE_DIALOG, new CalcTimeCls("pushMsg Dialog", "time_push_msg_permission_dialog_click"));

        sLoginModuleMap.put(LOGIN_TYPE_SELECT, new CalcTimeCls(LOGIN_TYPE_SELECT, "time_login_type_select"));
        sLoginModuleMap.put(SAFT_BIND_TIPS, new CalcTimeCls(SAFT_BIND_TIPS, "time_saft_bind_tips"));
        sLoginModuleMap.put(SAFT_BIND_MOBILE, new CalcTimeCls(SAFT_BIND_MOBILE, "time_saft_bind_mobile"));
        sLoginModuleMap.put(MOBILE_LOGIN, new CalcTimeCls(MOBILE_LOGIN, "time_mobile_login"));
        sLoginModuleMap.put(ACCOUNT_LOGIN, new CalcTimeCls(ACCOUNT_LOGIN, "time_account_login"));
        sLoginModuleMap.put(FAST_LOGIN, new CalcTimeCls(FAST_LOGIN, "time_fast_login"));
        sLoginModuleMap.put(FORGETPWD_CUSTOM, new CalcTimeCls(FORGETPWD_CUSTOM, "time_forgetpwd_custom"));
        sLoginModuleMap.put(REGISTER, new CalcTimeCls(REGISTER, "time_register"));
        sLoginModuleMap.put(FORGET_PWD, new CalcTimeCls(FORGET_PWD, "time_forgetpwd"));
        sLoginModuleMap.put(SELPHELP_CONFIRM_PWD, new CalcTimeCls(SELPHELP_CONFIRM_PWD, "time_selfhelpconfirmpwd"));
        sLoginModuleMap.put(NEW_LOGIN, new CalcTimeCls(NEW_LOGIN, "time_new_login"));
        sLoginModuleMap.put(NEW_REGISTER, new CalcTimeCls(NEW_REGISTER, "time_new_register"));
    }

    /**
     * Filled by callers, not by this class; each key should also exist in sTimesControlMap.
     */
    public static final Map<String, View> sViewsMap = new HashMap<String, View>();

    /**
     * 对当前可见面板的计时器执行启动或停止
     *
     * @param opt 启动 和 销毁
     */
    public static void onPrepare(String opt) {
        // Only visible views count; INVISIBLE and GONE entries are skipped. A null view or a key
        // with no timer throws and is swallowed by the empty catch, so one bad entry does not end
        // the loop.
        for (Map.Entry<String, View> entry : sViewsMap.entrySet()) {
            View view = entry.getValue();
            try {
                int vis = view.getVisibility();
                if (vis != View.VISIBLE) {
                    continue;
                }

                String mapKey = entry.getKey();
                CalcTimeCls calc = sTimesControlMap.get(mapKey);
                if (ONSTART.equals(opt)) {
                    calc.start();
                } else {
                    calc.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    //检查哪些view是显示状态的，
    //停止其计时并将所有view隐藏
    public static void checkViewsInVis() {
        for (Map.Entry<String, View> entry : sViewsMap.entrySet()) {
            try {
                String mapKey = entry.getKey();
                View view = entry.getValue();
                int vis = view.getVisibility();
                if (vis == View.VISIBLE) {
                    sTimesControlMap.get(mapKey).stop();
                }
                // Runs for every entry, not only visible ones, so after this call no registered
                // view stays VISIBLE unless an exception skipped it.
                view.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * One stopwatch on wall-clock milliseconds; a startTime of zero means not running, which is
     * how start and stop decide whether to act.
     */
    public static class CalcTimeCls {
        public CalcTimeCls(String outputName, String eventName) {
            this.outputName = outputName;
            this.eventName = eventName;
        }

        private String outputName;
        private String eventName;
        private long startTime = 0;
        private long endTime = 0;

        private void updataTime() {
            long diff = endTime - startTime;

            // A zero or negative difference, such as start and stop in the same millisecond or a
            // clock set back, uploads nothing and leaves both times set, so the timer still counts
            // as running and a later start is ignored.
            if (diff > 0) {
                // Milliseconds become seconds with three decimals, e.g. 2345 ms gives "2.345"
                // (a point in every locale).
                float sec = (float) diff / 1000;
                String str = String.format(Locale.US, "%.3f", sec);
                // An empty event name skips only the upload; the log line and the reset below
                // still happen.
                if (!TextUtils.isEmpty(eventName)) {
                    upTimeToServer(eventName, str);
                }

                AKLogUtil.i(TAG, outputName + " --- end: -> " + str + "秒");
                // Resetting to zero lets the next start begin a fresh measurement.
                endTime = startTime = 0;
            }
        }

        /**
         * Discards a running measurement without reporting it.
         */
        public void clear() {
            startTime = endTime = 0;
        }

        public void start() {
            // A second start while running keeps the earlier start time, so repeated starts
            // measure from the first one.
            if (startTime != 0) return;

            AKLogUtil.i(TAG, outputName + "--- start");
            startTime = System.currentTimeMillis();
        }

        public void stop() {
            // Stop without a running start does nothing, so one start is uploaded at most once.
            if (startTime == 0) {
                return;
            }

            endTime = System.currentTimeMillis();
            updataTime();
        }
    }

    /**
     * Makes one panel the timed one: with VISIBLE it stops every currently visible panel's timer,
     * then starts this key's timer and shows the view; any other vis stops the timer and hides the
     * view as INVISIBLE.
     */
    public static void setViewVis(View view, int vis, String mapKey) {
        CalcTimeCls calc = sTimesControlMap.get(mapKey);
        try {
            // This also stops the target panel if it is already visible, uploading its time so far
            // before the restart below.
            onPrepare(ONDISMISS);
            if (vis == View.VISIBLE) {
                // Only INVISIBLE, not GONE, triggers the clear; it drops any start time left on
                // this timer, so the start below begins from now instead of being ignored.
                if (view.getVisibility() == View.INVISIBLE) {
                    calc.clear();
                }
                calc.start();
                view.setVisibility(View.VISIBLE);
            } else {
                calc.stop();
                view.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 启动或停止登录模块对应的计时器
     */
    public static void calcLoginModuleTime(String key, int vis) {
        // Keys not in sLoginModuleMap are ignored without logging.
        CalcTimeCls calc = null;
        if ((calc = sLoginModuleMap.get(key)) != null) {
            if (vis == LOGIN_MODULE_START) {
                calc.start();
            } else if (vis == LOGIN_MODULE_END) {
                calc.stop();
            }
        }

    }

    public static void calcRedPointTime(String key, int status) {
        CalcTimeCls calc = null;
        if ((calc = sRedPointMap.get(key)) != null) {
            if (status == RED_START) {
                calc.start();
            } else if (status == RED_END) {
                calc.stop();
            }
        }
    }

    /**
     * 推送消息弹窗时间专用
     * 参数为推送消息的id
     */
    public static void calcPushMsgNotifyTime(int status, String id) {
        // Each START builds a new timer for the id and replaces any earlier one, dropping its
        // unfinished measurement; END on an id with no timer does nothing, and a stopped timer
        // stays in the map until replaced.
        CalcTimeCls calc = null;
        if (status == RED_START) {
            calc = new CalcTimeCls("pushMessageNotify", "time_push_msg_red_click");
            sPushMsgRedPointMap.put(id, calc);
            calc.start();
        } else if (status == RED_END) {
            if ((calc = sPushMsgRedPointMap.get(id)) != null) {
                calc.stop();
            }
        }
    }

    //将时间结果更新至服务器
    private static void upTimeToServer(String key, String time) {
        // Sends the seconds string under the fixed parameter name ext1, with the timer's event
        // name as the event key.
        DkmUpdataEventCls.trackEventForParam( key, "ext1", time );
    }
}
