/*
 * Holds the renderer's settings as mutable static fields, grouped by topic into nested classes,
 * with no instances or accessors, so any code reads and writes them directly. The values written
 * here are only the defaults set when the class loads. Changing a field affects every reader at
 * once, because nothing copies or guards them.
 */
package com.renmenex.blob.Snake.render;

import com.renmenex.blob.Models.SeasonalEvent;

import com.badlogic.gdx.graphics.Pixmap;

public class Settings {

    public static class ZoomSettings {
        public static float minZoom = -0.5F;
        public static boolean zoomAnimated = true;
        public static boolean zoomOnSplit = true;
        public static boolean zoomOnMerge = true;
        public static boolean zoomOnEat = true;
        public static float zoomStep = -0.1F;
    }

    public static class BackgroundSettings {
        public static String backgroundPath = "snake/bg.png";
        public static boolean tileBackground = true;
        public static boolean parallax = true;
        public static boolean fixedAspect = true;
    }

    public static class Toggles {
        public static boolean hideNames = false;
        public static boolean hideSkins = false;
        public static boolean hideCells = false;
    }

    public static class Options {
        public static boolean extendedFlag = false;
        public static boolean probeOnJoin = false;
    }

    public static String nameKey = "name";
    public static boolean showNames = true;
    public static boolean showMass = true;
    public static boolean showLeaderboard = true;
    public static boolean darkTheme = true;
    public static boolean showGrid = true;
    public static boolean showChat = true;
    public static boolean showMinimap = true;
    public static boolean showScore = true;
    public static boolean showFood = true;
    public static boolean showVirus = true;
    public static boolean showSpectators = false;
    public static boolean autoRespawn = false;
    public static boolean smoothCamera = true;
    public static String defaultSkin = "pumpkin";
    public static boolean showDebug = false;
    public static boolean useFbo = true;
    public static boolean useMipmaps = true;
    public static boolean useLinearFilter = true;
    /**
     * This is the only final setting; every other field here can be reassigned at runtime.
     */
    public static final Pixmap.Format textureFormat = Pixmap.Format.RGBA8888;

    static {
        SeasonalEvent defaultEvent = SeasonalEvent.NONE;
        Pixmap.Format alternativeFormat = Pixmap.Format.LuminanceAlpha;
    }
}
