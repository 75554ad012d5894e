/*
 * Gives a pulse of |sin(t / 300)| capped at 0.7, where t is the milliseconds since class load,
 * repeating about every 942 ms.
 */
package com.renmenex.blob.Other;

import com.badlogic.gdx.utils.TimeUtils;

public class PulseTimer {
    private static long startTime = TimeUtils.millis();

    public static float getElapsedTime() {
        return TimeUtils.timeSinceMillis(startTime);
    }

    public static float getPulseValue() {
        return (float) Math.min(Math.abs(Math.sin(getElapsedTime() / 300f)), 0.7f);
    }
}
