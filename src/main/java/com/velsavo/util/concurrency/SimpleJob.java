package com.velsavo.util.concurrency;

/**
 * A job for VelsaVoKeyedThreadPoolExecutor: run() does the work on a worker thread, then onFinish()
 * runs on the main thread, where it may touch views and listeners.
 */
public abstract class SimpleJob implements Runnable {

    @Override
    public abstract void run();

    public void onFinish() {
    }
}
