/*
 * Application singleton that holds process-wide game state in static fields (player, server
 * choice, game mode, shop and quest data, session flags), which screens, network code and the
 * renderer read and write directly. onCreate sets up push notifications, analytics, the image
 * loader and the skin cache. It then restores the saved login type and token from default
 * SharedPreferences and requests the player's info. savePreferences writes user settings back, and
 * restoreSession reloads server, skin and account data. A one-second timer watches the timestamp
 * kept by setPaused and notifies the pause listener after a long gap.
 */
package com.renmenex.blob;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.GuestTokenStore;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Notifications.NotificationActionHandler;
import com.renmenex.blob.Notifications.NotificationReceivedHandler;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.Other.SettingsStore;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.UserTagsReporter;
import com.renmenex.blob.callbacks.ActivityHost;
import com.renmenex.blob.network.ApiRequest;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.onesignal.OneSignal;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AppController extends Application {
    private static AppController instance;
    public static int gameModeIndex = 1;
    public static Handler handler;
    public static PlayerInfo playerData;
    public static HashMap<Integer, PlayerInfo> playersById;

    public static RequestQueue requestQueue;
    private static ActivityHost pauseListener;
    private static boolean paused;
    private static long pausedAt;
    /**
     * Volatile because ServerFetchThread writes serverAddress and gameMode on its own thread while
     * other threads read them; serverAddress stays null until a fetch sets it.
     */
    public static volatile String serverAddress, serverRegion = "", lobbyName = "";
    public static volatile GameMode gameMode = GameMode.FFA;
    public static boolean showAds = false;
    public static boolean showNews = false;
    public static boolean debugMode = false;
    public static boolean isLoggedIn = false;
    public static LoginType loginType = LoginType.NO_LOGIN;
    public static final HashMap<String, ServerInfo> serversByAddress = new HashMap<>();
    public static final HashMap<Integer, ShopItem> premiumSkinsById = new HashMap<>();
    public static final HashMap<Integer, ShopItem> skinsById = new HashMap<>();
    public static final ArrayList<ShopItem> boosters = new ArrayList<>();
    public static final ArrayList<RankedEntry> quests = new ArrayList<>();
    public static final HashMap<Integer, String[]> questTextsById = new HashMap<>();
    public static Date lastLoginDate = null;
    public static Date lastSyncDate = null;
    // Game session state: set by the game screens and the socket, read by the renderer and input.
    public static boolean isSpectating = false;
    public static boolean disconnected = false;
    public static boolean pendingBonus = false;
    public static boolean pendingReset = false;
    public static boolean pendingUpdate = false;
    public static final HashMap<String, Object> sessionCache = new HashMap<>();
    public static int serverVersionCode = 0;
    public static int renderQuality = 5;
    public static boolean showActiveCells = false;
    public static boolean followPointer = false;
    public static boolean followWhiteCells = false;
    // Input devices: a TV, a hardware keyboard or a gamepad take the volume keys for zoom.
    public static boolean tvMode = false;
    public static boolean keyboardMode = false;
    public static boolean gamepadMode = false;

    /**
     * A missing VERSION_CODE defaults to the current code, so a fresh install skips migration and
     * only a different stored code triggers it; writing the code afterwards makes the migration
     * run once per change.
     */
    private void upgradePreferences(SharedPreferences preferences) {
        if (preferences.getInt("VERSION_CODE", 277) != 277) {
            migratePreferences(preferences);
        }
        preferences.edit().putInt("VERSION_CODE", 277).apply();
    }

    /**
     * The server list and skins load for everyone; account data loads only when a login type is
     * stored and a token is present.
     */
    public static void restoreSession() {
        ServerApi.loadServers(null);
        ServerApi.loadSkins(null, SkinCategory.YOUTUBE, null);
        if (loginType != LoginType.NO_LOGIN && ApiRequest.authToken != null) {
            ServerApi.loadMyInfo(null);
            // Marked logged in before the info reply arrives; savePreferences then persists the
            // current login type and token.
            isLoggedIn = true;
            savePreferences();
            ServerApi.loadRelations(null, FriendEventType.FRIEND, null);
            // Once the owned items arrive, the free-coins booster prompt is shown.
            ServerApi.loadMyItems(msg -> {
                RewardUi.showFreeCoinsBooster();
                return true;
            });
            ServerApi.loadQuestNames(null);
        }
    }

    /**
     * instance is assigned at the start of onCreate, so this method and everything built on it
     * (getPreferences, getRequestQueue) need onCreate to have run.
     */
    public static synchronized Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Returns the stamp in epoch seconds and zeroes it only when consume is true and the paused
     * flag is set; the idle timer passes false, so it never clears the stamp.
     */
    public static long consumePausedTime(boolean consume) {
        long ret = pausedAt;
        if (paused && consume) {
            pausedAt = 0;
        }
        return ret;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getAppContext());
        }
        return requestQueue;
    }

    /**
     * The listener is handed out only while the paused flag is set; otherwise the result is null.
     */
    public static ActivityHost getPauseListener() {
        if (AppController.getInstance().isPaused()) {
            return pauseListener;
        } else {
            return null;
        }
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
     * alpha; disk entries older than two days (172800 seconds) count as expired and are fetched
     * again.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.no_photo);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getAppContext())
                .defaultDisplayImageOptions(builder.build())
                .diskCache(new LimitedAgeDiskCache(
                        getAppContext().getCacheDir(),
                        TimeUnit.DAYS.toSeconds(2)))
                .build();

        ImageLoader.getInstance().init(config);
    }

    public static void initGameData() {
        SettingsStore.loadSettings();
    }

    private void migratePreferences(SharedPreferences preferences) {
        SkinBitmapCache.getInstance().resetUnlocks(preferences);
    }

    /**
     * Writes are applied asynchronously. The left-hand flag is stored as the inverse of rightSide,
     * so rightSide true saves leftHandControl false. The token goes under key tn, the same key
     * onCreate reads it from.
     */
    public static void savePreferences() {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString("premSkinName", GameSettings.premSkinName);
        preferencesEditor.putString("skinType", GameSettings.skinType);
        preferencesEditor.putInt("loginType", loginType.getId());
        preferencesEditor.putString("tn", ApiRequest.authToken);
        preferencesEditor.putString("region", GameSettings.region.toString());
        preferencesEditor.putBoolean("showJoystick", GameSettings.showJoystick);
        preferencesEditor.putBoolean("leftHandControl", !GameSettings.rightSide);
        preferencesEditor.putBoolean("showDirectionPointer", GameSettings.showDirectionPointer);
        preferencesEditor.putBoolean("floatingDirectionPointer", GameSettings.floatingDirectionPointer);
        preferencesEditor.putBoolean("swapButtons", GameSettings.swapButtons);
        preferencesEditor.putBoolean("darkTheme", GameSettings.darkMode);
        preferencesEditor.apply();
    }

    /**
     * Stores the flag and the listener; only clearing the flag stamps pausedAt with the current
     * epoch second, which is the time the idle timer measures from.
     */
    public static void setPaused(boolean set, ActivityHost listener) {
        paused = set;
        pauseListener = listener;
        if (!set) {
            pausedAt = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Menu positions are zero-based and GameMode ids are one-based: index 0 selects id 1.
     */
    public static void setGameMode(int index) {
        gameMode = GameMode.fromId(index + 1);
    }

    /**
     * Ticks every second from start-up and only reads the stamp, never consuming it.
     */
    private void startIdleTimer() {
        Timer mainTimer = new Timer();
        TimerTask mainTask = new TimerTask() {
            public void run() {
                long pausedAt = AppController.consumePausedTime(false);
                // Notify the listener once more than two minutes have passed since the recorded time
                if (!AppController.this.isPaused() && pausedAt != 0) {
                    // Example: with stamp 1000, at second 1121 the test 1120 < 1121 holds and
                    // onPause2 fires; it fires again on each later tick until setPaused restamps
                    // it.
                    if (pausedAt + 120 < System.currentTimeMillis() / 1000) {
                        AppController.pauseListener.onPause2();
                    }
                }
            }
        };
        mainTimer.schedule(mainTask, 0, 1000);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Order matters: instance must be set before getAppContext or getPreferences are used, and the
     * login type and token are read back before loadMyInfo is sent.
     */
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseAnalytics.getInstance(this);
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationOpenedHandler(new NotificationActionHandler());
        builder.setNotificationReceivedHandler(new NotificationReceivedHandler());
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        // Opened and received notifications go to the two handlers; while the app is in focus they
        // still appear as system notifications.
        builder.init();
        UserTagsReporter.clearUserTags();
        playerData = new PlayerInfo();
        playersById = new HashMap<>();
        new HashMap<>();
        initImageLoader();
        // The skin cache registers the built-in skins, which every skin list reads from the registry.
        SkinBitmapCache.getInstance();
        Analytics.init(this);
        SharedPreferences pref = getPreferences();
        initGameData();
        // Migration runs after settings are loaded and before the login data is read from the same
        // preferences.
        upgradePreferences(pref);
        loginType = LoginType.fromId(pref.getInt("loginType", 0));
        ApiRequest.authToken = pref.getString("tn", null);
        GuestTokenStore.loadGuestToken();
        ServerApi.loadMyInfo(null);
        startIdleTimer();
    }

    public void setRegion(Region region) {
        GameSettings.region = region;
        savePreferences();
    }
}
