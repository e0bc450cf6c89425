package com.velsavo.util.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Named pools of keyed queues. Jobs of one key run one after another in the order given, and each
 * one's onFinish is posted to the main looper after its run; jobs of different keys run side by
 * side.
 */
public class VelsaVoKeyedThreadPoolExecutor {

    private static final HashMap<String, VelsaVoKeyedThreadPoolExecutor> sPools = new HashMap<>();

    private final HashMap<String, ThreadPoolExecutor> mExecutors = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized VelsaVoKeyedThreadPoolExecutor getInstance(String poolName) {
        VelsaVoKeyedThreadPoolExecutor pool = sPools.get(poolName);
        if (pool == null) {
            pool = new VelsaVoKeyedThreadPoolExecutor();
            sPools.put(poolName, pool);
        }
        return pool;
    }

    public void execute(String key, final SimpleJob job) {
        ThreadPoolExecutor executor;
        synchronized (mExecutors) {
            executor = mExecutors.get(key);
            if (executor == null) {
                // At most one thread per key keeps its jobs serial; the thread ends after a
                // minute without work, so idle keys cost nothing.
                executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                mExecutors.put(key, executor);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.run();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        job.onFinish();
                    }
                });
            }
        });
    }
}
