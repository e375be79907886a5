/*
 * Holds the views of the update screen as one shared instance. init inflates the layout for an
 * Activity and looks up each child view by resource name through ResourcesUtil. It also adds a
 * spark background, sets margins for landscape and wires the buttons to the caller's callbacks.
 * init must run before any method that touches a view, since those fields stay null until then.
 * The caller then drives the screen with setCurrentState, which swaps the start button's icon and
 * tag, and by pushing progress, progress text, changelog text and effect switches.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.updateplugin.view.PictureProgressBar;
import cc.sylerel.framework.updateplugin.view.SparkView;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 更新界面操作的封装
 *
 */
public class UpdateUIOperate {
    /**
     * Argument values for refreshButtonState; setCurrentState maps download states onto them.
     */
    private static final int BUTTON_PAUSE = 0;
    private static final int BUTTON_START = 1;
    private static final UpdateUIOperate INSTANCE = new UpdateUIOperate();
    /**
     * Kept from init to resolve resource ids and decode button bitmaps later.
     */
    private Activity mActivity;
    /**
     * The inflated layout, exposed through getRootView; no method here attaches it to a window.
     */
    private View mRootView;
    private SparkView sparkView;
    private View mPrepareView;
    private View mDownloadView;
    private TextView mContentView;
    private TextView tv_content_download_update_tips;
    private TextView tv_content_activity_plugin_update;
    private TextView mProgressText;
    private ImageButton mIbStart;
    private PictureProgressBar mPictureProgressBar;
    private ImageButton mCloseView;
    private IButtonCallback mButtonCallback;
    private ICloseViewCallback mCloseViewCallback;
    private ImageView iv_update_plguin_loading;
    private TextView tv_download_task_count;
    /**
     * Last state recorded; starts at 4, which setCurrentState maps to the pause icon, and becomes
     * 0 when the prepare button is tapped.
     */
    private int mState = 4;

    private UpdateUIOperate() {
    }

    public static UpdateUIOperate getInstance() {
        return INSTANCE;
    }

    public ImageButton getCloseView() {
        return mCloseView;
    }

    public TextView getContentView() {
        return mContentView;
    }

    public int getCurrentState() {
        return mState;
    }

    public View getDownloadView() {
        return mDownloadView;
    }

    public ImageButton getIbStart() {
        return mIbStart;
    }

    public ImageView getIv_update_plguin_loading() {
        return iv_update_plguin_loading;
    }

    public View getPrepareView() {
        return mPrepareView;
    }

    public View getRootView() {
        return mRootView;
    }

    public TextView getTv_content_activity_plugin_update() {
        return tv_content_activity_plugin_update;
    }

    public TextView getTv_content_download_update_tips() {
        return tv_content_download_update_tips;
    }

    public TextView getTv_download_task_count() {
        return tv_download_task_count;
    }

    /**
     * 初始化界面
     *
     * @param activity 界面上下文
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        int layoutId = ResourcesUtil.getLayoutId(this.mActivity, "dkm_activity_update");
        mRootView = View.inflate(activity, layoutId, null);

        int flContainerActivityUpdateid = ResourcesUtil.getViewID(this.mActivity,
                "fl_container_activity_update");
        FrameLayout fl_parent = (FrameLayout) mRootView.findViewById(flContainerActivityUpdateid);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Orientation is read once here, so a later rotation does not change these margins unless
        // init runs again.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时设置左右边距
            params.leftMargin = ToolsUtils.dp2px(activity, 85);
            params.rightMargin = ToolsUtils.dp2px(activity, 85);
        }

        sparkView = new SparkView(activity); // 星光背景效果
        // The spark view fills the container within the landscape margins.
        fl_parent.addView(sparkView, params);


        int layout_page_update_prepareid = ResourcesUtil.getViewID(this.mActivity,
                "layout_page_update_prepare");
        mPrepareView = mRootView.findViewById(layout_page_update_prepareid);
        int layout_page_update_downloadid = ResourcesUtil.getViewID(this.mActivity,
                "layout_page_update_download");
        mDownloadView = mRootView.findViewById(layout_page_update_downloadid);
        int tv_content_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "tv_content_activity_update");
        mContentView = (TextView) mRootView.findViewById(tv_content_activity_updateid);
        // Lets a long changelog scroll inside the TextView.
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置滚动
        mContentView.setVisibility(View.VISIBLE);

        int tv_content_download_update_tipsid = ResourcesUtil.getViewID(this.mActivity,
                "tv_content_download_update_tips");
        tv_content_download_update_tips = (TextView) mRootView
                .findViewById(tv_content_download_update_tipsid);
        tv_content_download_update_tips.setVisibility(View.VISIBLE);

        int ib_start_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "ib_start_activity_update");
        mIbStart = (ImageButton) mRootView.findViewById(ib_start_activity_updateid);
        mIbStart.setVisibility(View.VISIBLE);

        int iv_update_plguin_loadingid = ResourcesUtil.getViewID(this.mActivity,
                "iv_update_plguin_loading");
        iv_update_plguin_loading = (ImageView) mRootView
                .findViewById(iv_update_plguin_loadingid);
        // The loading image, plugin tip and task count start hidden, while the content, tips and
        // start button are forced visible.
        iv_update_plguin_loading.setVisibility(View.GONE);

        int tv_content_download_plugin_tipsid = ResourcesUtil.getViewID(this.mActivity,
                "tv_content_download_plugin_tips");
        tv_content_activity_plugin_update = (TextView) mRootView
                .findViewById(tv_content_download_plugin_tipsid);
        tv_content_activity_plugin_update.setVisibility(View.GONE);

        int tv_download_task_countid = ResourcesUtil.getViewID(this.mActivity,
                "tv_download_task_count");
        tv_download_task_count = (TextView) mRootView
                .findViewById(tv_download_task_countid);
        tv_download_task_count.setVisibility(View.GONE);

        int pb_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "pb_activity_update");
        mPictureProgressBar = (PictureProgressBar) mRootView.findViewById(pb_activity_updateid);
        // Given the same SparkView instance that setSpecialEffects later switches on and off.
        mPictureProgressBar.setSpartView(sparkView);
        // Five frame drawables, resolved by name, passed to the progress bar in this order.
        int[] ids = {ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_flicker_one"),
                ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_flicker_two"),
                ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_flicker_three"),
                ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_flicker_four"),
                ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_flicker_five")};
        mPictureProgressBar.setDrawableIds(ids);
        // If looking up or setting these drawables throws, the stack trace is printed and init
        // carries on without them.
        try {
            mPictureProgressBar
                    .setBarBackgroundDrawableId(ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_empty"));
            mPictureProgressBar.setBarDrawableId(ResourcesUtil.getDrawableId(this.mActivity, "dkm_update_progress_full"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int btn_prepare_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "btn_prepare_activity_update");
        mRootView.findViewById(btn_prepare_activity_updateid).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The prepare tap records state 0 before calling the callback, so the
                        // callback sees 0 from getCurrentState.
                        mState = 0;
                        if (mButtonCallback != null) mButtonCallback.onClick(v);
                    }
                });
        // The start button forwards the click without changing mState; the callback can read the
        // "pause" or "start" tag set by refreshButtonState.
        mIbStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mButtonCallback != null) mButtonCallback.onClick(v);
            }
        });
        // 关闭按钮
        int ib_close_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "ib_close_activity_update");
        mCloseView = (ImageButton) mRootView.findViewById(ib_close_activity_updateid);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCloseViewCallback != null) mCloseViewCallback.onClick(v);
            }
        });

        // The close button gets a 60 dp top margin and a right margin of 15 dp, or 80 dp in
        // landscape.
        int dp60 = ToolsUtils.dp2px(activity, 60);
        int dp15 = ToolsUtils.dp2px(activity, 15);
        int rightMargin = dp15;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rightMargin = ToolsUtils.dp2px(activity, 80);
        }

        // The cast requires the close button's parent to be a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams params_close = (RelativeLayout.LayoutParams) mCloseView.getLayoutParams();
        params_close.setMargins(0, dp60, rightMargin, 0);
        mCloseView.setLayoutParams(params_close);
        mCloseView.requestLayout();

        int tv_percent_activity_updateid = ResourcesUtil.getViewID(this.mActivity,
                "tv_percent_activity_update");
        mProgressText = (TextView) mRootView.findViewById(tv_percent_activity_updateid);
    }

    /**
     * 按下载文件的状态修改按钮样式
     *
     * @param buttonState 按钮状态
     */
    public void refreshButtonState(int buttonState) {
        // Decodes the bitmap on every call; any value other than the two constants leaves the
        // button unchanged.
        switch (buttonState) {
            case BUTTON_PAUSE:
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_btn_pause")));
                // The tag records which icon is shown, so click handlers can tell pause from
                // start.
                mIbStart.setTag("pause");
                break;
            case BUTTON_START:
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_btn_start")));
                mIbStart.setTag("start");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化按钮点击回调
     *
     * @param callback 按钮回调
     */
    public void setButtonClickCallback(IButtonCallback callback) {
        this.mButtonCallback = callback;
    }

    /**
     * 设置关闭按钮回调
     *
     * @param viewCallback 关闭按钮回调
     */
    public void setCloseViewCallback(ICloseViewCallback viewCallback) {
        mCloseViewCallback = viewCallback;
    }

    /**
     * 按状态修改按钮样式
     *
     * @param state 下载状态
     */
    public void setCurrentState(int state) {
        this.mState = state;
        // States 1 and 3 show the start icon and 0 and 4 the pause icon; for example
        // setCurrentState(2) stores 2 and leaves the icon as it was.
        switch (state) {
            case 1:
            case 3:
                refreshButtonState(BUTTON_START);
                break;
            case 0:
            case 4:
                refreshButtonState(BUTTON_PAUSE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置关闭按钮可见性
     *
     * @param visibility 可见性
     */
    public void setFirstCloseViewVisible(int visibility) {
        // Does nothing when called before init.
        if (mCloseView != null) {
            mCloseView.setVisibility(visibility);
        }
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // The check compares the bar's current progress, not the new value, and the new value is
        // passed on unclamped.
        if (mPictureProgressBar.getProgress() <= mPictureProgressBar.getMax()) {
            mPictureProgressBar.setProgress(progress);
        }
    }

    /**
     * 设置进度条的进度文本
     *
     * @param progressText 进度文本
     */
    public void setProgressText(String progressText) {
        // Does nothing before init or when the layout has no such view.
        if (mProgressText != null)
            mProgressText.setText(progressText);
    }

    /**
     * 开关特效。星星动画和进度滚动动画效果
     *
     * @param enabled 是否开启动画
     */
    public void setSpecialEffects(boolean enabled) {
        // Switches the stars and the progress animation together, so they start and stop as one.
        sparkView.getSparkManager().isActive = enabled;
        sparkView.isRunningThread(enabled);
        mPictureProgressBar.setAnimRun(enabled);
    }

    /**
     * 设置更新日志内容
     *
     * @param content  更新日志
     * @param bodyText 字体颜色
     */
    public void setUpdateContent(String content, String bodyText) {
        try {
            // bodyText is parsed by Color.parseColor, for example "#FF0000"; if parsing fails the
            // text falls back to white and is still set.
            mContentView.setTextColor(Color.parseColor(bodyText));
        } catch (Exception e) {
            e.printStackTrace();
            mContentView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        mContentView.setText(content);
    }
}
