package com.fenvezo.polyunion.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 统一管理全局定时任务
 */
public class TaskScheduler {
    private static Timer timer = new Timer();
    /**
     * All tasks share one timer thread, so a slow or throwing task delays or stops every later
     * task.
     */
    public static void schedule(TimerTask timerTask, long time){
        timer.schedule(timerTask, time);
    }
}
