/*
 * Fetches payment parameters from a URL and passes them to an external payment SDK. The
 * constructor starts a SimpleAsyncTask, whose start callback shows a progress dialog before a
 * background thread sends a GET request. The thread reports back through onFinish with the parsed
 * JSON, or with an empty object on a non-200 status or any exception. onFinish moves to the main
 * looper, closes the dialog and reads "appno" and "param" from "data". It then either starts the
 * SDK payment or takes a shared failure path, which dismisses the pay dialog, sets
 * ImplPublicPayPlugin.sTipsPayNow to 1 and calls checkOrderId.checkState.
 */
package cc.sylerel.framework.payplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.joyspay.pay.Ext;
import com.joyspay.pay.JoyPay;
import com.joyspay.pay.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class YouYuPay {
    public YouYuPay(String url) {
        // Captured once at construction and reused for the progress dialog and the later pay call,
        // so both use the same activity even if the SDK's current one changes meanwhile.
        final Activity activity = AkSDK.getInstance().getActivity();
        new SimpleAsyncTask(url, new SimpleAsyncTask.OnFinishListener() {

            @Override
            public void onFinish(final JSONObject jsonObj) {
                // onFinish is called on the request thread, so the dialog and SDK calls are posted
                // to the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppProgressDialog.closeSecDialog();
                        AKLogUtil.e("YouYuPay",jsonObj.toString());
                        String appNo = "";
                        String payParam = "";
                        try{
                            // getJSONObject throws when "data" is absent, as in the empty object
                            // sent after a failed request. The catch leaves both strings empty so
                            // the check below takes the failure path.
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            if(dataObj.has("appno")){
                                appNo = dataObj.getString("appno");
                            }
                            if(dataObj.has("param")){
                                payParam = dataObj.getString("param");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Example: {"data":{"appno":"a"}} leaves payParam empty, so the pay dialog
                        // is dismissed and the order state is checked instead of paying.
                        if(TextUtils.isEmpty(appNo) || TextUtils.isEmpty(payParam)){
                            NativePayDialogController.getInstance().dismiss();
                            ImplPublicPayPlugin.sTipsPayNow = 1;
                            checkOrderId.checkState();
                            return;
                        }
                        try {
                            // These lookups throw when the SDK classes cannot be loaded, landing
                            // in the catch below with the same failure handling as missing data.
                            Class.forName("com.joyspay.pay.Ext");
                            Class.forName("com.joyspay.pay.JoyPay");
                            Ext.getInstance(x.app()).init(appNo);
                            // The result code and message are only logged. checkStateForOther runs
                            // for every result, success or not.
                            JoyPay.pay(activity, appNo, payParam, new ResultListener() {
                                @Override
                                public void result(int code, String msg) {
                                    AKLogUtil.d("YouYuPay -> " + code + "   " + msg);
                                    NativePayDialogController.getInstance().checkStateForOther();
                                }
                            });
                        } catch (Exception e) {
                            // 调用异常（未集成sdk）
                            e.printStackTrace();
                            NativePayDialogController.getInstance().dismiss();
                            ImplPublicPayPlugin.sTipsPayNow = 1;
                            checkOrderId.checkState();
                        }
                    }
                });

            }

            @Override
            public void start() {
                // Called from inside SimpleAsyncTask's constructor before its thread starts, so
                // this runs on the constructing thread.
                AppProgressDialog.showSecDialog(activity);
            }
        });
    }

    /**
     * Performs one GET request on a new raw thread; constructing it starts the work, and there is
     * no way to cancel it.
     */
    private static class SimpleAsyncTask {
        public interface OnFinishListener {
            void start();

            void onFinish(JSONObject jsonObj);
        }

        private OnFinishListener mListener;

        public SimpleAsyncTask(final String url, OnFinishListener listener) {
            mListener = listener;
            // Invoked before the request thread exists, so the listener must be non-null here.
            mListener.start();
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // get请求
                    try {
                        // 实例化URL对象
                        URL u = new URL(url);
                        // 打开特定URL对应的链接,获得HttpURLConnection对象
                        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                        // 设置请求方式
                        connection.setRequestMethod("GET");
                        // 连接超时时间
                        connection.setConnectTimeout(5000);
                        // 读取超时时间，这里的读取时连接字节流读取数据的时间
                        connection.setReadTimeout(5000);
                        // 获得特定URL的响应码
                        int code = connection.getResponseCode();
                        // 200表示请求成功
                        if (code == HttpURLConnection.HTTP_OK) {
                            // 获得输入流，读取服务器返回的数据
                            StringWriter writer = new StringWriter();
                            // The body is collected as raw bytes and decoded as UTF-8 only once at
                            // the end, so a multibyte character split across two reads is not
                            // corrupted.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            InputStream is = connection.getInputStream();
                            // 解析读取到的输入流
                            byte[] data = new byte[1024 * 1024];
                            int len = 0;
                            // read returns -1 at end of stream; each pass appends only the len
                            // bytes actually read into the 1 MiB buffer.
                            while ((len = is.read(data)) != -1) {
                                baos.write(data, 0, len);
                                baos.flush();
                            }
                            writer.write(baos.toString("utf-8"));
                            writer.flush();
                            // 释放资源
                            baos.close();
                            is.close();

                            if (mListener != null) {
                                // A body that is not valid JSON throws here; the catch below then
                                // reports an empty object instead.
                                JSONObject jsonObj = new JSONObject(writer.toString());
                                mListener.onFinish(jsonObj);
                            }
                        } else if (mListener != null) {
                            // Any other status reports an empty object, as a failure does below.
                            mListener.onFinish(new JSONObject());
                        }
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Bad URLs, timeouts after 5000 ms, I/O errors and JSON errors all end
                        // here, and the listener gets an empty object, which onFinish treats as
                        // missing data.
                        if (mListener != null) {
                            JSONObject jsonObj = new JSONObject();
                            mListener.onFinish(jsonObj);
                        }
                    }
                }
            }.start();
        }
    }
}
