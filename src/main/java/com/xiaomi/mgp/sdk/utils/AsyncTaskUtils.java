/*
 * Runs AsyncTasks and Runnables on one of three static thread pools, chosen by a level of 0, 1 or
 * 2. A shared rejection handler passes overflow to a single-thread backup pool. init() must be
 * called first, because the pool slots stay null until it fills them. Below Honeycomb the
 * AsyncTask entry points fall back to AsyncTask's own execute() and ignore the level. Those entry
 * points print and swallow every exception, while execute(Runnable, int) lets failures reach the
 * caller.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskUtils {
    public static final int ASYNC_EXECUTOR_LEVEL_URGENT = 0;
    public static final int ASYNC_EXECUTOR_LEVEL_LOCAL_IO = 1;
    public static final int ASYNC_EXECUTOR_LEVEL_NETWORK = 2;
    /**
     * Indexed by the level constants. Every slot is null until init() runs, so execute() called
     * before then throws NullPointerException.
     */
    private static ThreadPoolExecutor executors[] = new ThreadPoolExecutor[3];
    /**
     * This is a single-thread overflow pool. While its one thread is busy, further overflow tasks
     * wait in its queue.
     */
    private static final ThreadPoolExecutor backupExe = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * All three level pools share this handler. A task the backup pool also refuses (only once it
     * is shut down) is printed and then dropped.
     */
    private static final RejectedExecutionHandler rehHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                backupExe.execute(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AsyncTaskUtils() {

    }

    /**
     * Same as exe() with the level fixed at network. Running the same task a second time makes
     * AsyncTask throw, and that exception is printed here and dropped.
     */
    public static <Params, Progress, Result> void exeNetWorkTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(getExecutorByLevel(ASYNC_EXECUTOR_LEVEL_NETWORK), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as exe() with the level fixed at local IO, with the same print-and-drop handling of
     * failures.
     */
    public static <Params, Progress, Result> void exeIOTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(getExecutorByLevel(ASYNC_EXECUTOR_LEVEL_LOCAL_IO), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An out-of-range level makes getExecutorByLevel throw IllegalArgumentException, which the
     * catch below prints and swallows, so the task never runs. Below Honeycomb the level is not
     * checked at all.
     */
    public static <Params, Progress, Result> void exe(int level, AsyncTask<Params, Progress, Result> task, Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(getExecutorByLevel(level), params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live pool for levels 0 to 2 and throws for any other level. Before init() it
     * returns null.
     */
    public static Executor getExecutorByLevel(int level) {
        Executor executor = null;
        if (level >= 0 && level <= 2) {
            executor = executors[level];
        } else {
            throw new IllegalArgumentException("wrong level");
        }
        return executor;
    }
    
    /**
     * Unlike exe(), nothing is caught here: a bad level throws IllegalArgumentException and a slot
     * not yet filled by init() throws NullPointerException.
     */
    public static void execute(Runnable runnable, int level) {
        if (level < 0 || level > 2) {
            throw new IllegalArgumentException("wrong level");
        }
        
        executors[level].execute(runnable);
    }

    /**
     * A second call replaces all three pools; the pools it replaces keep running the tasks they
     * already hold.
     */
    public static void init() {
        // Urgent pool: a SynchronousQueue holds no tasks, so each task needs a free thread. Up to
        // 10 threads run and the 3 core threads never time out. An 11th concurrent task goes to
        // rehHandler and then to the backup pool.
        executors[ASYNC_EXECUTOR_LEVEL_URGENT] = new ThreadPoolExecutor(3, 10, 5, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), rehHandler);
        // Local IO pool: the unbounded queue never refuses an offer, so ThreadPoolExecutor never
        // grows past its 3 core threads and the maximum of 15 is not reached. Further tasks wait
        // in the queue.
        executors[ASYNC_EXECUTOR_LEVEL_LOCAL_IO] = new ThreadPoolExecutor(3, 15, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), rehHandler);
        // Lets even the core threads exit after 10 idle seconds.
        executors[ASYNC_EXECUTOR_LEVEL_LOCAL_IO].allowCoreThreadTimeOut(true);
        // Network pool: like the urgent pool, it runs up to 10 threads and sends overflow to the
        // backup pool. Unlike it, every thread, core ones included, ends after 30 idle seconds.
        executors[ASYNC_EXECUTOR_LEVEL_NETWORK] = new ThreadPoolExecutor(3, 10, 30, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), rehHandler);
        executors[ASYNC_EXECUTOR_LEVEL_NETWORK].allowCoreThreadTimeOut(true);
    }

}
