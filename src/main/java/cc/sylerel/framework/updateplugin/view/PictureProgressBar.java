/*
 * Progress view drawn from drawables: a full-width background, the bar clipped to the progress,
 * and, while animating, a flash frame at the bar's head that cycles every 120 ms. When a spark
 * view is attached, each draw moves its spark position to the head.
 */
package cc.sylerel.framework.updateplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片进度条: 背景图上画出已完成部分, 运行动画时头部轮流显示闪光图, 星光跟随头部
 */
public class PictureProgressBar extends View {

    private static final long FRAME_DELAY = 120;

    private int mMax = 100;
    private int mProgress;
    private Drawable mBarBackground;
    private Drawable mBar;
    private Drawable[] mFlickers = new Drawable[0];
    private int mFrame;
    private boolean mAnimRun;
    private SparkView mSparkView;

    /**
     * Reposts itself while mAnimRun is true. Clearing the flag ends the loop at the next tick.
     */
    private final Runnable mFlicker = new Runnable() {
        @Override
        public void run() {
            if (mAnimRun) {
                mFrame++;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public PictureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpartView(SparkView sparkView) {
        mSparkView = sparkView;
    }

    public void setDrawableIds(int[] ids) {
        mFlickers = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mFlickers[i] = getResources().getDrawable(ids[i]);
        }
    }

    public void setBarBackgroundDrawableId(int id) {
        mBarBackground = getResources().getDrawable(id);
    }

    public void setBarDrawableId(int id) {
        mBar = getResources().getDrawable(id);
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped, so values above mMax become mMax.
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    /** 开关头部闪光动画 */
    public void setAnimRun(boolean animRun) {
        mAnimRun = animRun;
        // Removing any pending tick first stops a second call from starting a parallel loop that
        // would advance frames twice as fast.
        removeCallbacks(mFlicker);
        if (animRun) {
            post(mFlicker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Head position in pixels: width 300 at progress 40 of 100 gives 120.
        int head = width * mProgress / mMax;
        if (mBarBackground != null) {
            mBarBackground.setBounds(0, 0, width, height);
            mBarBackground.draw(canvas);
        }
        if (mBar != null) {
            mBar.setBounds(0, 0, head, height);
            mBar.draw(canvas);
        }
        if (mAnimRun && mFlickers.length > 0) {
            Drawable flicker = mFlickers[mFrame % mFlickers.length];
            // Draws a square with sides equal to the height, ending at the head and clamped to
            // start at 0 near the left edge.
            flicker.setBounds(Math.max(0, head - height), 0, head, height);
            flicker.draw(canvas);
        }
        if (mSparkView != null) {
            int[] bar = new int[2];
            int[] spark = new int[2];
            getLocationInWindow(bar);
            mSparkView.getLocationInWindow(spark);
            // Converts the head from this view's coordinates into the spark view's by subtracting
            // the two window positions. The y value is the bar's vertical centre.
            mSparkView.getSparkManager().x = bar[0] - spark[0] + head;
            mSparkView.getSparkManager().y = bar[1] - spark[1] + height / 2f;
        }
    }
}
