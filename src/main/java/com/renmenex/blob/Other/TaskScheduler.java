/*
 * Keeps the reminder's state in the private preferences file PREFS under three keys: "since" (the
 * first counted launch time), "launches" and "done". init adds a launch through countLaunch.
 * start(Activity) asks isDue and, when it holds, shows the dialog through showReminder, whose
 * buttons rewrite those keys. start(Config) only swaps the thresholds, so it has to run before
 * start(Activity) to affect that check.
 */
package com.renmenex.blob.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.R;

/**
 * The rate reminder: counts the menu's launches and, once Config.days have passed since the first
 * one and there were Config.launches of them, asks once per due time to rate the game in the store.
 * "Later" starts the count again; "No" and rating end the reminder.
 */
public class TaskScheduler {

    private static final String PREFS = "task_scheduler";
    /**
     * Default thresholds are 3 days and 8 launches, kept until start(Config) replaces them.
     */
    private static Config config = new Config(3, 8);

    public static class Config {
        final int days;
        final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    public static void start(Config c) {
        config = c;
    }

    public static void init(Context context) {
        countLaunch(context, PREFS);
    }

    public static void start(Activity activity) {
        if (isDue(activity, PREFS, config)) {
            // The action runs after the confirm button has stored "done". It opens the store page
            // built from the link prefix plus this app's package name.
            showReminder(activity, PREFS, R.string.rate_title, R.string.rate_message, R.string.rate_now, () -> activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConstants.StoreLinks.storeUrlPrefix + activity.getPackageName()))));
        }
    }

    static void countLaunch(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The time is stamped only while the key is absent, so it marks the first counted launch
        // and later launches leave it alone.
        if (!prefs.contains("since")) {
            editor.putLong("since", System.currentTimeMillis());
        }
        editor.putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    static boolean isDue(Context context, String name, Config c) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing stamp reads as now, giving 0 ms elapsed. With 3 days the bound is 3 * 24 *
        // 3600 * 1000 = 259,200,000 ms, and the 24L keeps that product in long arithmetic.
        long since = prefs.getLong("since", System.currentTimeMillis());
        return !prefs.getBoolean("done", false) && prefs.getInt("launches", 0) >= c.launches
                && System.currentTimeMillis() - since >= c.days * 24L * 3600 * 1000;
    }

    static void showReminder(Activity activity, String name, int title, int message, int yes, Runnable action) {
        SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(activity.getString(title));
        dialog.setContentText(activity.getString(message));
        dialog.setConfirmButton(activity.getString(yes), d -> {
            prefs.edit().putBoolean("done", true).apply();
            d.dismiss();
            action.run();
        });
        dialog.setNeutralButton(activity.getString(R.string.later), d -> {
            // Later drops the stamp and zeroes the count, so the next launch restamps the time and
            // a full new window of days and launches must pass.
            prefs.edit().remove("since").putInt("launches", 0).apply();
            d.dismiss();
        });
        dialog.setCancelButton(activity.getString(R.string.no_thanks), d -> {
            prefs.edit().putBoolean("done", true).apply();
            d.dismiss();
        });
        dialog.show();
    }
}
