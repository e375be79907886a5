/*
 * Draws a cluster of small white dots that jitter around a point and are redrawn on a timer.
 * isRunningThread starts or stops a Runnable that invalidates the view every 80 ms and then
 * reposts itself. On each frame, onDraw asks the nested SparkManager to paint new random dots, but
 * only while its isActive flag is set; callers set that flag and the x/y point the dots surround.
 */
package cc.sylerel.framework.updateplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * 星光效果: 运行时在进度条头部周围闪烁小星星
 */
public class SparkView extends View {

    /**
     * Milliseconds between redraws, so about 12 frames a second.
     */
    private static final long FRAME_DELAY = 80;

    private final SparkManager mSparkManager = new SparkManager();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;

    /**
     * Reposts itself only while mRunning is true, so clearing the flag ends the loop after at most
     * one more frame.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public SparkView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public SparkManager getSparkManager() {
        return mSparkManager;
    }

    /** 开关刷新星星的循环 */
    public void isRunningThread(boolean running) {
        mRunning = running;
        // Removing any queued frame first means repeated calls with true never start a second loop
        // that would double the redraw rate.
        removeCallbacks(mFrame);
        if (running) {
            post(mFrame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSparkManager.isActive) {
            mSparkManager.draw(canvas, mPaint);
        }
    }

    /**
     * 星星的位置与开关
     */
    public static class SparkManager {
        /** 是否显示星星 */
        public boolean isActive;
        /** 星星围绕的点 (由进度条设为它的头部) */
        float x, y;
        private final Random mRandom = new Random();

        void draw(Canvas canvas, Paint paint) {
            for (int i = 0; i < 8; i++) {
                // Each of the eight dots lands within x-30..x+29 and y-20..y+19 with a radius of 1
                // to 3; for example, nextInt(60)=45 puts a dot at x+15.
                canvas.drawCircle(x + mRandom.nextInt(60) - 30, y + mRandom.nextInt(40) - 20,
                        1 + mRandom.nextInt(3), paint);
            }
        }
    }
}
