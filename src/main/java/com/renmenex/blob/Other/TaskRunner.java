/*
 * Static state for a share prompt. main posts work to the UI thread. init counts an app launch
 * under its own preferences name. start(Activity) shows the reminder through TaskScheduler once it
 * is due and an action has been set. start(Config) only swaps the thresholds, so it must run
 * before start(Activity) to take effect.
 */
package com.renmenex.blob.Other;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renmenex.blob.R;

/**
 * The share reminder, counted like TaskScheduler's rate reminder: when due it asks to share the
 * game and runs the action set by the menu. main posts work to the UI thread.
 */
public class TaskRunner {

    public static final Handler main = new Handler(Looper.getMainLooper());
    private static final String PREFS = "task_runner";
    /**
     * The default thresholds (4, 12) stay until start(Config) replaces them.
     */
    private static TaskScheduler.Config config = new TaskScheduler.Config(4, 12);
    private static Runnable action;

    public static class Config extends TaskScheduler.Config {
        public Config(int days, int launches) {
            super(days, launches);
        }
    }

    public static void setAction(Runnable r) {
        action = r;
    }

    public static void start(Config c) {
        config = c;
    }

    public static void init(Context context) {
        // Counting under a separate preferences name keeps this count apart from the other
        // reminders'.
        TaskScheduler.countLaunch(context, PREFS);
    }

    public static void start(Activity activity) {
        // Without an action set by setAction the reminder is never shown, even when it is due.
        if (action != null && TaskScheduler.isDue(activity, PREFS, config)) {
            TaskScheduler.showReminder(activity, PREFS, R.string.share_title, R.string.share_message, R.string.share, action);
        }
    }
}
