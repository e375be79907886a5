/*
 * Plays a bundled intro video full-screen before handing off to the app's next activity, or skips
 * the video based on a stored preference and platform config. onCreate inflates the layout and
 * calls initView, which picks one of three outcomes: onNoPlay when the stored "is_change_vedio"
 * value is empty and first play is configured off, a direct hand-off when the value is "1", and
 * otherwise palyVideo. palyVideo chooses a landscape or portrait asset from the "orientation"
 * setting and prepares a MediaPlayer; playback then ends through completion, a player error or a
 * setup exception. Each of these reads the DKM_WELCOME_UID meta-data for the next intent action,
 * falls back to the package name, tracks an event and finishes. The mediaPlayer field is shared
 * with the surface callback, which attaches the display once the surface exists, and with
 * onDestroy, which releases it.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.io.IOException;

public class DkmVideoSplashActivity extends DkmBaseActivity {

    private static final String TAG = "DkmVideoSplashActivity";
    private static final String DKM_WELCOME_UID = "DKM_WELCOME_UID";
    private MediaPlayer mediaPlayer;//播放视频
    private SurfaceView surfaceView;//承载视频
    private SurfaceHolder surfaceHolder;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so every ResourcesUtil lookup below receives a non-null
        // context.
        mContext = this;
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate in");
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_vidio_page"));
        initView();
        setListener();
        Log.d(TAG, "onCreate out");
    }

    protected void initView() {
        Log.d(TAG, "initView in");
        surfaceView = (SurfaceView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_vidoo_view"));
        boolean set = false;
        String is_change_vedio = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE
                , "data", "is_change_vedio", "");
        // 首次且未配置首播时不播放视频
        if (StringUtil.isEmpty(is_change_vedio)
                && "false".equals(PlatformConfig.getInstance().getData("AK_VIDIO_FIRST_PLAY", "false"))) {
            onNoPlay();
        } else {
            // Any value other than "1" plays the video: "0" plays, and so does "" when first play
            // is not configured "false"; only "1" skips to the hand-off branch.
            set = !("1".equals(is_change_vedio));
            Log.d(TAG, "is_change_vedio boolean = " + set);
            if (set) {
                palyVideo();

                Log.d(TAG, "dkmVideoView.playVideo");
                DkmUpdataEventCls.trackEvent("video_splash_start", null);
            } else {
                // This hand-off uses the package name as the action directly, without the
                // meta-data lookup, and tracks no event.
                Intent mIntent = new Intent();
                mIntent.setAction(AppInfo.getAppPackage());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                finish();
                Log.d(TAG, "is_change_vedio is shut down");
            }
            Log.d(TAG, "initView out");
        }
    }


    @SuppressWarnings("deprecation")
    private void palyVideo() {
        AssetManager am = getAssets();// 调用资源和其他组件
        AssetFileDescriptor afd = null;
        surfaceHolder = surfaceView.getHolder();// 得到holder的实例
        // The callback is registered now, but surfaceCreated fires later once the view is laid
        // out, by which time mediaPlayer has been assigned below.
        surfaceHolder.addCallback(new SHCallBack());// 注册一个回调函数

        mediaPlayer = new MediaPlayer();
        try {

            // "0", which is also the default when the key is unset, selects the landscape asset;
            // any other value selects portrait.
            if ("0".equals(PlatformConfig.getInstance().getData("orientation", "0"))) {//横屏
                afd = am.openFd("dkm_logo_vidio_land.mp4");
            } else {///竖屏
                afd = am.openFd("dkm_logo_vidio_port.mp4");
            }

            // The descriptor from openFd can cover a larger file than the asset, so the start
            // offset and length narrow playback to this asset's bytes.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Preparation runs synchronously here; if it throws, control jumps to the catch below
            // and the hand-off happens through onPlayError.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onPlayError();
                    // Returning true tells MediaPlayer the error is handled, so the completion
                    // listener does not also start an activity and finish.
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    String action = "";
                    try {
                        // ApplicationInfo.metaData is null when the app declares no meta-data; the
                        // resulting exception is caught and action stays empty, which triggers the
                        // package-name fallback.
                        action = x.app().getPackageManager().getApplicationInfo(
                                AppInfo.getAppPackage(), PackageManager.GET_META_DATA).metaData.getString(
                                DKM_WELCOME_UID);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent mIntent = new Intent();
                    if(StringUtil.isEmpty(action)){
                        action = AppInfo.getAppPackage();
                    }
                    Log.d(TAG,"action = "+action);
                    mIntent.setAction(action);
                    DkmUpdataEventCls.trackEvent("video_splash_end", null);
                    startActivity(mIntent);//启动结束后要跳转的Activity
                    DkmVideoSplashActivity.this.finish();//结束自己
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or preparing the asset still navigates onward and
            // finishes, so the splash screen cannot remain open with nothing playing.
            onPlayError();
        } finally {
            // afd is still null when openFd itself threw; otherwise it is closed on both the
            // success path and the failure path.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves the next activity the same way the completion listener does, but records
     * "video_splash_error" instead of "video_splash_end".
     */
    private void onPlayError() {
        String action = "";
        try {
            action = x.app().getPackageManager().getApplicationInfo(
                    AppInfo.getAppPackage(), PackageManager.GET_META_DATA).metaData.getString(
                    DKM_WELCOME_UID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent();
        if(StringUtil.isEmpty(action)){
            action = AppInfo.getAppPackage();
        }
        Log.d(TAG,"action = "+action);
        mIntent.setAction(action);
        DkmUpdataEventCls.trackEvent("video_splash_error", null);
        startActivity(mIntent);//启动结束后要跳转的Activity
        DkmVideoSplashActivity.this.finish();//结束自己
    }
    /**
     * Used when the video is skipped on first launch; the resolution is the same as for completion
     * and error, and it records "video_splash_firsttime_noplay".
     */
    private void onNoPlay() {
        String action = "";
        try {
            action = x.app().getPackageManager().getApplicationInfo(
                    AppInfo.getAppPackage(), PackageManager.GET_META_DATA).metaData.getString(
                    DKM_WELCOME_UID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent();
        if(StringUtil.isEmpty(action)){
            action = AppInfo.getAppPackage();
        }
        Log.d(TAG,"action = "+action);
        mIntent.setAction(action);
        DkmUpdataEventCls.trackEvent("video_splash_firsttime_noplay", null);
        startActivity(mIntent);//启动结束后要跳转的Activity
        DkmVideoSplashActivity.this.finish();//结束自己
    }

    public void setListener() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class SHCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "surfaceCreated");
            // Frames need a surface to render into, so the player is bound to the holder only
            // after the surface has been created.
            mediaPlayer.setDisplay(holder);//视频显示

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The no-play and direct hand-off paths never create a player, so mediaPlayer may still be
        // null when the activity is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
