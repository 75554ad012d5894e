/*
 * Runs the main menu for MenuActivity. It reads the activity's views, writes connection, mode and
 * skin state into the static fields of AppController and GameSettings, and opens the other
 * screens. In onClick, Play goes through joinServer. That either looks up room info via
 * RoomLocator and onServerInfo or goes straight to joinDefaultMode, and both paths end in
 * Analytics.prepareGame calling startGame. Results from the servers list (code 50) and the skins
 * list (code 33) come back through onActivityResult, and any other code goes to the billing helper
 * made when the VIP dialog is confirmed.
 */
package com.renmenex.blob.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.DailyRewardActivity;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.PurchaseFeedbackActivity;
import com.renmenex.blob.Other.BillingManager;
import com.renmenex.blob.Other.TaskScheduler;
import com.renmenex.blob.Other.TaskRunner;
import com.renmenex.blob.Other.RoomLocator;
import com.renmenex.blob.R;
import com.renmenex.blob.ServerFetchThread;
import com.renmenex.blob.Snake.SnakeGameActivity;
import com.renmenex.blob.lobby.PrivateServerListDialog;
import com.renmenex.blob.lobby.RoomLobby;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Toaster;
import com.renmenex.blob.utils.Analytics;

public class MenuController {

    /**
     * Every view, intent, resource and screen launch goes through this reference.
     */
    MenuActivity activity; //parent activity
    private final SharedPreferences prefs;
    /**
     * Created only in onVipDialogConfirm and null until then, so onActivityResult checks it before
     * forwarding.
     */
    private BillingManager purchaseFlow;
    /**
     * Set when Play opens a RoomLobby for TS2v2 or BATTLE_ROYALE; stopMatch uses it to close that
     * lobby's waiting dialog.
     */
    private RoomLobby pendingBattle;

    @SuppressLint("SetTextI18n")
    public MenuController(MenuActivity parent, SharedPreferences prefs) {

        activity = parent;
        this.prefs = prefs;

        AppController.restoreSession();

        // resetConnection hands this handler to ServerFetchThread, so messages from the lookup
        // thread reach updateIpText.
        activity.handler = new Handler(this::updateIpText); //to receive the messages from server thread

        TaskScheduler.start(new TaskScheduler.Config(3, 8));
        TaskRunner.Config runnerConfig = new TaskRunner.Config(4, 12);
        // shareApp is reached only through this runner; nothing else here calls it.
        TaskRunner.setAction(this::shareApp);
        TaskRunner.start(runnerConfig);

    }

    public void startScreen (Intent intent){
        activity.startActivity(intent);
    }

    public void startActivityForResultIntent(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void showHint() //show random hint from resources strings
    {

        TextView hints = activity.tvHint;
        // Without a hint view there is nothing to animate, so the method does nothing.
        if (hints == null) {
            return;
        }

        String[] hintsArray = getResources().getStringArray(R.array.hints);
        // The cast truncates toward zero, so each index from 0 to length-1 is equally likely.
        final String hint = hintsArray[(int) (Math.random() * hintsArray.length)];
        // Skips the animation when the random pick equals the text already shown, so with a single
        // hint every later call stops here.
        if (hint.equals(hints.getText().toString())) {
            return;
        }

        AlphaAnimation anima = new AlphaAnimation(1.0f, 0f);
        anima.setDuration(500);
        // One repeat in REVERSE mode fades from 1.0 to 0 over 500 ms and back over another 500 ms.
        // The text swap in onAnimationRepeat therefore happens while the view is fully
        // transparent, and the whole change takes about a second.
        anima.setRepeatCount(1);
        anima.setRepeatMode(Animation.REVERSE);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //at this point animation is invisible
                hints.setText(hint);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        hints.startAnimation(anima); //start animation
    }

    @SuppressLint("SetTextI18n")
    public void resetConnection(boolean forced) {

        // With keepIp on, only a forced call (the refresh icon) clears the server; other calls
        // keep the current one.
        if (GameSettings.keepIp && !forced) {
            return;
        }

        activity.tvIP.setText("IP: ");
        // Clearing serverRegion makes Play route by mode until a named server is set again.
        AppController.serverAddress = "";
        AppController.serverRegion = "";
        AppController.gameMode = GameMode.fromName((String) activity.gameModesSpinner.getSelectedItem());

        // Messages this thread posts arrive at updateIpText through activity.handler.
        new ServerFetchThread(GameSettings.region, activity.handler).start(); //start thread that looks up a server

    }

    public Resources getResources() {
        return activity.getResources();
    }

    public void onClick(View v) {

        // Read once per click, though only the Play branch uses it.
        final String name = activity.tvNickname.getText().toString();

        switch (v.getId()) {

            // All four booster views act like the coins container: guests go to login, logged-in
            // players go to the coins screen.
            case R.id.exp_booster_plus_mark:
            case R.id.mass_booster_plus_mark:
            case R.id.iv_exp_booster_mark:
            case R.id.iv_mass_booster_mark:

                if (!AppController.isLoggedIn) {
                    Toaster.showText("Boosters: " + activity.getString(R.string.you_must_log_in), 2);
                    startScreen(new Intent(activity, AuthActivity.class));
                } else {
                    startScreen(new Intent(activity, CoinsActivity.class));
                }

                break;
            case R.id.coins_container:

                if (!AppController.isLoggedIn) {
                    Toaster.showText(activity.getString(R.string.coins) + ": " + activity.getString(R.string.you_must_log_in), 2);
                    startScreen(new Intent(activity, AuthActivity.class));
                } else {
                    startScreen(new Intent(activity, CoinsActivity.class));
                }

                break;
            case R.id.iv_get_new_ip:
                AppController.setGameMode(prefs.getInt("mode", 0));
                // A forced reset ignores keepIp, so this refresh always asks for a new server.
                resetConnection(true);

                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.get_new_ip);
                // Overrides the resource's duration with 800 ms and plays the animation on the
                // clicked icon.
                animation.setDuration(800);
                v.setAnimation(animation);
                v.animate();
                break;

            case R.id.iv_partners:
                DialogHelper.showPartnersMenu(activity, v);
                break;

            case R.id.iv_snake:

                // Snake skips the server lookup; the address depends only on whether the region is
                // EU.
                AppController.serverAddress = GameSettings.region == Region.EU ? "ovh1.eu.game.example:8050" : "ovh1.na.game.example:8050";

                Intent snakeIntent = new Intent(activity, SnakeGameActivity.class);

                // SINGLE_TOP keeps a second game screen from stacking when one is already on top.
                snakeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startScreen(snakeIntent);

                break;

            case R.id.iv_quests:
                // A level of 0 or less is treated as not logged in, even when isLoggedIn is true.
                if (!AppController.isLoggedIn || AppController.playerData.getLevel() <= 0) {
                    Toaster.showText(activity.getString(R.string.you_must_log_in), 2);
                    startScreen(new Intent(activity, AuthActivity.class));
                } else {
                    // An available daily reward takes precedence over the quests screen.
                    if (DailyRewardActivity.isRewardAvailable()) {
                        Analytics.logEvent("DailyReward", "open", "menu");
                        startScreen(new Intent(activity, DailyRewardActivity.class));
                    } else {
                        Analytics.logEvent("Quests", "open", "menu");
                        startScreen(new Intent(activity, QuestsActivity.class));
                    }
                }
                break;

            case R.id.iv_vip_mark:
                DialogHelper.showVipDialog(activity, false, null);
                break;

            case R.id.iv_buy_vip:
                // Unlike the VIP mark, this passes a confirm callback, so only this path can start
                // a purchase.
                DialogHelper.showVipDialog(activity, false, this::onVipDialogConfirm);
                break;

            case R.id.btn_settings:
                startScreen(new Intent(activity, SettingsActivity.class));
                break;

            case R.id.tv_ip:
                activity.requestServerInfo((byte) 5);
                break;

            case R.id.btn_play:
                // Play is blocked only for a guest whose name contains "dev" in any case, is
                // shorter than 8 characters and whose level is below 30. For example, guest "Dev1"
                // at level 5 gets the hello_fake toast, while "developer" passes on length.
                if (AppController.isLoggedIn || !name.toLowerCase().contains("dev") || name.length() >= 8 || AppController.playerData.stats.getLevel() >= 30) {
                    // Name and mode are saved before joining, so the next launch starts with the
                    // current entries.
                    saveSettings();

                    if (Analytics.isReadyToPlay()) {

                        GameMode mode = GameMode.fromName((String) activity.gameModesSpinner.getSelectedItem());

                        // serverRegion is set by handleIntentIp and handleIntentData; while it is
                        // empty, routing goes by mode, and once it is set Play joins directly.
                        if (AppController.serverRegion.isEmpty()) {
                            // PRIVATE is tested on the spinner value, while the lobby modes are
                            // tested on AppController.gameMode, which resetConnection last set
                            // from the spinner.
                            if (mode == GameMode.PRIVATE)
                                new PrivateServerListDialog(activity, AppController.serverAddress);
                            else if (AppController.gameMode == GameMode.TS2v2 || AppController.gameMode == GameMode.BATTLE_ROYALE)
                                pendingBattle = new RoomLobby(activity, AppController.serverAddress, AppController.gameMode);
                            else
                                joinServer();
                        } else {
                            joinServer();
                        }

                    }
                } else {
                    Toaster.showResource(R.string.hello_fake, 2);
                }

                break;

            case R.id.iv_hexa:
                DialogHelper.showPartnerDialog(activity, R.drawable.ic_hexa, "Hexa Game", "If you like Blob you may also like Hexa game too!",
                        "https://play.google.com/store/apps/details?id=com.example.hexa", false);
                break;

            case R.id.btn_skins_list:

                Intent skinsList = new Intent(activity, SkinsListActivity.class);
                skinsList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // When items need syncing, the skins list opens only from the load callback, after
                // the server reply.
                if (Analytics.needsItemSync()) {
                    ServerApi.loadItems(null, RewardType.SKIN, message -> openSkinPicker(skinsList, message));
                } else {
                    // Request code 33 is the one onActivityResult routes to handleSkinResult.
                    startActivityForResultIntent(skinsList, 33);
                }
                break;

            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {

            case 50: //get servers list popup window result
                handleServerResult(resultCode, intent);
                break;

            case 33:
                handleSkinResult(resultCode, intent);
                break;

            // Every code other than 50 and 33 goes to the billing flow; if no purchase was
            // started, the result is dropped.
            default: //purchase flow result

                if (purchaseFlow != null) {
                    purchaseFlow.billingHelper.handleActivityResult(requestCode, resultCode, intent);
                }

                break;
        }

    }

    public void stopMatch(){
        // Guarded because pendingBattle is set only after Play opened a lobby.
        if(pendingBattle !=null) pendingBattle.dismissWaitingDialog();
    }

    public void openServersList() {
        activity.startActivityForResult(new Intent(activity, ServersListActivity.class), 50);
    }

    public boolean handleIntentIp() {

        Intent intent = activity.getIntent();

        // Nothing changes without extras, and an empty or missing "ip" extra also stops early.
        if (intent.getExtras() != null) {
            String ip = intent.getExtras().getString("ip", "");
            if (ip.isEmpty()) {
                return false;
            }
            // The extra goes into serverRegion rather than serverAddress, so the next Play press
            // joins directly instead of routing by mode.
            AppController.serverRegion = ip;
            SweetAlertDialog.DARK_STYLE = GameSettings.darkMode;
            activity.requestServerInfo((byte) 5);
        }

        // Returns false on each path, so the result never tells the caller whether an ip was
        // applied.
        return false;
    }

    public boolean handleIntentData() {

        if (activity.getIntent().getData() != null) {

            Uri uri = activity.getIntent().getData();
            String url = uri.toString();

            if (url.isEmpty()) //no data received
            {
                return false;
            }
            // A file URI carries a filesystem path; the replace strips a leftover scheme prefix if
            // the path contains one.
            if ("file".equals(uri.getScheme())) //replay file open
            {
                Analytics.logEvent("Replays", "action", "openByFileAssociation");
                GameSettings.replayMode = true;
                if (uri.getPath() != null) {
                    GameSettings.replayPath = uri.getPath().replace("file://", "");
                    startLocalGame();
                }
            } else if ("content".equals(uri.getScheme())) //replay file open
            {
                Analytics.logEvent("Replays", "action", "openFromURI");
                GameSettings.replayMode = true;
                // A content URI is kept whole in replayUri rather than as a path.
                GameSettings.replayUri = uri;
                startLocalGame();
            } else //server name
            {
                String[] tokens = url.split("/");
                AppController.serverRegion = tokens[tokens.length - 2] + ":" + tokens[tokens.length - 1];
                SweetAlertDialog.DARK_STYLE = GameSettings.darkMode;
                activity.requestServerInfo((byte) 5);
            }
        }

        return false;
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // share_text is a format string whose first placeholder receives the site link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.share_text), "https://game.example"));
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share)));
    }

    public void saveSettings() { //save user entered name and selected game mode

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", activity.tvNickname.getText().toString());
        // The position is stored, not the label; the refresh icon reads it back through
        // AppController.setGameMode.
        editor.putInt("mode", activity.gameModesSpinner.getSelectedItemPosition());
        editor.apply();

        AppController.savePreferences();
    }

    private void joinServer() {

        // A new locator is built for each join over the shared serversByAddress map, so info
        // stored by onServerInfo is seen on the next join.
        RoomLocator roomLocator = new RoomLocator(AppController.serversByAddress);

        // Only addresses already in the map get a room lookup; unknown ones join at once.
        if (roomLocator.isCachedServer(AppController.serverAddress)) {
            fetchServerInfo(roomLocator);
        } else {
            joinDefaultMode();
        }

    }

    private void startLocalGame() {
        // Replays run against a fixed local address, set before GameActivity opens.
        AppController.serverAddress = "127.0.0.1:1111";
        Intent gameIntent = new Intent(activity, GameActivity.class);
        gameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startScreen(gameIntent);
    }

    private void fetchServerInfo(RoomLocator roomLocator) {
        roomLocator.findRoom(AppController.serverAddress, this::onServerInfo);
    }

    private void joinDefaultMode() {

        if (Analytics.isMinionMode()) {
            AppController.gameMode = GameMode.MINION;
        }
        // DUAL is checked second, so when both flags hold, DUAL wins.
        if (Analytics.isDualMode()) {
            AppController.gameMode = GameMode.DUAL;
        }

        // startGame runs when prepareGame calls back with its Message.
        Analytics.prepareGame(activity, this::startGame);

    }

    private void onServerInfo(ServerInfo info) {
        // A null result or a room without coins joins at once; only a coins battle waits for the
        // confirm dialog.
        if (info != null) {
            // The info is stored in AppController.serversByAddress, the map joinServer passes to RoomLocator,
            // so a later join to this address takes the cached path.
            AppController.serversByAddress.put(info.ip, info);
            if (info.coinsBattle) {
                DialogHelper.showServerConfirmDialog(activity, info, this::joinDefaultMode);
            } else {
                joinDefaultMode();
            }
        } else {
            joinDefaultMode();
        }
    }

    private boolean startGame(Message msg) {
        Class gameClass = GameActivity.class;

        // The snake screen is chosen by server address; every other address opens GameActivity.
        if (Analytics.isSnakeServer(AppController.serverAddress)) {
            gameClass = SnakeGameActivity.class;
        }

        Intent gameIntent = new Intent(activity, gameClass);
        gameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startScreen(gameIntent);

        return false;
    }

    private boolean updateIpText(Message msg) {
        // Only what == 4 updates the label. Returning false passes every message on to the
        // Handler's own handleMessage.
        if (msg.what == 4) ////Ip address changed
        {
            activity.tvIP.setText("IP: " + AppController.serverAddress);
        }
        return false;
    }

    private boolean dismissPurchase(Message msg) {
        // Registered as the BillingManager callback in onVipDialogConfirm; it starts the VIP
        // subscription.
        purchaseFlow.subscribeVip();
        return false;
    }

    private boolean openSkinPicker(Intent skinsListIntent, Message m) {
        // The message from the item load is ignored; the skins list opens whatever the reply.
        startActivityForResultIntent(skinsListIntent, 33);
        return true;
    }

    private void onVipDialogConfirm(SweetAlertDialog dialog) {
        // Uses the same level rule as quests: a level of 0 or less counts as logged out.
        if (AppController.isLoggedIn && AppController.playerData.getLevel() > 0) //logged in
        {
            purchaseFlow = new BillingManager(new PurchaseFeedbackActivity(activity), this::dismissPurchase);
            dialog.dismiss();
        } else {
            Toaster.showText(activity.getString(R.string.you_must_log_in), 2);
            startScreen(new Intent(activity, AuthActivity.class));
        }
        // Logged on every confirm press, whether or not the purchase flow starts.
        Analytics.logEvent("VIPDescriptionDialog", "action", "get_it");
    }

    private void handleServerResult(int resultCode, Intent intent) {
        // A cancelled result or one without extras keeps the current server.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String ip = extras.getString("ip");
        activity.setServerIp(ip);
    }

    private void handleSkinResult(int resultCode, Intent intent) {
        // The skins list reports the category through the result code, so a cancel or any code
        // SkinCategory does not know changes nothing.
        if (!SkinCategory.isKnownId(resultCode)) {
            return;
        }
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        // "test" is the fallback when no skin extra is sent; for a free skin it means the nickname
        // is left alone.
        String skin = intent.getExtras().getString("skin", "test");
        boolean isPrem = intent.getExtras().getBoolean("prem", false);

        // The category is stored before the premium check, so it stays even when a premium skin is
        // rejected below.
        GameSettings.skinType = SkinCategory.fromId(resultCode).toString();

        if (isPrem) {
            // A premium skin that is not available returns without calling saveSettings.
            if (!Analytics.isPremiumSkinAvailable(skin)) {
                return;
            }
            GameSettings.premSkinName = skin;
            AppController.savePreferences();
            Analytics.logEvent("set_prem_skin", "name", GameSettings.premSkinName);
        } else {
            if (!skin.equals("test")) {
                // A free skin clears any premium skin and writes its name into the nickname field,
                // which saveSettings then stores as the name.
                GameSettings.premSkinName = null;
                activity.tvNickname.setText(skin);
            }
        }

        saveSettings();
    }

}
