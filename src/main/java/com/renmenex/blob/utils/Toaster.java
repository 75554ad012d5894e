/*
 * Shows coloured toasts from any thread. Every overload ends in show(String, int), which posts the
 * work to the main looper. The type picks both the tint from COLORS and the duration. The many
 * aliases only fix a type or pass the caller's type through.
 */
package com.renmenex.blob.utils;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.renmenex.blob.AppController;

/**
 * Toasts, safe to show from any thread. The type colours the toast: 0 info, 1 success, 2 error,
 * 3 warning, 4 neutral; errors and warnings stay longer.
 */
public class Toaster {
    public static final int INFO = 0, SUCCESS = 1, ERROR = 2, WARNING = 3, NEUTRAL = 4;
    /**
     * The array is indexed by the type constants, so its entry order must match INFO through
     * NEUTRAL.
     */
    private static final int[] COLORS = {0xFF2D6FA3, 0xFF2E8B3E, 0xFFC0392B, 0xFFD68910, 0xFF555555};

    public static void show(String text, int type) {
        // A null text shows nothing and posts nothing.
        if (text == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Out-of-range types fall back to INFO: type 7 or -1 gives the first colour and a
            // short toast.
            int t = type < 0 || type >= COLORS.length ? INFO : type;
            Toast toast = Toast.makeText(AppController.getAppContext(), text,
                    t == ERROR || t == WARNING ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // getView() can be null, and then the toast shows untinted. SRC_IN recolours only the
            // background drawable's painted area.
            View view = toast.getView();
            if (view != null && view.getBackground() != null) {
                view.getBackground().setColorFilter(COLORS[t], PorterDuff.Mode.SRC_IN);
            }
            toast.show();
        });
    }

    public static void show(String text) {
        show(text, INFO);
    }

    public static void show(int resId, int type) {
        // The string is resolved on the calling thread through the application context before
        // posting.
        show(AppController.getAppContext().getString(resId), type);
    }

    public static void show(int resId) {
        show(resId, INFO);
    }

    public static void showText(String text) {
        show(text, INFO);
    }

    public static void showText(String text, int type) {
        show(text, type);
    }

    public static void showTextRes(int resId) {
        show(resId, INFO);
    }

    public static void showInfo(String text) {
        show(text, INFO);
    }

    public static void showInfo(String text, int type) {
        show(text, type);
    }

    public static void showInfo(int resId) {
        show(resId, INFO);
    }

    public static void showMessage(String text, int type) {
        show(text, type);
    }

    public static void showMessage(int resId, int type) {
        show(resId, type);
    }

    public static void showToast(String text, int type) {
        show(text, type);
    }

    public static void showToastRes(int resId, int type) {
        show(resId, type);
    }

    public static void showRes(int resId, int type) {
        show(resId, type);
    }

    public static void showResource(int resId) {
        show(resId, INFO);
    }

    public static void showResource(int resId, int type) {
        show(resId, type);
    }

    /**
     * NEUTRAL gives the fifth colour and a short toast.
     */
    public static void showSimple(int resId) {
        show(resId, NEUTRAL);
    }

    public static void showAlert(String text, int type) {
        show(text, type);
    }

    public static void showSuccess(String text) {
        show(text, SUCCESS);
    }

    public static void showError(String text) {
        show(text, ERROR);
    }

    /**
     * These take the colour from the type argument, not from their names, so showError(text, INFO)
     * shows an info toast.
     */
    public static void showError(String text, int type) {
        show(text, type);
    }

    public static void error(String text, int type) {
        show(text, type);
    }

    public static void showWarning(String text, int type) {
        show(text, type);
    }

    public static void warn(String text) {
        show(text, WARNING);
    }
}
