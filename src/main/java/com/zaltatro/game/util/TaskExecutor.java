/*
 * Runs background tasks on one shared, bounded thread pool. Every task extends Task, whose discard
 * hook is called when the pool drops it. When both the threads and the queue are full, the oldest
 * queued task gives way to the new one. shutdown stops the pool and resets the singleton.
 */
package com.zaltatro.game.util;

import cn.jiajixin.nuwa.Hack;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.zaltatro.android.support.config.DebugConfig;

public class TaskExecutor
{
  private ThreadPoolExecutor executor;
  private RejectedExecutionHandler rejectHandler;
  private static TaskExecutor instance;

  public static synchronized TaskExecutor getInstance()
  {
    if (instance == null)
      instance = new TaskExecutor();
    return instance;
  }

  private TaskExecutor()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
    this.rejectHandler = new RejectedExecutionHandler(){
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

    	// Takes the oldest waiting task from the queue, discards it and queues the new task; if
    	// the new task still does not fit, it is discarded too.
    	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (!(executor.isShutdown())) {
                // 队列已满时丢弃最早的任务，再尝试放入新任务
                BlockingQueue<Runnable> queue = executor.getQueue();
                Runnable task = (Runnable)queue.poll();
                if (task instanceof TaskExecutor.Task) {
                    ((TaskExecutor.Task)task).discard();
                    boolean success = queue.offer(r);
                    if (!(success))
                        ((TaskExecutor.Task)r).discard();
                }
            }
        }
    };
    // Tasks are rejected only when 3 threads are busy and 50 tasks are waiting. Extra idle threads
    // end after 3 seconds.
    this.executor = new ThreadPoolExecutor(2, 3, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50), this.rejectHandler);
  }

  public void execute(Task task)
  {
	if (this.executor != null)
      this.executor.execute(task);
  }

  /**
   * After shutdown, the next getInstance builds a new pool, and a reference kept from before
   * ignores execute.
   */
  public void shutdown() {
    if (this.executor != null) {
      this.executor.getQueue().clear();
      this.executor.shutdownNow();
      this.executor = null;
      instance = null;
    }
  }

  public static abstract class Task implements Runnable
  {
    public Task()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }

    public abstract void discard();
  }
}
