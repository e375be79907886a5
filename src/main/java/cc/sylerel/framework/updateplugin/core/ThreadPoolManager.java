/*
 * Holds two executors. execute and cancel use a ThreadPoolExecutor, while addQueue runs tasks one
 * at a time, in submission order, on a single-thread executor created on first use. Failures are
 * swallowed: if the pool could not be built, execute starts a plain Thread, and exceptions thrown
 * on submission are ignored.
 */
package cc.sylerel.framework.updateplugin.core;

import cc.sylerel.framework.util.AKLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
  private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
  private ExecutorService executors;
  private ThreadPoolExecutor mExecutor;

  private ThreadPoolManager() {
    try {
      // 核心15个线程。最大25个线程。空闲1秒后销毁
      mExecutor = new ThreadPoolExecutor(15, 25, 1000L, TimeUnit.MILLISECONDS,
          // 线程池所使用的缓冲队列(阻塞队列)。
          new LinkedBlockingQueue<Runnable>(),
          // 用来创建线程的工厂类
          Executors.defaultThreadFactory(),
          // 线程池对拒绝任务的处理策略
          new ThreadPoolExecutor.AbortPolicy());
    } catch (Exception e) {
      mExecutor = null;
    }
  }

  /**
   * Created on the first addQueue; if creation fails it stays null and addQueue drops the task.
   */
  private ExecutorService getExecutorService() {
    if (executors == null) {
      try {
        executors = Executors.newFixedThreadPool(1);
      } catch (Exception e) {
        AKLogUtil.e("create thread service error:" + e.getMessage());
      }
    }
    return executors;
  }

  public static ThreadPoolManager getInstance() {
    return INSTANCE;
  }

  public void addQueue(Runnable runnable) {
    ExecutorService s = getExecutorService();
    if (s != null) s.execute(runnable);
  }

  public void cancel(Runnable r) {
    try {
      if (mExecutor != null)
        mExecutor.getQueue().remove(r);
    } catch (Exception ignored) {
    }
  }

  public void execute(Runnable r) {
    try {
      if (mExecutor != null) {
        mExecutor.execute(r);
      } else {
        // Used only when the pool could not be built in the constructor.
        new Thread(r).start();
      }
    } catch (Exception ignored) {
    }
  }
}
