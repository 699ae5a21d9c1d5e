/*
 * Holds one shared thread pool, created when the class loads, that runs the tasks submitted
 * through execute.
 */
package com.kk.stats;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestExecutor
{
  private static int coreThreads = 5;
  private static int defaultKeepAliveTime = 10000;
  private static int maxThreads = 100;
  private static ThreadPoolExecutor myThreadPool = null;
  private static ThreadFactory myThreadPoolFactory = null;
  private static BlockingQueue<Runnable> poolQueue = null;

  static
  {
    poolQueue = new ArrayBlockingQueue<Runnable>(10);
    myThreadPoolFactory = new ThreadFactory()
    {
      private final AtomicInteger threadCount = new AtomicInteger();

      public final Thread newThread(Runnable runnable)
      {
        return new Thread(runnable, "myThreadPool thread:" + this.threadCount.getAndIncrement());
      }
    };
    // With a core of 5 threads and a queue of 10, extra threads up to 100 start only once the
    // queue is full; beyond that, execute throws RejectedExecutionException. Idle threads above
    // the core end after 10000 seconds, since the keep-alive is given in seconds.
    myThreadPool = new ThreadPoolExecutor(coreThreads, maxThreads, defaultKeepAliveTime, TimeUnit.SECONDS, poolQueue, myThreadPoolFactory);
  }

  public static void execute(Runnable runnable)
  {
    myThreadPool.execute(runnable);
  }
}
