/*
 * Runs a task in three steps. execute posts message 0 to a Handler on the main looper, which calls
 * onPrevious and then gives ThreadPoolManager a Runnable that calls onWorkThread. That Runnable
 * posts message 1, so onPost runs back on the main thread. onPrevious finishes before onWorkThread
 * starts.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

/**
 * 自定义异步线程
 *
 */
public abstract class SimpleAsyncTask implements Serializable {
  /**
   * Bound to the main looper, so execute may be called from any thread and the callbacks still run
   * on the main thread.
   */
  private final Handler mainHandler = new MainHandler(Looper.getMainLooper());

  public final void execute() {
    Message msg = Message.obtain();
    msg.what = 0;
    mainHandler.sendMessage(msg);
  }

  /**
   * 后台工作完成后，触发
   */
  public abstract void onPost();

  /**
   * 准备工作
   */
  public abstract void onPrevious();

  /**
   * 后台工作
   */
  public abstract void onWorkThread();

  private class MainHandler extends Handler implements Serializable {

    public MainHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          SimpleAsyncTask.this.onPrevious();
          ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
              SimpleAsyncTask.this.onWorkThread();

              // Reached only if onWorkThread returns normally; if it throws, onPost is skipped.
              Message msg = Message.obtain();
              msg.what = 1;
              mainHandler.sendMessage(msg);
            }
          });
          break;
        case 1:
          SimpleAsyncTask.this.onPost();
          break;
        default:
          break;
      }
    }
  }
}
