/*
 * Runs MediaPlayer source changes one at a time on a pool thread, keeping only the newest request
 * that has not started yet. changeVideo wraps a change in a Runnable, and addTask empties the
 * queue, stores that Runnable and posts a message to a Looper thread. That thread's handler takes
 * the task with getTask, hands it to a one-thread pool and then takes a permit from
 * mSemaphoreThreadPool. Each task returns its permit when it finishes, so new submissions wait on
 * older work. init(Context) must be called before any task runs, because each task passes mContext
 * to setDataSource.
 */
package com.selnolix.tvmall.model.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import iapp.eric.utils.base.Trace;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class VideoChangeHelper {

    /**
     * One pool thread, which also gives mSemaphoreThreadPool a single permit.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;

    /**
     * Chooses which end of the queue getTask polls; getInstance always uses FIFO.
     */
    public enum Type {
        FIFO, LIFO
    }


    private static VideoChangeHelper mInstance;

    // task queue
    private volatile LinkedList<Runnable> mTaskQueue;
    // background thread
    private Thread mPoolThread;
    private Handler mPoolThreadHandler;
    /**
     * Starts with no permits; the Looper thread releases one after assigning mPoolThreadHandler,
     * so addTask can wait until the handler exists.
     */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);

    /**
     * Permit count equals the pool size; the handler takes one after each submission and each task
     * gives one back, on success or failure.
     */
    private Semaphore mSemaphoreThreadPool;
    private ExecutorService mThreadPool;

    private Type mType = Type.FIFO;

    private Context mContext;

    private VideoChangeHelper(int threadCount, Type type) {
        init(threadCount, type);
    }

    /**
     * 单例获得该实例对象
     *
     * @return
     */
    public static VideoChangeHelper getInstance() {

        // The first call builds the single instance with one thread and FIFO order; later calls
        // return it.
        if (mInstance == null) {
            synchronized (VideoChangeHelper.class) {
                if (mInstance == null) {
                    mInstance = new VideoChangeHelper(DEFAULT_THREAD_COUNT, Type.FIFO);
                }
            }
        }
        return mInstance;
    }

    /**
     * The Looper thread starts first, but its handler reads the queue only when addTask posts a
     * message, which can only happen after construction has finished.
     */
    private void init(int threadCount, Type type) {
        // 后台轮询线程
        initBackThread();

        // 创建线程池
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mTaskQueue = new LinkedList<Runnable>();
        mType = type;
        mSemaphoreThreadPool = new Semaphore(threadCount);
    }

    private void initBackThread() {
        // 后台轮询线程
        mPoolThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // Created after Looper.prepare, so the handler is bound to this thread's looper
                // and handleMessage runs here, not on the caller's thread.
                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Trace.Info("==xyy task 取出一个任务进行执行");
                        // 线程池去取出一个任务进行执行
                        Runnable command = getTask();
                        if (command != null) {
                            // With one permit, the first task is submitted and the acquire
                            // succeeds at once; a second task is queued in the pool behind it, and
                            // this acquire blocks until the first task releases.
                            mThreadPool.execute(command);
                            try {
                                mSemaphoreThreadPool.acquire();
                            } catch (InterruptedException e) {
                                ;
                            }
                            Trace.Info("==xyy task 获得许可");
                        } else {
                            Trace.Info("==xyy task command ==null");
                        }
                    }
                };
                // 释放一个信号量
                mSemaphorePoolThreadHandler.release();
                Looper.loop();
            }
        };

        mPoolThread.start();
    }


    /**
     * 从任务队列取出一个任务
     *
     * @return 要执行的任务
     */
    private synchronized Runnable getTask() {

        Trace.Info("==xyy task getTask size = " + mTaskQueue.size());

        try {
            if (mType == Type.FIFO) {
                // addTask leaves at most one entry, so FIFO and LIFO return the same task.
                return mTaskQueue.pollFirst();
            } else if (mType == Type.LIFO) {
                return mTaskQueue.pollLast();
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加一个任务
     *
     * @param runnable
     */
    private synchronized void addTask(Runnable runnable) {
        try {
            Trace.Info("==xyy task  重新添加任务 size = " + mTaskQueue.size());
            // A change that has not reached the pool yet is dropped: after requests A then B with
            // no message handled in between, only B runs.
            mTaskQueue.clear();
            mTaskQueue.add(runnable);
            // 请求一个信号量，这里是为了防止mPoolThreadHandler为null
            if (mPoolThreadHandler == null) {
                mSemaphorePoolThreadHandler.acquire();
            }
        } catch (InterruptedException | NullPointerException e) {
            ;
        } catch (Exception e) {
            Trace.Info("addTask exception occur");
        }
        // 通知后台线程取出任务执行
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }


    /**
     * Must run before the first task executes, because each task passes mContext to setDataSource.
     */
    public void init(Context context) {
        mContext = context;
    }


    /**
     * Synchronized, so concurrent callers enqueue one at a time; the player work runs later on the
     * pool thread, not in the caller.
     */
    public synchronized void changeVideo(final MediaPlayer mp, final String url,
                                         final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (mp != null && url != null && handler != null) {
                    Trace.Info("==xyy task thread start");

                    try {
                        Trace.Info("==xyy task PlayUrl = " + url);
                        // The player is stopped if it is playing and then reset before the new
                        // source is set; prepare is synchronous and blocks the pool thread until
                        // the source is ready or fails.
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.reset();
                        mp.setDataSource(mContext, Uri.parse(url));
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Trace.Info("==xyy task exception");
                        // 如果播放失败，并且队列中没有后续任务，则通知出错
                        if (mTaskQueue.size() == 0) {
                            handler.sendEmptyMessage(6);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.Info("==xyy task exception not handle");
                    } catch (Error e) {
                        Trace.Info("==xyy task error");
                        if (mTaskQueue.size() == 0) {
                            handler.sendEmptyMessage(6);
                        }
                        e.printStackTrace();
                    }
                    Trace.Info("==xyy task thread start");
                    // The permit is released on every path, including the null-argument branch
                    // below, so the handler thread can submit the next task.
                    mSemaphoreThreadPool.release();
                } else {
                    Trace.Info("==xyy task 参数为null，无法播放");
                    mSemaphoreThreadPool.release();
                }
            }
        };
        addTask(runnable);
    }


    public void release() {
    }


}
