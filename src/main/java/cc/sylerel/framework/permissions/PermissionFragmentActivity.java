/*
 * Runs a runtime permission request inside a translucent activity and reports the outcome to the
 * caller's PermissionCallback. request() parks the callback in a static map under a fresh id and
 * starts this activity carrying that id and the permission list. onCreate claims the callback and
 * reports granted at once if nothing is missing; otherwise it shows the DkmPermissionAsk dialog.
 * requestMyPermission, once invoked, asks through DcPermissionCheck with
 * BASIC_PERMISSION_REQUEST_CODE, and the result returns through onRequestPermissionsResult to the
 * annotated handlers. The statics myActivity and permissons point at the latest instance and list.
 */
package cc.sylerel.framework.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cc.sylerel.framework.util.AKLogUtil;

import com.obbenex.sdk.activity.DkmPermissionAsk;
import com.obbenex.sdk.util.PermissionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionFragmentActivity extends FragmentActivity{

    // Each request carries its own callback (several plugins ask at once): kept here until its Activity takes it.
    private static final Map<Integer, PermissionCallback> sCallbacks = new HashMap<Integer, PermissionCallback>();
    /**
     * Ids are pre-incremented, so the first is 1; an intent without the id extra reads the default
     * 0 and finds no callback.
     */
    private static int sRequests;
    private PermissionCallback mPermissionCallback;
    /**
     * Shared by all instances: each onCreate that has the permissions extra overwrites it, and
     * requestMyPermission reads whatever was stored last.
     */
    static String[] permissons = null;


    //请求码，自己定义的
    public final static int BASIC_PERMISSION_REQUEST_CODE = 110;

    public final static String KEY_PERMISSIONS = "cc/sylerel/framework/permissions";
    private final static String KEY_CALLBACK = "cc/sylerel/framework/permissions/callback";


    public static void request(Activity dkmActivity, String[] permissions,PermissionCallback callback) {
        // The id travels in the intent, so the new activity claims exactly this callback even when
        // several requests overlap.
        sCallbacks.put(++sRequests, callback);
        Intent intent = new Intent(dkmActivity, PermissionFragmentActivity.class);
        intent.putExtra(KEY_CALLBACK, sRequests);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dkmActivity.startActivity(intent);
    }

    static PermissionFragmentActivity myActivity;
    public static void requestMyPermission(){
        AKLogUtil.d("授权弹窗00000000-需要授权的列表："+permissons);
        // Needs myActivity to have been set by onCreate. A null or empty list counts as granted:
        // the callback fires and the activity finishes without any system prompt.
        if(permissons != null && permissons.length>0){
            DcPermissionCheck
                    .with(myActivity)
                    .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(permissons)
                    .request();
        }else{
            myActivity.mPermissionCallback.permissionGranted();
            myActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        DmPermissionsUtil.setActivity(this);

        myActivity = this;
        // remove rather than get, so each callback is handed to one activity and the map does not
        // keep it.
        mPermissionCallback = sCallbacks.remove(getIntent().getIntExtra(KEY_CALLBACK, 0));

        if (getIntent().hasExtra(KEY_PERMISSIONS)) {
            permissons = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            List<String> noPermissions = PermissionUtils.checkMorePermissions(myActivity,permissons);
            // Only a non-empty result from checkMorePermissions leads to the dialog; an empty one
            // reports granted and finishes immediately.
            if (noPermissions.size() > 0) {
                //交给SDK  - 弹窗授权弹窗（每次请求在本Activity上新建，旧的随旧Activity结束）
                DkmPermissionAsk.DestoryInstance();
                DkmPermissionAsk.getInstance(myActivity).show();
            }else{
                //权限都已授予，直接回调
                mPermissionCallback.permissionGranted();
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static references are cleared only while they still point here, so an older instance
        // finishing late does not wipe a newer one's registration.
        if (myActivity == this) {
            myActivity = null;
        }
        if (DmPermissionsUtil.getActivity() == this) {
            DmPermissionsUtil.setActivity(null);
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The three handlers below are annotated with BASIC_PERMISSION_REQUEST_CODE, the same code
        // requestMyPermission passes to addRequestCode.
        DcPermissionCheck.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 框架要求的格式
     */
    @OnDcPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionAgain() {
        AKLogUtil.d("用户拒绝了权限并且勾选了不在提醒的");
        // Each outcome handler calls exactly one callback method and then finishes the activity.
        mPermissionCallback.permissionNeverAskAgain();
        finish();
    }

    @OnDcPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        AKLogUtil.d("授权失败的处理");
        mPermissionCallback.permissionDenied();
        finish();
    }

    @OnDcPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        AKLogUtil.d("授权成功之后的处理");
        mPermissionCallback.permissionGranted();
        finish();
    }
}
