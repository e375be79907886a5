/*
 * Manages one shared reminder dialog for a pending payment, offering another payment method,
 * "payment finished", a description link that retries payment, and a close icon. init must run
 * before show or any click: it stores the order parameters and pay type, inflates the layout,
 * records the clickable view IDs and creates the PayTipsDialog. Each click reports a PayEvent with
 * the pay type as "ext2", then adjusts static flags on ImplPublicPayPlugin and
 * NativePayDialogController, hands the order to checkOrderId, or starts a new payment.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.util.HashMap;
import java.util.Map;

public class PayTipsDialogController implements View.OnClickListener{

	/**
	 * Pay type of the last non-WeChat retry started from the description link; set to "" when the
	 * retry goes through the WeChat path.
	 */
	public static String sCurrPayType = "";
	
	private String mPayType;
	private String mPayName;
	private AkPayParam mPayParam;
	private PayTipsDialog mPayTipsDialog = null;
	
	/**
	 * Eagerly created single instance; state from one init stays until the next init overwrites
	 * it.
	 */
	private static final PayTipsDialogController sInstance = new PayTipsDialogController();
	
	public static PayTipsDialogController getInstance(){
			return sInstance;
	}
	
	private PayTipsDialogController(){}
	
	/**
	 * Nulls the reference after closing, so repeated calls do nothing and show needs init to run
	 * again first.
	 */
	public void dismiss() {
		if (mPayTipsDialog != null ) {
			mPayTipsDialog.dismiss();
		}
		mPayTipsDialog=null;
	}

	public String getPayName() {
		return mPayName;
	}
	
	/**
	 * payType must be non-null because it is compared with equals below.
	 */
	public void init(Activity currAct, AkPayParam payParam, String payType , String payName) {
		mPayParam = payParam;
		mPayType = payType; 
		mPayName = payName;
		
		View view = View.inflate(currAct, ResourcesUtil.getLayoutId(currAct,"dkm_layout_recharge_tips"), null);
		resOtherPayId = ResourcesUtil.getViewID(currAct, "tv_recharge_center_fail_otherpay");
		view.findViewById(resOtherPayId).setOnClickListener(this);
		resFinishPayId = ResourcesUtil.getViewID(currAct, "tv_recharge_center_fail_finishpay");
		view.findViewById(resFinishPayId).setOnClickListener(this);
		resdescPayId = ResourcesUtil.getViewID(currAct, "tv_recharge_center_desc");
		tv_descPay = (TextView) view.findViewById(resdescPayId);
		
		
		
		// For "alipaywapplus" the message and description are hidden but keep their space, and the
		// description gets no click listener, so the retry branch of onClick cannot fire for that
		// type.
		if (mPayType.equals("alipaywapplus")) {
			view.findViewById(ResourcesUtil.getViewID(currAct, "msg")).setVisibility(View.INVISIBLE);
			tv_descPay.setVisibility(View.INVISIBLE);
		}else{
			tv_descPay.setOnClickListener(this);
		}
		
		// setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
		// switched back on right after.
		tv_descPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_descPay.getPaint().setAntiAlias(true); //抗锯齿
		
		
		mPayTipsDialog = new PayTipsDialog(currAct);
		mPayTipsDialog.setContentView(view);
		closeIconId = ResourcesUtil.getViewID(currAct, "close_icon");
		view.findViewById(closeIconId).setOnClickListener(this);
	}

	private int resOtherPayId;
	private int resFinishPayId;
	private int resdescPayId;
	
	private TextView tv_descPay;

	private int closeIconId;
	
	/**
	 * 1:是否显示对话框
	 * 0:不显示对话框 
	 */
	private int isShowFlag = 1;
	
	public void setShowFlag(int isShowFlag){
		this.isShowFlag = isShowFlag;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Closes the dialog, sets sTipsNextPayNow and passes the order with its parameters to
		// checkOrderId before checkState runs.
		if (id == resOtherPayId) {//使用其他支付
			//埋点
			Map<String, Object> eventParams = new HashMap<String, Object>();
			eventParams.put("ext2", mPayType);
			PayEvent.upload("pay_reminder_other",eventParams);
			dismiss();
			ImplPublicPayPlugin.sTipsNextPayNow = 1;
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
			checkOrderId.checkState();
		} else if (id == resFinishPayId) {//完成支付
			//埋点
			Map<String, Object> eventParams = new HashMap<String, Object>();
			eventParams.put("ext2", mPayType);
			PayEvent.upload("pay_reminder_finish",eventParams);
			
            dismiss();
            // Same order hand-off as the other-payment branch but sets sTipsPayNow instead, and
            // also clears the stored WeChat order ID.
            ImplPublicPayPlugin.sTipsPayNow = 1;
            checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
	        checkOrderId.checkState();   
	        NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
	        
		} else if (id == resdescPayId) { //说明
			// Example: a name containing "微信" with no stored WeChat order ID calls startPay with
			// the controller's type only; with a stored ID, that ID replaces the order ID on the
			// controller's parameters before paying. Any other name re-pays this dialog's
			// parameters through AkSDK. The dialog stays open in all three cases.
			NativePayDialogController.sNowPayName = mPayName;
			 NativePayDialogController controller = NativePayDialogController
			        	.getInstance();
			 if(NativePayDialogController.sNowPayName.contains("微信")){
				 sCurrPayType = "";
				 String weixinOrderID = controller.getCurrentWeiXinOrderId();
				 if(TextUtils.isEmpty(weixinOrderID)){
					 controller.startPay(controller.getPayType());
				 } else {
					 //替换订单号
					 controller.getPayParam().setOrderID(weixinOrderID);
					 //调用支付
					 controller.startPay(controller.getPayType(), controller.getPayParam());
				 }
			 } else {
		    	sCurrPayType = mPayType;
		    	AkSDK.getInstance().pay(mPayParam);
			 }
		        
		} else if(id == closeIconId) {//关闭
			//埋点
			Map<String, Object> eventParams = new HashMap<String, Object>();
			eventParams.put("ext2", mPayType);
			// Closing resets the shared pay name and stored WeChat order ID without handing the
			// order to checkOrderId.
			PayEvent.upload("pay_reminder_close",eventParams);
			
			dismiss();
			NativePayDialogController.sNowPayName = "";
			NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
		}
	}

	public void show() {
		// With the flag off the dialog is skipped but the stored WeChat order ID is still cleared.
		if(isShowFlag == 1)
			mPayTipsDialog.show();
		else
			NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
	}
}
