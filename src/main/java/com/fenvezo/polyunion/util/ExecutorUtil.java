package com.fenvezo.polyunion.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work (the blocking config and report requests) goes to a cached pool; UI work is
 * posted to the main looper.
 */
public class ExecutorUtil {
    private static final AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * Threads are created on demand and end after a minute idle. They are daemon threads, so a
     * pending report never keeps the process alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Thread numbers start at 1 and count up for the whole process.
            Thread t = new Thread(r, "fenvezo-poly-" + threadCount.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    public static void executeOnBackground(Runnable task) {
        // Blocking requests run here. A new thread is made when none is idle, so tasks never wait
        // in a queue.
        BACKGROUND.execute(task);
    }

    public static void postToMainThread(Runnable task) {
        // The task runs on a later pass of the main looper, even when the caller is already on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
