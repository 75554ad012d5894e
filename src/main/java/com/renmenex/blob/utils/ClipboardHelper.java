/*
 * Copies and reads plain text through the system clipboard and formats the gap between two dates
 * as a countdown label. No state is kept. Each call fetches ClipboardManager from the given
 * context, and the aliases forward unchanged. Every time overload ends in the three-argument
 * formatTimeLeft, which measures from now when no start is given.
 */
package com.renmenex.blob.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.renmenex.blob.R;

import java.util.Date;
import java.util.Locale;

/**
 * Copy and paste, and the "time left" labels of boosters, quests and events.
 */
public class ClipboardHelper {

    public static void copy(Context context, String text, boolean showToast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever the clipboard held. "text" is only the clip's label; the content
        // copied is the argument.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (showToast) {
            Toaster.show(R.string.copied, Toaster.SUCCESS);
        }
    }

    public static void copyToClipboard(Context context, String text, boolean showToast) {
        copy(context, text, showToast);
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Only the first item is read. An empty clip, or one whose first item has no text, yields
        // "" rather than null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static String getText(Context context) {
        return getClipboardText(context);
    }

    public static String getPasteText(Context context) {
        return getClipboardText(context);
    }

    public static String formatTimeLeft(Date end) {
        return formatTimeLeft(new Date(), end, false);
    }

    public static String formatTimeLeft(Date end, boolean shortForm) {
        return formatTimeLeft(new Date(), end, shortForm);
    }

    /**
     * Time from from to to: "" when it is over or unknown; short form gives the largest unit
     * only ("3d", "5h", "12m", "40s"), the long form days and h:mm:ss ("1d 02:05:09", "02:05:09").
     */
    public static String formatTimeLeft(Date from, Date to, boolean shortForm) {
        if (from == null || to == null) return "";
        // Integer division drops the milliseconds, so 999 ms left becomes 0 and the label is
        // empty.
        long seconds = (to.getTime() - from.getTime()) / 1000;
        if (seconds <= 0) return "";
        // Example: 93909 s gives days 1, hours 26 % 24 = 2, minutes 1565 % 60 = 5 and secs 9, so
        // "1d 02:05:09", or "1d" in short form.
        long days = seconds / 86400, hours = seconds / 3600 % 24, minutes = seconds / 60 % 60, secs = seconds % 60;
        if (shortForm) {
            if (days > 0) return days + "d";
            if (hours > 0) return hours + "h";
            if (minutes > 0) return minutes + "m";
            // Short form truncates rather than rounds, so 3599 s is "59m" and 59 s is "59s".
            return secs + "s";
        }
        // Locale.ROOT keeps ASCII digits whatever the device locale. Hours stay below 24 because
        // whole days are split off.
        String time = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        return days > 0 ? days + "d " + time : time;
    }

    public static String formatDuration(Date start, Date end, boolean shortForm) {
        return formatTimeLeft(start, end, shortForm);
    }
}
