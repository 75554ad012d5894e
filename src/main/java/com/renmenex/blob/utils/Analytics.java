/*
 * Nearly all state lives in AppController's static fields. init stores the device's input modes
 * there for isTvMode and supportsExternalControls. connectTo and prepareJoin set the server
 * address and region that isReadyToPlay, currentServer and saveServerAddress read. The logging
 * methods turn their arguments into Firebase events named by category. Many public methods only
 * forward to another one under a second name. Its own preferences file holds just the first-open
 * flags of register, and every call reaches resources through the application context.
 */
package com.renmenex.blob.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Color;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.StoreType;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.callbacks.Resettable;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The app's shared helper: event logging (Firebase Analytics), the device and the player's
 * state as the screens ask for it, the steps before a game starts, and small view and math helpers.
 */
public class Analytics {
    // Set from the server config: use the "testVersion" entry of the version check.
    public static boolean useTestVersion = false;

    /**
     * Separate from AppController.getPreferences; only register writes here, one "shown_" flag per
     * screen class.
     */
    private static final String PREFS = "analytics";
    private static boolean itemsSynced = false;

    /**
     * The application context lets these static helpers run without an activity and keeps no
     * activity alive.
     */
    private static Context context() {
        return AppController.getAppContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Finds how the device is driven: a TV, a hardware keyboard, a gamepad.
     */
    public static void init(Context ctx) {
        UiModeManager ui = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        AppController.tvMode = ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        Configuration config = ctx.getResources().getConfiguration();
        // Only a QWERTY keyboard configuration sets keyboardMode; no keyboard or a 12-key pad
        // leaves it false.
        AppController.keyboardMode = config.keyboard == Configuration.KEYBOARD_QWERTY;
        // Cleared before the scan so that a repeated init reflects the devices attached now.
        AppController.gamepadMode = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // Each source mask is compared with the whole constant, so every bit of the gamepad or
            // joystick source must be present. One matching device is enough.
            if (device != null && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                AppController.gamepadMode = true;
            }
        }
    }

    // Logging

    public static void logEvent(String category, String action, String label) {
        // The category is the Firebase event name, and action and label go in as parameters under
        // those names.
        Bundle b = new Bundle();
        b.putString("action", action);
        b.putString("label", label);
        FirebaseAnalytics.getInstance(context()).logEvent(category, b);
    }

    public static void trackEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }

    public static void logValue(String category, String name, int value) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("value", value);
        FirebaseAnalytics.getInstance(context()).logEvent(category, b);
    }

    /**
     * This overload goes through logEvent, so name lands under the "action" key and value under
     * "label", not under "name" and "value" as in the int overload.
     */
    public static void logValue(String category, String name, String value) {
        logEvent(category, name, value);
    }

    public static void logFloatValue(String category, String name, float value) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putFloat("value", value);
        FirebaseAnalytics.getInstance(context()).logEvent(category, b);
    }

    /**
     * The duration goes under "millis" rather than "value".
     */
    public static void logTiming(String category, String name, int millis) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("millis", millis);
        FirebaseAnalytics.getInstance(context()).logEvent(category, b);
    }

    public static void trackScreen(Activity activity) {
        // Screens are logged as a screen_view event labelled with the activity's simple class
        // name.
        logEvent("screen_view", "open", activity.getClass().getSimpleName());
    }

    public static void saveAccountKey(String key) {
        FirebaseAnalytics.getInstance(context()).setUserId(key);
    }

    public static void setTeamTag(String tag) {
        FirebaseAnalytics.getInstance(context()).setUserProperty("team_tag", tag);
    }

    // Device and versions

    public static short getVersion() {
        // The version code is narrowed to short, so codes above 32767 wrap: 40000 becomes 40000 -
        // 65536 = -25536.
        return (short) DeviceInfo.getVersionCode();
    }

    public static int getVersionCode() {
        return DeviceInfo.getVersionCode();
    }

    public static int getProtocolVersion() {
        // Widened back from the short, so it carries the same wrapped value as getVersion.
        return getVersion();
    }

    /**
     * The minor protocol version of the snake server.
     */
    public static short getSubVersion() {
        // Always 0.
        return 0;
    }

    public static String getAndroidId() {
        // A null ANDROID_ID becomes an empty string, so callers never get null.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device, client and admin ids below all return the same ANDROID_ID value.
     */
    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getClientId() {
        return getAndroidId();
    }

    public static String getAdminId() {
        return getAndroidId();
    }

    /**
     * MD5 of the text as lower-case hex: the "crc" of API requests.
     */
    public static String hash(String text) {
        try {
            // The digest covers the UTF-8 bytes of the text.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff turns a negative byte into 0..255 before formatting. Byte -1 gives
            // "ff" and byte 10 gives "0a", always two digits, with Locale.ROOT.
            for (byte b : digest) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a null text, yields an empty string instead of throwing.
            return "";
        }
    }

    public static StoreType getStoreType() {
        // Always GP; getMarket returns the same.
        return StoreType.GP;
    }

    public static StoreType getMarket() {
        return getStoreType();
    }

    public static boolean isTvMode() {
        return AppController.tvMode;
    }

    public static boolean hasTouchInput() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * With a touch screen the split buttons act when they are released.
     */
    public static boolean isAutoSplitEnabled() {
        return hasTouchInput();
    }

    public static boolean supportsExternalControls() {
        // True when any of the three flags set by init holds.
        return AppController.tvMode || AppController.keyboardMode || AppController.gamepadMode;
    }

    public static boolean isOnline() {
        // No ConnectivityManager or no active network gives false. A connected network is reported
        // without checking that any host answers.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first-start text has been shown: its OK clears "first_start".
     */
    public static boolean isStartupDialogShown() {
        // An absent key reads as true, so this stays false until the flag is written false.
        return !AppController.getPreferences().getBoolean("first_start", true);
    }

    // Player and shop

    public static boolean isLoggedIn() {
        return AppController.isLoggedIn;
    }

    public static boolean isSpectating() {
        return AppController.isSpectating;
    }

    public static GameMode getGameMode() {
        return AppController.gameMode;
    }

    public static boolean isCoinShopEnabled() {
        // The coin shop follows the login state.
        return AppController.isLoggedIn;
    }

    /**
     * A premium skin can be used when the player owns it.
     */
    public static boolean isPremiumSkinAvailable(String skin) {
        if (skin == null) return false;
        for (ShopItem item : AppController.skinsById.values()) {
            // An owned shop item with the same name, ignoring case, is enough.
            if (item.owned && skin.equalsIgnoreCase(item.name)) return true;
        }
        // Free skins of the premium list, and level skins once the player's level is reached.
        if (com.renmenex.blob.Other.SkinConfig.freeSkinNames.contains(skin)) return true;
        for (java.util.Map.Entry<Integer, String> level : com.renmenex.blob.Other.SkinConfig.sizeNames.entrySet()) {
            // isLoggedIn is tested before playerData is read, so a logged-out player never reaches
            // that dereference. For example, an entry keyed 10 passes at level 12 and fails at
            // level 9.
            if (level.getValue().equals(skin) && AppController.isLoggedIn
                    && AppController.playerData.stats.getLevel() >= level.getKey()) return true;
        }
        return false;
    }

    /**
     * The skin catalogue has to be loaded before the skins list opens, while it is empty.
     */
    public static boolean needsItemSync() {
        // An empty premium map is taken as a catalogue not yet loaded.
        return AppController.premiumSkinsById.isEmpty();
    }

    public static void refreshItems() {
        // Sets the flag only; nothing is fetched here.
        itemsSynced = true;
    }

    public static void saveSettings() {
        saveServerAddress();
    }

    /**
     * Keeps the chosen server for the next start.
     */
    public static void saveServerAddress() {
        // apply() writes asynchronously, so this returns before the file is updated.
        AppController.getPreferences().edit()
                .putString("serverAddress", AppController.serverAddress)
                .putString("serverRegion", AppController.serverRegion)
                .apply();
    }

    // Servers and starting a game

    private static ServerInfo currentServer() {
        // Null when the current address is not in the server map, which the mode checks below
        // treat as false.
        return AppController.serversByAddress.get(AppController.serverAddress);
    }

    public static boolean isMinionMode() {
        ServerInfo s = currentServer();
        return s != null && GameMode.MINION.getName().equalsIgnoreCase(s.gameModeName);
    }

    public static boolean isDualMode() {
        ServerInfo s = currentServer();
        // Dual matches either the enum or the server's mode name, ignoring case.
        return s != null && (s.gameMode == GameMode.DUAL || GameMode.DUAL.getName().equalsIgnoreCase(s.gameModeName));
    }

    /**
     * Snake servers listen on port 8050.
     */
    public static boolean isSnakeServer(String address) {
        return address != null && address.endsWith(":8050");
    }

    /**
     * The game's own servers (its domain, or official entries of the server list) get the
     * player's token; player-hosted and other servers do not.
     */
    public static boolean isTrustedServer(String address) {
        if (address == null) return false;
        ServerInfo s = AppController.serversByAddress.get(address);
        // A listed server decides by its mode: anything but UNOFFICIAL counts as the game's own.
        if (s != null) return s.gameMode != GameMode.UNOFFICIAL;
        // Unlisted addresses lose the port after the last colon before the domain check.
        // "eu.game.example:443" gives "eu.game.example", which passes.
        String host = address.contains(":") ? address.substring(0, address.lastIndexOf(':')) : address;
        return host.endsWith(".game.example");
    }

    public static boolean isReadyToPlay() {
        return AppController.serverAddress != null && !AppController.serverAddress.isEmpty();
    }

    public static boolean canStartGame() {
        return isReadyToPlay();
    }

    public static void connectTo(String host, int port) {
        // Host and port are joined as given, with no checks, and become the address isReadyToPlay
        // looks at.
        AppController.serverAddress = host + ":" + port;
    }

    /**
     * A friend's or a listed room's server is joined directly.
     */
    public static void prepareJoin() {
        // The region takes the address itself, and the lobby name is emptied.
        AppController.serverRegion = AppController.serverAddress;
        AppController.lobbyName = "";
    }

    public static void prepareGameJoin() {
        prepareJoin();
    }

    public static void savePrivateServer(String address, int betValue) {
        ServerInfo s = AppController.serversByAddress.get(address);
        // An entry is created only for an unknown address, so a listed server keeps its mode. The
        // bet is updated either way.
        if (s == null) {
            s = new ServerInfo();
            s.ip = s.host = address;
            s.gameMode = GameMode.PRIVATE;
            AppController.serversByAddress.put(address, s);
        }
        s.betValue = betValue;
    }

    /**
     * Settings are saved, then the game starts through the callback on the main thread.
     */
    public static void prepareGame(Activity activity, Handler.Callback callback) {
        // Preferences are saved before the callback is queued. The callback receives a fresh
        // Message, and its return value is ignored.
        AppController.savePreferences();
        activity.runOnUiThread(() -> callback.handleMessage(Message.obtain()));
    }

    public static void waitForResponse(Activity activity, Handler.Callback callback) {
        prepareGame(activity, callback);
    }

    /**
     * A screen's description is shown (reset) the first time it opens.
     */
    public static void register(Resettable screen) {
        // The flag is keyed by simple class name, so every instance of one screen class shares it.
        String key = "shown_" + screen.getClass().getSimpleName();
        if (!prefs().getBoolean(key, false)) {
            // The flag is stored before reset runs, so the description appears only once even if
            // reset throws.
            prefs().edit().putBoolean(key, true).apply();
            screen.reset();
        }
    }

    public static void addListener(Resettable screen) {
        register(screen);
    }

    public static boolean shouldFinishGuideAfterRegion() {
        return true;
    }

    // Views

    public static void styleAdapter(ArrayAdapter adapter, Context context) {
        // Sets the platform's simple spinner dropdown row layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public static void styleSpinnerAdapter(ArrayAdapter adapter, Context context) {
        styleAdapter(adapter, context);
    }

    /**
     * Makes every view under root focusable or not; in the game keys go to the game, not to
     * the buttons.
     */
    public static void applyToViews(ViewGroup root, boolean focusable) {
        // Recurses into nested groups; root itself keeps its focusability.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            v.setFocusable(focusable);
            if (v instanceof ViewGroup) applyToViews((ViewGroup) v, focusable);
        }
    }

    public static void styleViews(ViewGroup root, boolean focusable) {
        applyToViews(root, focusable);
    }

    /**
     * Greys the icon out once all is done.
     */
    public static void markCompleted(ImageView view, boolean completed) {
        if (completed) {
            ColorMatrix m = new ColorMatrix();
            // Saturation 0 renders the icon in grey. Clearing removes any colour filter, not only
            // this one.
            m.setSaturation(0);
            view.setColorFilter(new ColorMatrixColorFilter(m));
        } else {
            view.clearColorFilter();
        }
    }

    /**
     * A banner with an icon and a line of text at the top (or bottom) of the screen; color -1
     * keeps the default text colour. Safe to call from any thread.
     */
    public static void showBanner(int iconRes, String text, int color, int durationMs, boolean top) {
        // Everything is posted to the main looper, so background callers never touch views
        // themselves.
        new Handler(Looper.getMainLooper()).post(() -> {
            Context ctx = context();
            LinearLayout layout = new LinearLayout(ctx);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xCC000000);
            int pad = (int) spToPx(8f);
            layout.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(ctx);
            icon.setImageResource(iconRes);
            layout.addView(icon, new LinearLayout.LayoutParams((int) spToPx(24f), (int) spToPx(24f)));
            TextView tv = new TextView(ctx);
            tv.setText(text);
            // -1 is 0xFFFFFFFF, opaque white, so both branches give white for it.
            tv.setTextColor(color == -1 ? 0xFFFFFFFF : color);
            tv.setPadding(pad, 0, 0, 0);
            layout.addView(tv);
            Toast toast = new Toast(ctx);
            toast.setView(layout);
            // A Toast has only two lengths: above 2000 ms it is long, otherwise short.
            toast.setDuration(durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // The offset from the edge is four paddings, about 32 sp in pixels.
            toast.setGravity((top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL, 0, pad * 4);
            toast.show();
        });
    }

    public static float spToPx(float sp) {
        // Uses the display metrics, so the system font scale enlarges the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context().getResources().getDisplayMetrics());
    }

    public static float scaleSize(float sp) {
        return spToPx(sp);
    }

    // Math

    /**
     * Linear from from to to over duration; elapsed past duration gives to.
     */
    public static float interpolate(float from, float to, float duration, float elapsed) {
        // A zero or negative duration returns to at once, avoiding division by zero. From 0 to 10
        // over 4 at elapsed 1 gives 2.5.
        if (duration <= 0 || elapsed >= duration) return to;
        if (elapsed <= 0) return from;
        return from + (to - from) * (elapsed / duration);
    }

    public static boolean isSameColor(Color a, Color b) {
        // Null on either side gives false, even when both are null.
        return a != null && b != null && a.equals(b);
    }

    public static boolean colorsEqual(Color a, Color b) {
        return isSameColor(a, b);
    }

    /**
     * Angle in degrees of the line from (x1, y1) to (x2, y2).
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        // atan2 gives -180..180 degrees with 0 along +x, so (0, 0) to (0, 1) is 90.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
