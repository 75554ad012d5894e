/*
 * Shared libGDX color table with 111 indexed slots, held as a default set built in the constructor
 * and a customised set. The singleton copies the defaults and then overlays colors stored in
 * preferences. getColor picks a set by GameSettings.customTheme and, in dark mode, redirects
 * indices 1 and 2 to 101 and 102. Custom colors travel as packed RGBA8888 ints, into theme codes
 * under "cc" keys and into preferences under "customColor_" keys, and only entries that differ
 * from their default are written.
 */
package com.renmenex.blob.Other;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmenex.blob.AppController;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;

import org.json.JSONObject;

public class ColorPalette {
    private static final int CUSTOM_COLOR_COUNT = 111;
    private static ColorPalette instance;
    public static final Color NO_COLOR = new Color(0, 0, 0, 0);
    private Color[] defaultColors;
    private Color[] customColors;

    private ColorPalette() {
        this.defaultColors = new Color[111];
        this.customColors = new Color[111];

        // Light theme variants of indices 1 and 2
        defaultColors[1] = new Color(0.9490196f, 0.9843137f, 1.0f, 1.0f);
        defaultColors[2] = new Color(0.8509804f, 0.8862745f, 0.8980392f, 1.0f);

        // Dark theme variants, used for indices 1 and 2 in dark mode
        defaultColors[101] = new Color(0.06666667f, 0.06666667f, 0.06666667f, 1.0f);
        defaultColors[102] = new Color(1.0f, 1.0f, 1.0f, 0.11764706f);

        defaultColors[3] = NO_COLOR;
        defaultColors[4] = NO_COLOR;
        Color opaqueColor = new Color(-10263602);
        // Whatever alpha the packed int carries is replaced with fully opaque.
        opaqueColor.a = 1.0f;
        defaultColors[5] = new Color(opaqueColor);
        defaultColors[6] = NO_COLOR;
        defaultColors[7] =  new Color(0.53333336f, 0.9882353f, 0.39607844f, 1.0f);
        defaultColors[8] = new Color(1, 0.27f, 0.27f, 1.0f);

        // Copies each default rather than sharing it, so changing a custom color in place cannot
        // alter its default; slots without a default stay null in both sets.
        for (int i = 0; i < CUSTOM_COLOR_COUNT; ++i) {
            if (defaultColors[i] != null) {
                customColors[i] = new Color(defaultColors[i]);
            }
        }
        loadCustomColors();
    }

    /**
     * Example: with darkMode on, index 2 becomes 102; index 3, and every index in light mode,
     * passes through unchanged.
     */
    private static int remapThemeIndex(int i) {
        if (GameSettings.darkMode && (i == 1 || i == 2)) {
            i += 100;
        }
        return i;
    }

    /**
     * customTheme picks the customised set, otherwise the defaults; either can be null for an
     * index without a default.
     */
    public static Color getColor(int i) {
        if (GameSettings.customTheme) {
            return getInstance().customColors[remapThemeIndex(i)];
        } else {
            return getInstance().defaultColors[remapThemeIndex(i)];
        }
    }

    /**
     * Writes into the custom set at the remapped slot, so in dark mode setColor(1, c) changes slot
     * 101; nothing is stored until saveCustomColors runs.
     */
    public static void setColor(int i, Color color) {
        getInstance().customColors[remapThemeIndex(i)] = color;
    }

    public static Color getDefaultColor(int i) {
        return getInstance().defaultColors[remapThemeIndex(i)];
    }

    /**
     * Creates the palette on the first call; construction also reads the stored custom colors, so
     * the preferences must be reachable by then.
     */
    public static ColorPalette getInstance() {
        if (instance == null) {
            synchronized (ColorPalette.class) {
                instance = new ColorPalette();
            }
        }
        return instance;
    }

    /**
     * Compares the remapped default and custom slots; for example, isCustomized(7) stays false
     * until slot 7 holds a different color.
     */
    public static boolean isCustomized(int i) {
        i = remapThemeIndex(i);
        return !getInstance().defaultColors[i].equals(getInstance().customColors[i]);
    }

    private void loadCustomColors() {
        PreferenceWriter pw = new PreferenceWriter(AppController.getPreferences(), "CustomColors");
        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            final int color = pw.readInt("customColor_" + String.valueOf(i), 0);
            // A stored 0 counts as absent, so a color that packs to 0 keeps its default.
            if (color != 0) {
                customColors[i] = new Color(color);
            }
        }
    }

    public HashMap<String, String> buildExportMap() {
        HashMap<String, String> colors = new HashMap<>();

        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            // Example: a changed slot 7 yields key "cc7" with the decimal RGBA8888 value, which
            // may be negative.
            if (customColors[i] != null && !customColors[i].equals(defaultColors[i])) {
                colors.put("cc" + String.valueOf(i), String.valueOf(Color.rgba8888(customColors[i])));
            }
        }
        return colors;
    }

    public void importColors(JSONObject json) {
        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            // Reset to default.
            if (defaultColors[i] != null) {
                // Resetting first means slots missing from the code return to their defaults;
                // slots with no default keep their current value.
                customColors[i] = new Color(defaultColors[i]);
            }
        }

        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            // Get from JSON
            final int color = json.optInt("cc" + String.valueOf(i), 0);
            // optInt also accepts the numeric strings that buildExportMap writes; a 0 or a missing
            // key leaves the reset value.
            if (color != 0) {
                customColors[i] = new Color(color);
            }
        }
    }

    public void saveCustomColors() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext()).edit();
        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            // Clearing every key first drops stored entries for colors that have gone back to
            // their defaults.
            editor.remove("customColor_" + i);
        }
        for (int i = 0; i < CUSTOM_COLOR_COUNT; i++) {
            if (customColors[i] != null && !customColors[i].equals(defaultColors[i])) {
                editor.putInt("customColor_" + i, Color.rgba8888(customColors[i]));
            }
        }
        // commit writes synchronously before returning.
        editor.commit();
    }
}
