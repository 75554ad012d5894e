package com.renmenex.blob.Other;

import android.net.Uri;

import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.SeasonalEvent;

import j.b.a.q.k_2;

public class GameSettings {

    /**
     * Mutable statics shared app-wide without synchronization; these values are the defaults until
     * something assigns them.
     */
    public static class BackgroundOptions {
        public static String backgroundImage = "";
        public static float backgroundScale = 1.0f;
        public static boolean backgroundRepeat = false;
        public static boolean backgroundHighQuality = false;
        public static boolean backgroundEnabled = false;
    }

    public static class DepthOptions {
        public static boolean depthEnabled = false;
        public static String depthImage = "";
        /**
         * Defaults to true, the same as the dp.ro fallback of 1 on theme import.
         */
        public static boolean depthRotate = true;
        public static float depthStrength = 0.0f;
    }

    public static String playerNick = "";

    // Theme Options
    public static class ThemeOptions {
        public static boolean showChallenges = false;
        /**
         * Separate from the top-level darkMode and previewColors below, which ColorPalette and the
         * theme import read.
         */
        public static boolean darkMode = true;
        public static boolean previewColors = false;
    }

    public static boolean darkMode = true;
    public static boolean previewColors = false;

    public static String playerToken;
    public static String deviceId;
    public static String fbChannel = "";

    public static boolean escPressed = true;
    public static boolean infoUpdateAvailable = true;
    public static boolean sessionActive = false;


    public static boolean useTints = true;
    public static boolean usePastelGrid = false;
    public static boolean cellAnimationsLocked = false;
    public static boolean fpsVisible = true;
    public static boolean accelerometerEnabled = true;
    public static boolean gyroscopeEnabled = true;
    public static boolean glowOutline = true;
    public static boolean antialiasingEnabled = true;
    public static boolean saveReplays = true;
    public static boolean muteChat = false;
    public static boolean autoHidePlayerNames = false;
    public static boolean autoHideSkins = false;
    public static boolean autoHideMass = false;
    public static boolean autoHideFood = false;
    public static boolean darkTheme = false;
    public static boolean playMusic = true;
    public static boolean vibrations = true;
    public static boolean emission = true;
    public static boolean showGrid = true;
    public static boolean showBorders = true;
    public static boolean showMinimap = true;
    /**
     * HALLOWEEN switches special cells to seasonal skins in HalloweenHelper.
     */
    public static SeasonalEvent gameMode = SeasonalEvent.NONE;
    /**
     * Gates the Halloween event only when getActiveEvent is called with showsBaseSub true.
     */
    public static boolean showEvents = true;
    public static boolean hardwareCursor = false;
    public static boolean honorDoNotDisturb = false;
    public static boolean headsUpNotifications = false;
    public static boolean verticalMapSwipe = false;
    public static Region serverRegion = Region.EU;
    public static boolean selfVisibilityOption = true;
    public static boolean p2pMode = false;
    public static String stripevt = "";
    public static Uri externalTheme = null;
    public static int mapPlayerLimit = 20;
    public static int mapOpenMap = 0;
    public static boolean rainbowMode = true;

    public static final k_2.c CellTextArbitraryFormat = k_2.c.RGB565;
    /**
     * Background textures share the cell format, so changing CellTextArbitraryFormat changes both.
     */
    public static final k_2.c BackgroundTextArbitraryFormat = GameSettings.CellTextArbitraryFormat;
    public static final k_2.c ChallengeTextArbitraryFormat = k_2.c.LuminanceAlpha;

    public static class CameraOptions {
        public static float distanceToCenter = 0.0f;
        public static float snapRatio = 0.0f;
        public static boolean fovEnabled = false;
    }

    // Notification settings per type, with a master switch
    public static class VisibilityOptions {
        /**
         * Master switch: when false, OSNotificationExtender suppresses every known type regardless
         * of the per-type flags; only UNKNOWN still shows.
         */
        public static boolean notificationsEnabled = true;
        public static boolean joinServerNotifications = true;
        public static boolean friendRequestNotifications = true;
        public static boolean friendAcceptedNotifications = true;
    }
    public static class ShadowOptions {
        public static float enemyShadowStrength = 0.03f;
        public static float playerShadowStrength = 0.03f;
        public static float myShadowStrength = 0.03f;
        public static boolean shadowsEnabled = false;
    }

    public static class EffectOptions {
        public static float caScalePlayer = -0.1f;
        public static float caScaleFood;
        public static float caStrength = 1.0f;
        public static float cbScalePlayer = -0.1f;
        public static boolean caScalePlayerAuto = true;
        public static boolean caScaleFoodAuto = true;
        public static boolean caStrengthAuto = true;
        public static boolean cbScalePlayerAuto = true;
        public static boolean ccStrengthAuto = true;
        public static float ccStrength;
        public static float cbScaleFood = -0.1f;
        public static float contrastStrength;

        public static float sfStrength = 17.5f;
        public static float bfStrength = 1.0f;

        public static float eeStrength = 1.0f;
    }

}
