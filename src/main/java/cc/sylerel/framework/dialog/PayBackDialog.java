package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.recharge.AkBSBaseActivity;
import cc.sylerel.framework.util.ResourcesUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * Asked when the player leaves the pay centre: go on paying (the centre opens again with the same
 * order and channels) or leave.
 */
public class PayBackDialog extends AkBSBaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private AkPayParam mPayParam;
    private JSONArray mPayChannels;
    private int resContinueId;
    private int resLeaveId;

    /** The centre's entities are not needed: it builds them again from the channels. */
    public PayBackDialog(Activity activity, AkPayParam payParam, JSONArray payChannels, List<PayEntity> payEntities) {
        super(activity);
        mActivity = activity;
        mPayParam = payParam;
        mPayChannels = payChannels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are looked up by name, so these names must match the resources shipped
        // with the SDK.
        setContentView(ResourcesUtil.getLayoutId(mActivity, "dkm_layout_recharge_back"));
        resContinueId = ResourcesUtil.getViewID(mActivity, "tv_recharge_back_continue");
        findViewById(resContinueId).setOnClickListener(this);
        resLeaveId = ResourcesUtil.getViewID(mActivity, "tv_recharge_back_leave");
        findViewById(resLeaveId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for either button: leaving needs nothing more, and continuing opens the
        // centre with this dialog already gone.
        dismiss();
        if (v.getId() == resContinueId) {
            // The controller is shared, so it is filled again with this order and these channels
            // before it shows, not left with what it last held.
            NativePayDialogController controller = NativePayDialogController.getInstance();
            controller.initDialoger(mActivity, mPayParam, mPayChannels);
            controller.show();
        }
    }
}
