/*
 * Process-wide settings held as public static fields, grouped into nested classes that need no
 * instances because they hold only static fields. Other classes read and write the fields
 * directly, with no locking or change notification. For example, ColorPalette reads darkMode and
 * customTheme, CustomThemeDialogs writes the background and depth groups, and
 * OSNotificationExtender reads VisibilityOptions. Values start from the initializers below, and
 * fields without one start at null, 0 or false. The trailing alias fields give some groups second
 * names that resolve to the same static fields.
 */
package com.renmenex.blob.Other;

import android.net.Uri;

import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.SeasonalEvent;

import com.badlogic.gdx.graphics.Pixmap;

public class GameSettings {

    /**
     * Theme codes carry backgroundEnabled, backgroundImage, backgroundHighQuality and
     * backgroundRepeat; backgroundScale and backgroundAlpha are not part of a theme code.
     */
    public static class BackgroundOptions {
        public static String backgroundImage = "";
        public static float backgroundScale = 1.0f;
        public static boolean backgroundRepeat = false;
        public static boolean backgroundHighQuality = false;
        public static boolean backgroundEnabled = false;
        public static float backgroundAlpha = 1.0f;
    }

    /**
     * All four fields round-trip through theme codes as dp.e, dp.f, dp.ro and dp.s.
     */
    public static class DepthOptions {
        public static boolean depthEnabled = false;
        public static String depthImage = "";
        public static boolean depthRotate = true;
        public static float depthStrength = 0.0f;
    }

    public static String playerName = "";

    // Theme Options
    public static class ThemeOptions {
        /**
         * These fields are separate from the top-level darkMode and previewColors below;
         * ColorPalette, ModActionDialog and the theme import read the top-level darkMode.
         */
        public static boolean showChallenges = false;
        public static boolean darkMode = true;
        public static boolean previewColors = false;
        public static boolean enabled = false;
        public static boolean hideOthers = false;
        public static boolean showUnknownPlayers = true;
    }

    /**
     * When true, ColorPalette serves slots 101 and 102 in place of 1 and 2, and the moderation
     * form uses white input text; a theme import can change it.
     */
    public static boolean darkMode = true;
    public static boolean previewColors = false;

    /**
     * No initializer, so both stay null until assigned.
     */
    public static String playerToken;
    public static String deviceId;
    public static String fbChannel = "";

    /**
     * escPressed and infoUpdateAvailable start true, while sessionActive starts false.
     */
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
    public static boolean playMusic = true;
    public static boolean vibration = true;
    public static boolean emission = true;
    public static boolean showGrid = true;
    public static boolean showCellBorder = true;
    public static boolean showMinimap = true;
    public static boolean showMass = true;
    /**
     * HalloweenHelper.applyHalloweenSkin swaps skins on special cells only while this is
     * HALLOWEEN.
     */
    public static SeasonalEvent seasonalEvent = SeasonalEvent.NONE;
    /**
     * HalloweenHelper.getActiveEvent, when called with showsBaseSub true, also requires this to be
     * true, even inside the date window.
     */
    public static boolean halloweenStuff = true;
    public static boolean hardwareCursor = false;
    public static boolean honorDoNotDisturb = false;
    public static boolean headsUpNotifications = false;
    public static boolean verticalMapSwipe = false;
    /**
     * EU until changed.
     */
    public static Region region = Region.EU;
    public static boolean selfVisibilityOption = true;
    public static boolean p2pMode = false;
    public static String stripevt = "";
    public static Uri externalTheme = null;
    /**
     * mapPlayerLimit starts at 20 and mapOpenMap at 0.
     */
    public static int mapPlayerLimit = 20;
    public static int mapOpenMap = 0;
    public static boolean rainbowMode = true;

    /**
     * RGB565 packs 16 bits per pixel with no alpha channel; the background format is defined as
     * this same value, while the challenge format is LuminanceAlpha.
     */
    public static final Pixmap.Format CellTextArbitraryFormat = Pixmap.Format.RGB565;
    public static final Pixmap.Format BackgroundTextArbitraryFormat = GameSettings.CellTextArbitraryFormat;
    public static final Pixmap.Format ChallengeTextArbitraryFormat = Pixmap.Format.LuminanceAlpha;

    public static class CameraOptions {
        public static float distanceToCenter = 0.0f;
        public static float snapRatio = 0.0f;
        public static boolean fovEnabled = false;
    }

    // Notification settings per type, with a master switch
    public static class VisibilityOptions {
        /**
         * With this false, OSNotificationExtender keeps every known type hidden, though unknown
         * pushes still show.
         */
        public static boolean enabled = true;
        /**
         * A per-type flag set to false suppresses that type; for example, friendRequest false
         * hides friend request pushes while enabled is true.
         */
        public static boolean joinServer = true;
        public static boolean friendRequest = true;
        public static boolean friendAccepted = true;
    }
    public static class ShadowOptions {
        /**
         * The three shadow strengths share a default of 0.03, and shadowsEnabled starts off.
         */
        public static float enemyShadowStrength = 0.03f;
        public static float playerShadowStrength = 0.03f;
        public static float myShadowStrength = 0.03f;
        public static boolean shadowsEnabled = false;
        public static boolean join = false;
    }

    public static class EffectOptions {
        public static float caScalePlayer = -0.1f;
        /**
         * No initializer, so 0.
         */
        public static float caScaleFood;
        public static float caStrength = 1.0f;
        public static float cbScalePlayer = -0.1f;
        public static boolean caScalePlayerAuto = true;
        public static boolean caScaleFoodAuto = true;
        public static boolean caStrengthAuto = true;
        public static boolean cbScalePlayerAuto = true;
        public static boolean ccStrengthAuto = true;
        /**
         * ccStrength and contrastStrength also start at 0, unlike the -0.1 scale defaults around
         * them.
         */
        public static float ccStrength;
        public static float cbScaleFood = -0.1f;
        public static float contrastStrength;

        public static float sfStrength = 17.5f;
        public static float bfStrength = 1.0f;

        public static float eeStrength = 1.0f;

        public static float markerAlpha = 0.5f;
        public static float markerScale = 1.0f;
        public static float effectScale = 1.0f;
        public static int particleCount = 35;
        public static int particleLifetime = 35;
        public static boolean probeServer = false;
        public static boolean extraMode = false;
        public static boolean autoStart = false;
    }

    // Set by the settings screen and SettingsStore, read by the menu, the game and the snake mode.
    public static String accountKey;
    /**
     * Both start null until assigned.
     */
    public static String guestToken;
    // The chosen premium skin (null for none) and the category of the chosen skin.
    public static String premSkinName;
    /**
     * Starts as an empty string, while premSkinName starts null.
     */
    public static String skinType = "";
    public static boolean highlightFriends = true;
    public static boolean showFriends = true;
    public static boolean showNames = true;
    public static boolean newFont = false;
    public static boolean optimizeNames = false;
    public static boolean advancedMinimap = false;
    public static boolean showLeaders = true;
    public static boolean showSkins = true;
    public static boolean onlyFriendsSkins = false;
    public static boolean showJoystick = true;
    public static boolean stopOnRelease = false;
    public static boolean specMode = false;
    // Split buttons on the right and the joystick on the left; "left hand control" is the opposite.
    public static boolean rightSide = true;
    public static boolean swapButtons = false;
    public static boolean showDirectionPointer = true;
    public static boolean floatingDirectionPointer = false;
    public static boolean directionLines = false;
    public static boolean showChat = true;
    // The macro buttons: double and max split (sized by Macro).
    public static boolean extraSplitButtons = false;
    /**
     * When true, ColorPalette.getColor returns the customised set, otherwise the defaults; theme
     * export and import leave it untouched.
     */
    public static boolean customTheme = false;
    // Keep the chosen server instead of looking up a new one.
    public static boolean keepIp = false;
    public static boolean serverChanged = false;
    public static boolean dcEnabled = false;
    public static boolean skinsEnabled = true;
    public static boolean showLevelUpRewards = true;
    public static boolean shadowJoinEnabled = false;
    public static boolean shadowModeEnabled = false;
    public static boolean shadowModeAllowed = false;
    public static boolean controlsEnabled = true;
    public static boolean joystickStatic = false;

    // Replays
    public static boolean replayMode = false;
    /**
     * An empty path and a null Uri by default.
     */
    public static String replayPath = "";
    public static Uri replayUri = null;
    // Client version the replay being played was recorded with.
    public static int clientVersion;
    // One snapshot per 25 ticks (1 s): a saved replay holds about the last minute.
    public static int maxReplaySnapshots = 60;
    public static boolean secondHeaderFlag = false;

    // Protocol flags the server sends or the client asks for
    public static boolean shortPackets = false;
    /**
     * Every protocol flag in this group starts false.
     */
    public static boolean shortMousePackets = false;
    public static boolean shortNamesPackets = false;
    public static boolean legacyMode = false;
    public static boolean resetEnabled = false;
    public static boolean sendInitialPing = false;
    public static boolean sendEndSignal = false;
    public static boolean fastMode = false;
    public static boolean fastSync = false;
    public static boolean useSkinIds = false;
    public static boolean extraNames = false;

    // Rendering and HUD
    public static boolean altColors = false;
    /**
     * In this group only showClanTags, animatedPremium, renderNames, strokeText, showHats and
     * hudEnabled start true.
     */
    public static boolean stackCoins = false;
    public static boolean stackingEnabled = false;
    public static boolean useCustomShader = false;
    public static boolean minimalMode = false;
    public static boolean showCellMarkers = false;
    public static boolean showClanTags = true;
    public static boolean highlightOwnClan = false;
    public static boolean hideOtherSkins = false;
    public static boolean animatedPremium = true;
    public static boolean renderNames = true;
    public static boolean strokeText = true;
    public static boolean hidePointer = false;
    public static boolean lowDetail = false;
    public static boolean showMarkers = false;
    public static boolean freezeBlobs = false;
    public static boolean showHats = true;
    public static boolean hudEnabled = true;
    public static boolean leftMarginEnabled = false;

    // The sliders and boxes of the settings screen's extra settings
    public static class ExtraSettings {
        // Controls opacity and size offsets, -0.5 to 0.5.
        public static float opacity = 0f;
        /**
         * buttonsScale, cameraZoom and both animation speeds start at 0 like opacity, while
         * chatTextSize starts at 1.
         */
        public static float buttonsScale = 0f;
        public static float chatTextSize = 1f;
        public static float cameraZoom = 0f;
        public static float sizeAnimSpeed = 0f;
        public static float moveAnimationSpeed = 0f;
        public static boolean liveScore = false;
        public static boolean showFps = false;
        public static boolean inGameZoom = true;
        public static boolean showChatSuffix = true;
        // Vibration length factors when being eaten and when eating.
        public static float deathVibration = 0f;
        /**
         * The two factors differ by default: 0 for deathVibration and 17.5 for killVibration.
         */
        public static float killVibration = 17.5f;
        public static float directionLinesWidth = 1f;
        public static float directionLinesAlpha = 1f;
    }

    // Joystick size and side and bottom margins (offsets around the default).
    public static class Joystick {
        public static float size = 0f;
        public static float margin1 = 0f;
        public static float margin2 = 0f;
        public static boolean oldType = true;
    }

    // Size and margin of the macro (double and max split) buttons.
    public static class Macro {
        public static float size = 0f;
        public static float margin = 0f;
        public static boolean tripleSplit = false;
    }

    public static class DisplayOptions {
        public static boolean showAllUsers = true;
        public static boolean showViruses = true;
    }

    public static class DebugOptions {
        public static boolean logRenderStats = false;
    }

    public static class DeprecatedOptions {
        public static boolean showPING = false;
    }

    public static class Theme {
        public static boolean themeFlag = false;
    }

    public static class ServerNotice {
        public static boolean shown = false;
    }

    public static class SoundFlags {
        public static boolean offscreenTouchSeen = false;
        public static boolean remapTouches = false;
    }

    // Other names the code reads the same settings under
    public static ExtraSettings eff, effects;
    /**
     * Like every alias field here, joy and joystick are never assigned, so they stay null. Because
     * these classes hold only static fields, an access such as joy.size resolves to Joystick.size
     * and works even on null.
     */
    public static Joystick joy, joystick;
    /**
     * cam and camera are typed Macro, not CameraOptions, so cam.size reads Macro.size.
     */
    public static Macro cam, camera;
    /**
     * Notifications and visibility both reach VisibilityOptions.
     */
    public static VisibilityOptions visibility, Notifications;
    public static EffectOptions effectOptions;
    /**
     * theme is typed DisplayOptions, not ThemeOptions or Theme.
     */
    public static DisplayOptions theme;
}
