package com.fenvezo.polyunion.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 统一管理全局定时任务
 */
public class TaskScheduler {
    private static Timer timer = new Timer();
    /**
     * All tasks share one timer thread, so a slow task delays every later task, and a throwing
     * task drops the tasks still pending; later calls start a new timer thread.
     */
    public static synchronized void schedule(TimerTask timerTask, long time){
        try {
            timer.schedule(timerTask, time);
        } catch (IllegalStateException e) {
            timer = new Timer();
            timer.schedule(timerTask, time);
        }
    }
}
