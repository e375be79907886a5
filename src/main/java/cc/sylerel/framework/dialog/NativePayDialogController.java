/*
 * Builds and drives the native recharge dialog: it turns a JSON array of pay channels into
 * PayEntity objects, lays them out as two or three tappable slots in landscape or as a
 * radio-button list in portrait, and starts the chosen payment. initDialoger must run first. It
 * fills the shared state (activity, pay parameters, entity list, view ids) that onClick, startPay
 * and the image loaders read later. A pay tap resolves the selected entity into mPayType and the
 * static sNowPayName, and startPay then opens either the YouYuPay flow or a web payment dialog on
 * the main thread. On return from the payment app, checkStateForOther or checkStateForWeiXin
 * checks the order state, and channel icons are fetched over HTTP and cached as PNG files in the
 * app cache directory.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.ImageEntity;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.payplugin.YouYuPay;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativePayDialogController implements View.OnClickListener {
    /**
     * Eagerly built single instance; every caller of getInstance shares the same fields, so a
     * second initDialoger call overwrites the state of the first.
     */
    private static final NativePayDialogController sDialoger = new NativePayDialogController();
    /**
     * Name of the channel chosen at the last pay tap; the checkState entry points, startPay's
     * routing and showTipsDialog all branch on substrings of it, so it must be set before those
     * run.
     */
    public static String sNowPayName = "";
    private View mRootViews;

    private Activity mActivity;
    private NativePayDialog mPayDialog;
    private AkPayParam mPayParam;
    private JSONArray mPayChannels;
    private List<PayEntity> mPayEntities;

    /**
     * Pay code of the selected entity; it stays null until the first pay tap resolves a selection,
     * and it is sent as ext2 in the service, back and tips events.
     */
    private String mPayType;
    /**
     * Configured orientation, "0" for landscape; it is only consulted when the device reports
     * neither landscape nor portrait.
     */
    private String ori = "0";

    /**
     * Order id pinned by the first WeChat payment so that repeated WeChat attempts reuse one
     * order; empty means nothing is pinned.
     */
    private String mCurrentWeiXinOrderId = "";

    /**
     * Runtime-resolved view ids that onClick compares against to tell the pay, back and
     * customer-service buttons apart.
     */
    private int resPayId;
    private int resBackId;
    private int resServiceId;


    /**
     * Landscape channel slots; item3 and hook3 are assigned only by the three-slot layout, and
     * setSelectPayItem touches them only when the count is above two.
     */
    private FrameLayout mPayChannelItem1;
    private FrameLayout mPayChannelItem2;
    private FrameLayout mPayChannelItem3;

    private ImageView mPayChannelHook1;
    private ImageView mPayChannelHook2;
    private ImageView mPayChannelHook3;
    /**
     * Drawable ids for the selected and unselected slot backgrounds; they belong to whichever
     * layout, two-slot or three-slot, was chosen last.
     */
    private int mPayChannelItemSelectBGId;
    private int mPayChannelItemBGId;

    /**
     * Index into mPayEntities of the landscape slot that is selected; it is 0, 1 or 2 and is read
     * by the pay branch of onClick.
     */
    private int mPayChannelSelectNum;

    private TextView tv_button_price;

    private static final int MSG_LOAD_IMAGE = 10086;

    private NativePayDialogController() {
    }

    /**
     * Bound to the main looper so that icon bitmaps decoded on worker threads are applied to their
     * ImageView on the UI thread; each message carries an ImageEntity pairing the bitmap with its
     * target view.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_IMAGE) {
                ImageEntity entity = (ImageEntity) msg.obj;
                entity.getImageView().setImageBitmap(entity.getBitmap());
            }
        }
    };

    public static NativePayDialogController getInstance() {
        return sDialoger;
    }

    /**
     * Must be called before show. It replaces the root view, the pay parameters and the entity
     * list, then builds a fresh NativePayDialog around the new root view.
     */
    public void initDialoger(Activity activity, AkPayParam akPayParam, JSONArray channels) {
        mRootViews = View.inflate(activity, ResourcesUtil.getLayoutId(activity, "dkm_layout_recharge_center"), null);
        this.mActivity = activity;
        this.mPayParam = akPayParam;
        this.mPayChannels = channels;
        initPayEntity(mPayChannels);
        this.ori = PlatformConfig.getInstance().getData("orientation", "0");
        AKLogUtil.d("NativePayDialogController :orientation -> " + this.ori);
        // The device's current configuration wins, and ori only breaks the tie for an undefined
        // orientation. For example, a portrait configuration always gets the list layout even when
        // ori is "0".
        int screenOrientation = mActivity.getResources().getConfiguration().orientation;

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            initLandView();
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            initPortView();
        } else {
            if ("0".equals(ori)) {
                initLandView();
            } else {
                initPortView();
            }
        }


        // The dialog is created after the layout branches have bound every listener, so the
        // content view is complete when it is attached.
        mPayDialog = new NativePayDialog(activity);
        //设置自定义的view
        mPayDialog.setContentView(mRootViews);
    }

    /**
     * Converts each channel object into a PayEntity. A missing "name" becomes "未知", and missing
     * "ico", "ico_url" or "pay" become empty strings.
     */
    private void initPayEntity(JSONArray channels) {
        mPayEntities = new ArrayList<>();
        mPayEntities.clear();
        AKLogUtil.i(channels.toString());
        for (int i = 0; i < channels.length(); i++) {
            // A channel that cannot be read as a JSONObject is logged and skipped, so entity
            // indices can fall behind channel indices. For example, a bad element at index 1 makes
            // the channel at index 2 entity 1.
            try {
                JSONObject object = channels.getJSONObject(i);
                String name = "未知";
                if (object.has("name")) {
                    name = object.getString("name");
                }
                String ico = "";
                if (object.has("ico")) {
                    ico = object.getString("ico");
                }
                String ico_url = "";
                if (object.has("ico_url")) {
                    ico_url = object.getString("ico_url");
                }
                String pay = "";
                if (object.has("pay")) {
                    pay = object.getString("pay");
                }

                PayEntity entity = new PayEntity();
                entity.setName(name);
                entity.setIco(ico);
                entity.setIco_url(ico_url);
                entity.setPay(pay);
                AKLogUtil.i(entity.toString());
                mPayEntities.add(entity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the landscape header, meaning the price with a 元 suffix, the role and the pay-button
     * caption, and then builds the channel slots.
     */
    private void initLandView() {
        ((TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_price"))).setText(mPayParam.getPrice() + "元");
        ((TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_role"))).setText(String.format("充值角色：%s", mPayParam.getRoleName()));
        tv_button_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_button_price"));
        String price = String.format("立即充值 %s 元", mPayParam.getPrice());
        tv_button_price.setText(price);
        // Ids are stored in fields because onClick recognises these buttons by id rather than by
        // reference.
        resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
        mRootViews.findViewById(resPayId).setOnClickListener(this);
        resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
        mRootViews.findViewById(resBackId).setOnClickListener(this);
        resServiceId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_service");
        mRootViews.findViewById(resServiceId).setOnClickListener(this);

        initLandPayChannelIcon();
    }

    /**
     * Landscape shows at most three channels. With fewer than three entities it uses the two-slot
     * layout, and with three or more it uses the three-slot layout, so entities past index 2 get
     * no slot.
     */
    private void initLandPayChannelIcon() {

        ImageView icon1 = null;
        ImageView icon2 = null;
        ImageView icon3 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
        int count = mPayEntities.size();

        // Two-slot branch, which covers counts 0, 1 and 2; the slot, hook and background fields
        // are all re-pointed at the two-slot views.
        if (count < 3) {
            mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_ly")).setVisibility(View.GONE);
            mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_ly")).setVisibility(View.VISIBLE);
            mPayChannelItem1 = (FrameLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_item1"));
            mPayChannelItem2 = (FrameLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_item2"));
            mPayChannelHook1 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_hook1"));
            mPayChannelHook2 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_hook2"));
            mPayChannelItemSelectBGId = ResourcesUtil.getDrawableId(mActivity, "dkm_pay_two_channel_select_bg");
            mPayChannelItemBGId = ResourcesUtil.getDrawableId(mActivity, "dkm_pay_two_channel_bg");
            icon1 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_icon1"));
            icon2 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_icon2"));
            tv1 = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_txt1"));
            tv2 = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_txt2"));

        } else {
            // Three-slot branch. Index 2 exists here because count is at least 3, so the third
            // slot is filled without a further check.
            mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_ly")).setVisibility(View.VISIBLE);
            mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_two_channel_ly")).setVisibility(View.GONE);
            mPayChannelItem1 = (FrameLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_item1"));
            mPayChannelItem2 = (FrameLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_item2"));
            mPayChannelItem3 = (FrameLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_item3"));
            mPayChannelHook1 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_hook1"));
            mPayChannelHook2 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_hook2"));
            mPayChannelHook3 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_hook3"));
            mPayChannelItemSelectBGId = ResourcesUtil.getDrawableId(mActivity, "dkm_pay_three_channel_select_bg");
            mPayChannelItemBGId = ResourcesUtil.getDrawableId(mActivity, "dkm_pay_three_channel_bg");
            icon1 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_icon1"));
            icon2 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_icon2"));
            icon3 = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_icon3"));
            tv1 = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_txt1"));
            tv2 = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_txt2"));
            tv3 = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "pay_three_channel_txt3"));
            mPayChannelItem3.setOnClickListener(this);

            // Icon loading is asynchronous; the slot shows the name at once and its image when the
            // cache read or download posts back.
            getBitmap(mPayEntities.get(2).getIco_url(), icon3);
            tv3.setText(mPayEntities.get(2).getName());

            mPayChannelItem1.setBackgroundResource(ResourcesUtil.getDrawableId(mActivity, "dkm_pay_three_channel_select_bg"));
        }
        mPayChannelItem1.setOnClickListener(this);
        mPayChannelItem2.setOnClickListener(this);

        // Index 0 is read without a size check, so the landscape layout needs at least one
        // channel; with none, get(0) throws IndexOutOfBoundsException. With one channel the
        // second slot is hidden.
        getBitmap(mPayEntities.get(0).getIco_url(), icon1);
        tv1.setText(mPayEntities.get(0).getName());

        // A second entity fills slot 2; otherwise slot 2 is hidden, so a lone channel shows a
        // single slot.
        if (count > 1) {
            getBitmap(mPayEntities.get(1).getIco_url(), icon2);
            tv2.setText(mPayEntities.get(1).getName());
        } else {
            mPayChannelItem2.setVisibility(View.GONE);
        }

        // Starts with the first slot selected, which sets mPayChannelSelectNum to 0 and draws its
        // hook.
        setSelectPayItem(count, mPayChannelItem1);
    }


    /**
     * Fills the portrait header (app name, role, price and pay-button caption), registers the
     * three buttons by id and builds the channel list.
     */
    private void initPortView() {
        TextView tv_game_name = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_gamename"));
        tv_game_name.setText(AppInfo.getAppName());
        ((TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_role"))).setText(mPayParam.getRoleName());
        ((TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payprice"))).setText(mPayParam.getPrice() + "元");
        tv_button_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_button_price"));
        String price = String.format("立即充值 %s 元", mPayParam.getPrice());
        tv_button_price.setText(price);

        resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
        mRootViews.findViewById(resBackId).setOnClickListener(this);

        resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
        mRootViews.findViewById(resPayId).setOnClickListener(this);

        resServiceId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_service");
        mRootViews.findViewById(resServiceId).setOnClickListener(this);


        initPortPayChannelIcon();
    }

    /**
     * Portrait lists every entity through MyAdapter, and selection lives in each entity's bound
     * RadioButton rather than in an index field.
     */
    private void initPortPayChannelIcon() {

        ListView lv = (ListView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "lv_recharge_center_listview"));
        lv.setAdapter(new MyAdapter());

        // Unchecks every bound radio and then checks the tapped row's. The tapped row has been
        // displayed, so its entity has a RadioButton bound by getView.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < mPayEntities.size(); i++) {
                    RadioButton rb = mPayEntities.get(i).getRadioButton();
                    if (null != rb) {
                        rb.setChecked(false);
                    }
                }
                PayEntity payEntity = mPayEntities.get(position);
                RadioButton rb = payEntity.getRadioButton();
                rb.setChecked(true);
            }
        });
    }

    /**
     * Applies one-of-N selection to the landscape slots: it records the index and swaps
     * backgrounds and hook visibility. The count guard keeps the two-slot layout from touching
     * item3 and hook3.
     */
    private void setSelectPayItem(int count, View target) {
        if (target == mPayChannelItem1) {
            mPayChannelSelectNum = 0;
            mPayChannelItem1.setBackgroundResource(mPayChannelItemSelectBGId);
            mPayChannelItem2.setBackgroundResource(mPayChannelItemBGId);
            mPayChannelHook1.setVisibility(View.VISIBLE);
            mPayChannelHook2.setVisibility(View.GONE);
            // With two slots, nothing beyond slot 2 needs resetting.
            if (count <= 2) {
                return;
            } else {
                mPayChannelItem3.setBackgroundResource(mPayChannelItemBGId);
                mPayChannelHook3.setVisibility(View.GONE);
            }
        } else if (target == mPayChannelItem2) {
            mPayChannelSelectNum = 1;
            mPayChannelItem1.setBackgroundResource(mPayChannelItemBGId);
            mPayChannelItem2.setBackgroundResource(mPayChannelItemSelectBGId);
            mPayChannelHook1.setVisibility(View.GONE);
            mPayChannelHook2.setVisibility(View.VISIBLE);
            if (count <= 2) {
                return;
            } else {
                mPayChannelItem3.setBackgroundResource(mPayChannelItemBGId);
                mPayChannelHook3.setVisibility(View.GONE);
            }
        } else if (target == mPayChannelItem3) {
            // A target equal to item3 is ignored unless three slots are in use. For example, with
            // count 4, tapping slot 3 sets the index to 2, and the pay tap then uses
            // mPayEntities.get(2).
            if (count <= 2) {
                return;
            } else {
                mPayChannelSelectNum = 2;
                mPayChannelItem1.setBackgroundResource(mPayChannelItemBGId);
                mPayChannelItem2.setBackgroundResource(mPayChannelItemBGId);
                mPayChannelItem3.setBackgroundResource(mPayChannelItemSelectBGId);
                mPayChannelHook1.setVisibility(View.GONE);
                mPayChannelHook2.setVisibility(View.GONE);
                mPayChannelHook3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Safe to call repeatedly; afterwards mPayDialog is null, so show needs another initDialoger
     * call first.
     */
    public void dismiss() {
        if (null != mPayDialog) {
            mPayDialog.dismiss();
        }
        mPayDialog = null;
    }

    /**
     * Guards against showing the same dialog twice; it dereferences mPayDialog, which initDialoger
     * must have created.
     */
    public void show() {
        if (!mPayDialog.isShowing()) {
            mPayDialog.show();
        }
    }

    /**
     * Dispatches by view type first and then by id. Any FrameLayout that reaches this listener is
     * treated as a channel slot and any RadioButton as a list choice, before the id checks run.
     */
    @Override
    public void onClick(View v) {

        // Landscape slot tap, using the full entity count so that setSelectPayItem knows whether a
        // third slot exists.
        if (v instanceof FrameLayout) {
            setSelectPayItem(mPayEntities.size(), v);
            return;
        }
        // A RadioButton passed here becomes the only checked one among the radios currently bound
        // to entities.
        if (v instanceof RadioButton) {
            for (int i = 0; i < mPayEntities.size(); i++) {
                RadioButton rb = mPayEntities.get(i).getRadioButton();
                if (null != rb) {
                    rb.setChecked(false);
                }
            }
            RadioButton rb = (RadioButton) v;
            rb.setChecked(true);
            return;
        }

        // Pay button. It first resolves the selection into mPayType and sNowPayName, and then
        // starts the payment.
        if (v.getId() == resPayId) {
            int screenOrientation = mActivity.getResources().getConfiguration().orientation;

            // Orientation is read again at tap time, so the landscape branch relies on the slot
            // index set by setSelectPayItem.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                PayEntity payEntity = mPayEntities.get(mPayChannelSelectNum);
                mPayType = payEntity.getPay();
                sNowPayName = payEntity.getName();
                uploadPayEvent(sNowPayName);
            } else {
                // Portrait picks the first entity whose RadioButton is checked. If no row has been
                // bound yet, mPayType and sNowPayName keep their previous values, which start as
                // null and "".
                for (PayEntity payEntity : mPayEntities) {
                    RadioButton rb = payEntity.getRadioButton();
                    if (null != rb) {
                        if (rb.isChecked()) {
                            mPayType = payEntity.getPay();
                            sNowPayName = payEntity.getName();
                            uploadPayEvent(sNowPayName);
                            break;
                        }
                    }
                }
            }
            // Recorded after the per-channel open event and before the order id handling.
            PayEvent.uploadForParam("pay_click_pay");

            // WeChat pins an order id. The first WeChat tap stores the current order id, and later
            // WeChat taps write the stored id back into mPayParam. For example, after pinning A, a
            // parameter that now carries B is reset to A. Picking any other channel unpins.
            if (sNowPayName.contains("微信")) {
                //为空时记录当前参数的订单号
                if (TextUtils.isEmpty(mCurrentWeiXinOrderId)) {
                    mCurrentWeiXinOrderId = mPayParam.getOrderID();
                } else {
                    //赋值当前微信的订单
                    mPayParam.setOrderID(mCurrentWeiXinOrderId);
                }
            } else {
                //不是微信，就清空订单
                mCurrentWeiXinOrderId = "";
            }
            AKLogUtil.d("payType", mPayType);
            startPay(mPayType);

        } else if (v.getId() == resBackId) {
            //回退到上一步
            onBackPressed();
        } else if (v.getId() == resServiceId) {
            // Customer service: it uploads its events and then opens the service page in a
            // separate activity.
            DkmUpdataEventCls.trackEvent("pay_kf_online_click", null);
            Map<String, Object> ext2Map = new HashMap<>();
            ext2Map.put("ext2", mPayType);
            PayEvent.upload("pay_service", ext2Map);
            try {
                String user_id = "";
                String sdkToken = "";
                // Uses the logged-in user's id and token when the proxy returns one, and otherwise
                // falls back to the static config values.
                DkmUserInfo loginUserInfo = DkmPluginProxy.getLoginUserInfo();
                if (loginUserInfo != null) {
                    user_id = loginUserInfo.getUserId();
                    sdkToken = loginUserInfo.getSdkToken();
                } else {
                    user_id = AkSDKConfig.sUid;
                    sdkToken = AkSDKConfig.sToken;
                }
                String url = dkmHttp.SdkOpenUrl(user_id, sdkToken, "kefuonline");
                // The activity class is looked up by name at runtime. Any failure, from the lookup
                // through starting the activity, is caught and shown as a toast instead of
                // propagating.
                Class activityClass = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
                //正常启动Activity
                Intent intent = new Intent(mActivity, activityClass);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "打开客服中心失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes this dialog and hands the same parameters, channels and entities to PayBackDialog,
     * then uploads the back events with the current pay type.
     */
    public void onBackPressed() {
        dismiss();
        PayBackDialog payBackDialog = new PayBackDialog(mActivity, mPayParam, mPayChannels, mPayEntities);
        payBackDialog.show();

        PayEvent.upload("pay_back_choose");
        Map<String, Object> ext2Map = new HashMap<>();
        ext2Map.put("ext2", mPayType);
        PayEvent.upload("pay_back", ext2Map);
    }

    /**
     * Uses the pay parameters stored by initDialoger or setPayParam.
     */
    public void startPay(String payType) {
        this.startPay(payType, mPayParam);
    }

    /**
     * Builds the pay URL with is_native=1 and routes it. Work is posted to the main looper so that
     * the dialogs it opens are created on the UI thread, whichever thread calls this.
     */
    public void startPay(final String payType, final AkPayParam payParam) {
        AKLogUtil.d("NativePayDialogController: -> startPay " + payParam.getOrderID());

        //在主线程发起支付
        Handler handler = new Handler(Looper.getMainLooper());
        // sNowPayName is read when the runnable runs, not when startPay is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PayEvent.uploadForParam("pay_make_order_success");
                // Both plugin flags are cleared here; checkState later sets sPayNow to 1 when the
                // order is checked.
                ImplPublicPayPlugin.sPayNow = 0;
                ImplPublicPayPlugin.sTipsPayNow = 0;

                TreeMap<String, String> treeMap = new TreeMap<>();
                treeMap.put("is_native", "1");
                String url = dkmHttp.SdkPay(treeMap, payParam, payType);
                AKLogUtil.d("NativePayDialogController: -> startPay " + url);
                // Names containing 游娱 go to YouYuPay after the order is registered with
                // checkOrderId. The order registered is the field mPayParam's, which is the same
                // object as payParam when called through the one-argument overload.
                if (sNowPayName.contains("游娱")) {
                    //记录当前订单
                    checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
                    new YouYuPay(url);
                } else {
                    //网页支付
                    wapPaymentActivity dialog = new wapPaymentActivity(mActivity);
                    // Every other channel opens the URL in the web payment dialog, which also
                    // receives the pay parameters.
                    dialog.setAkPayParam(payParam);
                    dialog.setWebUrl(url);
                    dialog.show();
                }
            }
        });
    }


    /**
     * 当调用其他支付App离开游戏SDK时间
     */
    public void checkStateForOther() {
        //如果不是调用的微信支付
        if (!sNowPayName.contains("微信")) {
            // The WeChat counterpart below uses the opposite test, so for any sNowPayName exactly
            // one of the two entry points calls checkState.
            AKLogUtil.d("checkStateForOther: " + sNowPayName);
            checkState();
        }
    }

    /**
     * 当调用微信支付返回游戏SDK时间
     */
    public void checkStateForWeiXin() {
        // Runs only when the last chosen channel name contains 微信.
        if (sNowPayName.contains("微信")) {
            AKLogUtil.d("checkStateForWeiXin");
            checkState();
        }
    }

    /**
     * 校验订单状态
     */
    private void checkState() {
        // Marks that a payment is being checked (sPayNow 1, tips 0), asks checkOrderId for the
        // order state and closes this dialog.
        ImplPublicPayPlugin.sTipsPayNow = 0;
        ImplPublicPayPlugin.sPayNow = 1;
        checkOrderId.checkState();
        dismiss();
    }

    /**
     * Replaces this dialog with the failure-tips dialog. It passes the shortened channel name and
     * the current pay type, then uploads a reminder event.
     */
    public void showTipsDialog() {
        dismiss();
        PayTipsDialogController tipsPayDialog = PayTipsDialogController.getInstance();
        String payName = getPayName(sNowPayName);

        tipsPayDialog.init(mActivity, mPayParam, mPayType, payName);
        tipsPayDialog.show();

        Map<String, Object> tipsMap = new HashMap<>();
        tipsMap.put("ext2", mPayType);
        PayEvent.upload("pay_fail_reminder", tipsMap);
    }

    /**
     * Shortens a channel name to its family by first match in the order 微信, 支付宝, 银联, 游娱. For
     * example, "微信支付" gives "微信" and "游娱钱包" gives "游娱玩".
     */
    private String getPayName(String payName) {
        String copy = payName;
        if (payName.contains("微信")) {
            copy = "微信";
        } else if (payName.contains("支付宝")) {
            copy = "支付宝";
        } else if (payName.contains("银联")) {
            copy = "银联";
        } else if (payName.contains("游娱")) {
            copy = "游娱玩";
        } else {
            // An empty name becomes "充值"; any other unmatched name is returned unchanged.
            if (TextUtils.isEmpty(payName)) {
                copy = "充值";
            }
        }
        return copy;
    }


    /**
     * Exposes the pinned WeChat order id so that outside code can read it or reset it to empty.
     */
    public String getCurrentWeiXinOrderId() {
        return mCurrentWeiXinOrderId;
    }

    public void setCurrentWeiXinOrderId(String currentWeiXinOrderId) {
        this.mCurrentWeiXinOrderId = currentWeiXinOrderId;
    }

    /**
     * Portrait list adapter. Besides drawing rows, it keeps each visible entity bound to the
     * RadioButton that currently shows it.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Position whose radio is checked on its first bind. After that bind it becomes -10000,
         * which no position can match, so the default check happens only once per adapter.
         */
        private int defItem = 0;

        public int getCount() {
            return mPayEntities.size();
        }

        public Object getItem(int position) {
            return mPayEntities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through ViewHolder, refreshes the icon and name, moves the
         * RadioButton binding to this entity and applies the one-time default check.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = null;
            RadioButton rb = null;
            TextView tv_name = null;
            ImageView iv_channel = null;
            // Fresh rows are inflated and their three child views cached in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                inflate = View.inflate(mActivity, ResourcesUtil.getLayoutId(mActivity, "layout_dkm_recharge_center_channel"), null);
                rb = (RadioButton) inflate.findViewById(ResourcesUtil.getViewID(mActivity, "rb_recharge_center_channel"));
                tv_name = (TextView) inflate.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payname"));
                iv_channel = (ImageView) inflate.findViewById(ResourcesUtil.getViewID(mActivity, "iv_recharge_center_channel"));

                ViewHolder viewHolder = new ViewHolder(inflate);
                viewHolder.setImageView(iv_channel);
                viewHolder.setTextView(tv_name);
                viewHolder.setRadioButton(rb);
                inflate.setTag(viewHolder);
            } else {
                inflate = convertView;
                ViewHolder viewHolder = (ViewHolder) inflate.getTag();
                rb = viewHolder.getRadioButton();
                iv_channel = viewHolder.getImageView();
                tv_name = viewHolder.getTextView();
            }
            // Position indexes mPayEntities directly, because getCount reports that list's size.
            PayEntity payEntity = mPayEntities.get(position);

            getBitmap(payEntity.getIco_url(), iv_channel);
            tv_name.setText(payEntity.getName());

            // Rebinds the entity to whichever recycled RadioButton now shows it; the entity that
            // showed it before lets it go, so only one entity holds a button.
            for (PayEntity other : mPayEntities) {
                if (other.getRadioButton() == rb) {
                    other.setRadioButton(null);
                }
            }
            payEntity.setRadioButton(rb);
            // Only the first bind of position 0 checks its radio. Later binds leave the checked
            // state to the click handlers.
            if (defItem == position) {
                rb.setChecked(true);
                defItem = -10000;
            }

            return inflate;
        }
    }

    /**
     * Loads an icon in two stages. A cache hit is decoded and posted at once; a miss starts a
     * thread that downloads the image, posts it and writes it to the cache.
     */
    private void getBitmap(final String imageurl, final ImageView iv_channel) {
        // Returns true only when a cache file with the encoded URL as its name exists.
        boolean checkImageFile = checkImageFile(imageurl, iv_channel);
        if (checkImageFile) {
            AKLogUtil.d("NativePayDialogController: 指定的图片已存在");
        } else {
            // Network work runs on its own thread, and the result reaches the view only through
            // mMainHandler.
            new Thread() {
                public void run() {
                    try {
                        URL url = new URL(imageurl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        // Only HTTP 200 is handled. Other codes, and any exception including the
                        // 5-second connect or read timeouts, leave the view as it was and cache
                        // nothing.
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            conn.disconnect();
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_IMAGE;

                            ImageEntity entity = new ImageEntity();
                            entity.setBitmap(bitmap);
                            entity.setImageView(iv_channel);

                            // The message is posted even when decoding yields null, so undecodable
                            // content clears the view's image.
                            msg.obj = entity;
                            mMainHandler.sendMessage(msg);
                            if (bitmap == null) {
                                return; // not an image: nothing to cache
                            }
                            //图片写入本地
                            File cacheDir = new File(mActivity.getCacheDir(), "picCacheDir");
                            if (!cacheDir.exists()) {
                                cacheDir.mkdirs();
                            }
                            // The cache file name is the URL-safe, unwrapped Base64 of the URL.
                            // For example, "a" becomes "YQ==", which contains no slash or newline
                            // and so is a valid file name.
                            File picCacheFile = new File(cacheDir, Base64.encodeToString(imageurl.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
                            picCacheFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(picCacheFile.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Scans the cache directory for a file named after the encoded URL. On a match it decodes the
     * file on the calling thread and posts the bitmap to the target view.
     */
    private boolean checkImageFile(String imageUrl, ImageView iv_channel) {
        File cacheDir = new File(mActivity.getCacheDir(), "picCacheDir");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Must encode exactly as the writer in getBitmap does, or a cached file is never found.
        String encodeToString = Base64.encodeToString(imageUrl.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        File[] files = cacheDir.listFiles();
        if (null != files) {
            for (File file : files) {
                if (encodeToString.equals(file.getName())) {
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_IMAGE;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    ImageEntity entity = new ImageEntity();
                    entity.setBitmap(bitmap);
                    entity.setImageView(iv_channel);

                    msg.obj = entity;
                    mMainHandler.sendMessage(msg);
                    // Returns true even if the file fails to decode, so a download is not retried
                    // in that case.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caches a list row's icon, name and radio views on the row's tag for reuse by getView.
     */
    private static class ViewHolder {
        private View rootView;
        private ImageView imageView;
        private TextView textView;
        private RadioButton radioButton;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }

        public View getRootView() {
            return rootView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setRadioButton(RadioButton radioButton) {
            this.radioButton = radioButton;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

    /**
     * Uploads channel-open events chosen by the first substring match: WeChat and UnionPay each
     * send two events, Alipay one, and any other name sends the generic event.
     */
    public void uploadPayEvent(String payName) {
        if (payName.contains("微信")) {
            PayEvent.uploadForParam("open_wechatpay_success");
            PayEvent.uploadForParam("pay_open_paynowwx_success");
        } else if (payName.contains("支付宝")) {
            PayEvent.uploadForParam("pay_open_alipay_success");
        } else if (payName.contains("银联")) {
            PayEvent.uploadForParam("pay_open_ucnionpay_success");
            PayEvent.uploadForParam("pay_open_ucpay_success");
        } else {
            PayEvent.uploadForParam("pay_open_other_success");
        }
    }

    /**
     * Returns the pay parameters that startPay(String) and the order id handling use.
     */
    public AkPayParam getPayParam() {
        return mPayParam;
    }

    /**
     * Replaces the parameters used by later pay taps without rebuilding the views, so the
     * displayed price and role stay as they were drawn.
     */
    public void setPayParam(AkPayParam payParam) {
        this.mPayParam = payParam;
    }

    /**
     * Pay code of the last resolved selection, or null before any pay tap.
     */
    public String getPayType() {
        return mPayType;
    }
}
