/*
 * Hosts the libGDX game surface inside an Android activity and wires touch input, the HUD, the
 * chat panel, ads, billing and Facebook sharing around it. Game events arrive as Messages on
 * AppController.handler, and onGameMessage turns them into game-over dialogs, delayed ads or error
 * alerts. The exit and restart buttons on those dialogs call stopGame with finish, or restartGame,
 * on the shared GameContext. EventBus registration lasts from onStart to onStop and delivers
 * experience, booster and name events. A sticky ExpUpdateEvent posted in onCreate lets the first
 * game-over dialog refresh its experience view.
 */
package com.renmenex.blob.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ChatPanel;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Drawing.GameHud;
import com.renmenex.blob.Drawing.TouchView;
import com.renmenex.blob.Other.BillingManager;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.PurchaseFeedbackActivity;
import com.renmenex.blob.R;
import com.renmenex.blob.ads.AdHandler;
import com.renmenex.blob.ads.AdManager;
import com.renmenex.blob.ads.AdWrapper;
import com.renmenex.blob.callbacks.ActivityContext;
import com.renmenex.blob.callbacks.ActivityHost;
import com.renmenex.blob.game.GameContext;
import com.renmenex.blob.holders.BoostersUpdateEvent;
import com.renmenex.blob.holders.ExpUpdateEvent;
import com.renmenex.blob.holders.NameHolder;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.ui.input.ControlListener;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

public class GameActivity extends AndroidApplication implements ActivityContext, ActivityHost, View.OnClickListener {
    @SuppressLint("StaticFieldLeak")
    public static GameActivity instance;
    /**
     * True between onStart and onStop.
     */
    public static boolean visible;
    public GameContext gameView;
    public ControlListener inputHandler;
    public GameHud renderer;
    /**
     * Taken from arg1 of a game-over message; used in the game-over dialog title and returned by
     * getSkinIndex.
     */
    public int score;
    AdHandler adHandler;
    /**
     * Created only when a logged-in player with positive XP accepts the VIP dialog; until then it
     * is null, which is why onActivityResult checks it.
     */
    private BillingManager messageHandlerState;
    private SweetAlertDialog exitDialog;
    private int level;
    private ExperienceView expView;
    private View touchView;
    /**
     * Set through setLoading; updateRenderer passes it to the HUD, and the restart handlers
     * refresh controls only while it is true.
     */
    private boolean paused = false;
    private ChatPanel chatPanel;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Stored by shareScore and invoked with a null message only when a share succeeds.
     */
    private Handler.Callback shareCallback;
    /**
     * Set after the first VIP offer, which blocks any further offer for the life of this activity.
     */
    private boolean restartPending = false;
    /**
     * Counts game-over messages; the VIP offer needs it above 5.
     */
    private int startCount = 0;
    /**
     * Counts ads shown through showAd; the VIP offer also needs it above 5.
     */
    private int retryCount = 0;

    /**
     * onActivityResult forwards every result to callbackManager, which is how the share dialog's
     * outcome reaches the callback registered here.
     */
    private void initShare()
    {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(GameActivity.this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // Only success notifies the caller of shareScore; cancel and error are ignored, so
                // that caller never hears of them.
                if(shareCallback != null) shareCallback.handleMessage(null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Posted one second after a game over above level 12 when an ad is ready, and each call raises
     * retryCount toward the VIP threshold.
     */
    private void showAd()
    {
        adHandler.show();
        retryCount ++;
    }

    /**
     * Callback given to the BillingManager: any message it receives starts a VIP subscription, and
     * the method reports the message as not handled.
     */
    private boolean onAdMessage(Message message)
    {

        messageHandlerState.subscribeVip();
        return false;

    }

    /**
     * Code 0 is a game over with the score in arg1 and the level in arg2. Codes 1 and 8 show fixed
     * connection errors, and code 9 shows the text stored under "message". It returns true for
     * handled codes, and false for unknown codes, while finishing, and on the ad path above level
     * 12.
     */
    private boolean onGameMessage(Message message)
    {
        System.gc();
        if(!isFinishing()) {
            switch (message.what) {
                case 0:
                    score = message.arg1;
                    level = message.arg2;
                    startCount++;

                    // Both calls run before any dialog is built; the experience queued here is
                    // later cleared by the dialog's dismiss and cancel listeners.
                    AdManager.addGameTime(level);
                    ExperienceView.setPendingExperience(AppController.playerData.stats);

                    // Above level 12, a ready ad shows only the delayed showAd and no
                    // game-over dialog here. If the ad is not ready, the dialog still shows.
                    // For example, level 13 with a ready ad gets only the ad, while level 12
                    // always gets the dialog.
                    if (level > 12) {
                        if(adHandler.isReady()) {
                            if(!isFinishing())
                            getWindow().getDecorView().postDelayed(this::showAd, 1000);
                        }
                        else {
                            showGameOverDialog(true);
                        }
                        updateRenderer();
                        return false;
                    }
                    updateRenderer();


                    // Passing true makes showGameOverDialog wait one second before showing.
                    showGameOverDialog(true);

                    return true;
                case 1:
                    showMessageRes(R.string.connection_closed);
                    return true;
                case 8:
                    showMessageRes(R.string.cant_connect);
                    return true;
                case 9:
                    showMessage(message.getData().getString("message"));
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void showMessageRes(int resId)
    {
        showMessage(getResources().getString(resId));
    }

    /**
     * Type 1 builds an error-style alert. Text containing "MOD" also gets a rules button and
     * 12-size text. Confirming always stops the game and closes the activity, and opens a link
     * first if the text carries one.
     */
    private void showMessage(String msg)
    {
        SweetAlertDialog dlg = new SweetAlertDialog(this, 1);
        dlg.setContentText(msg);
        if(msg.contains("MOD")) {
            dlg.setCancelButton(getString(R.string.rules_title), this::showRulesDialog);
            dlg.setContentTextSize(12);
        }
        dlg.setConfirmClickListener(confirmDialog -> openLinkAndFinish(msg, confirmDialog));
        dlg.show();
    }

    private void showRulesDialog(SweetAlertDialog dialog)
    {
        dialog.dismissWithAnimation();
        new AlertDialog.Builder(this).setTitle(R.string.rules_title).
                setMessage(R.string.rules_description)
                .setPositiveButton("OK", null).show();

    }

    /**
     * The link is the segment after the first "|" and is used only when the text contains "http"
     * and that segment parses with an http or https scheme. For "notice|<address>|x", parts[1] is
     * "<address>". Anything else just finishes.
     */
    private void openLinkAndFinish(String link, SweetAlertDialog dialog) {
        gameView.stopGame();

        finish();


        if (link.contains("http")) {
            String[] parts = link.split("\\|");
            if (parts.length > 1) {
                Uri uri = Uri.parse(parts[1]);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Exit handler for the dialog built in setSkinIndex: dismisses that dialog, stops the game and
     * closes the activity.
     */
    private void onExitConfirmed(SweetAlertDialog previousDialog, SweetAlertDialog dialog) {
        previousDialog.dismiss();
        gameView.stopGame();

        finish();
    }

    /**
     * Refreshes HUD controls only while paused, then dismisses the dialog and restarts the game.
     */
    private void onRestartConfirmed(SweetAlertDialog previousDialog, SweetAlertDialog dialog) {
        if (paused) {
            updateRenderer();
        }

        previousDialog.dismiss();

        gameView.restartGame();
    }

    /**
     * Exit button of the game-over dialog; unlike onExitConfirmed, it finishes without dismissing
     * the dialog first.
     */
    private void onExitClicked(SweetAlertDialog dlg) {
        gameView.stopGame();

        finish();

    }

    private void onRestartClicked(SweetAlertDialog dlg) {
        if (paused) {
            updateRenderer();
        }

        dlg.dismiss();

        gameView.restartGame();
    }

    /**
     * Clears the dim behind the dialog and focuses the restart button. If a sticky ExpUpdateEvent
     * is waiting, it schedules an experience refresh and removes the event, so the refresh happens
     * once per posted event.
     */
    private void onExitDialogShown(DialogInterface dialogInterface) {
        exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View viewById = exitDialog.findViewById(R.id.confirm_button);

        if (viewById != null) {
            viewById.requestFocus();

            ExpUpdateEvent exp = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ExpUpdateEvent.class);
            if (exp != null) {
                updateExpView(null);
                org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(ExpUpdateEvent.class);
            }

        }
    }

    /**
     * Runs one second after being posted, by which time the activity may already be finishing.
     */
    private void showExitDialog()
    {
        if(!isFinishing()) exitDialog.show();
    }


    /**
     * Closes the activity and then ends the whole process with status 0.
     */
    @Override
    public void onPause2() {
        finish();
        System.exit(0);
    }


    @Override
    public void onResume2() {

    }

    @Override
    public void setLoading(boolean value) {
        paused = value;
    }


    @Override
    public ChatPanel getDrawer() {
        return chatPanel;
    }

    @Override
    public int getHeight() {
        return gameView.screenHeight;
    }

    @Override
    public int getWidth() {
        return gameView.screenWidth;
    }

    @Override
    public int getSkinIndex() {
        return score;
    }

    @Override
    public boolean isSoundOn() {
        return paused;
    }

    /**
     * Titles the dialog with the formatted score when it is positive and with the exit prompt
     * otherwise, so 0 gives the plain exit question. Its buttons either exit or restart.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public void setSkinIndex(int score) {
        SweetAlertDialog dlg = new SweetAlertDialog(this, 0);
        if (score > 0) {
            dlg.setTitle(String.format(getResources().getString(R.string.score_result), score));
        } else {
            dlg.setTitle(getString(R.string.exit_dialog));
        }

        dlg.setCancelButton(getString(R.string.exit), confirm -> onExitConfirmed(dlg, confirm));
        dlg.setConfirmButton(getString(R.string.restart), confirm -> onRestartConfirmed(dlg, confirm));

        dlg.setOnShowListener(dialogInterface -> {
            View viewById = dlg.findViewById(R.id.confirm_button);
            viewById.requestFocus();
        });
        dlg.show();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }


    /**
     * Sends generic motion events such as joystick or mouse input to the touch view and always
     * reports them as consumed.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (touchView != null) {
            touchView.dispatchGenericMotionEvent(event);
        }
        return true;
    }

    /**
     * Results go to Facebook's callback manager first and then to billing, but only if a
     * BillingManager exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if(messageHandlerState != null) messageHandlerState.billingHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        inputHandler.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        AppController.initGameData();
        AppController.gameMode.resetLobbyFlags();

        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        }

        Analytics.trackScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adHandler = new AdWrapper(this);

        // Installed before the game view is created so that game messages from the start reach
        // onGameMessage.
        AppController.handler = new Handler(this::onGameMessage);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // Create the gameView we will use to draw
        gameView = new GameContext(world -> {

            TouchView touchView = (TouchView) findViewById(R.id.touch_view);
            touchView.setGame(world);

            world.setListener(renderer.blobListener);

            if (GameSettings.showJoystick) {
                renderer.setupJoystick(world, gameView.screenWidth, gameView.screenHeight, touchView);
            }

            if (GameSettings.showLeaders) {
                renderer.showLeaderBoard(world, GameActivity.this);
            }

        });

        RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_game_gdx, null);
        // Inserted at index 0 so the layout's own views, including the touch view, draw above the
        // game surface.
        mainLayout.addView(initializeForView(gameView, config), 0);

        setContentView(mainLayout);
        touchView = mainLayout.findViewById(R.id.touch_view);

        inputHandler = new ControlListener(this);

        renderer = new GameHud(this, inputHandler);
        renderer.layoutButtons();

        renderer.onCleanup();

        if (GameSettings.replayMode) {
            renderer.showReplayLayout();
        }

        chatPanel = new ChatPanel(this, gameView);
        Analytics.applyToViews((ViewGroup) getWindow().getDecorView(), false);

        // The event is sticky so it stays until onExitDialogShown reads and removes it;
        // updateExpView subscribes without sticky delivery, so registering in onStart does not
        // consume it.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ExpUpdateEvent());

        initShare();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only for the current instance: it detaches the chat listener and message
        // handler, releases ads and resets game data.
        if (instance == this) {
            instance = null;

            ChatHandler.setChatListener(null);
            AppController.handler = null;
            adHandler.onDestroy();
            AppController.initGameData();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        return inputHandler.onKeyDown(keycode, e);
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        return inputHandler.onKeyUp(keycode, e);
    }

    @Override
    protected void onPause() {
        AppController.setPaused(false, this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        AppController.setPaused(true, this);


        super.onResume();

        // From API 19 on, the decor view's system UI flags are set again on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(4102);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        // Registration is paired with onStop, so subscriber methods receive events only while the
        // activity is started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        visible = false;
        super.onStop();
    }

    /**
     * Any NameHolder event stops the game and closes the activity.
     */
    @org.greenrobot.eventbus.Subscribe
    public void accountBusyError(NameHolder nameReservedEvent) {
        gameView.stopGame();

        finish();

    }

    public void onGameOver(boolean isGracefulSocketError) {

        showGameOverDialog(isGracefulSocketError);

        // VIP feature promotion inside game
        if (shouldShowVip()) {
            showVipOffer();
        }
    }

    /**
     * Example: a player who is not hidden, with startCount 6, retryCount 6 and no earlier offer,
     * gets true; 5 for either count gives false.
     */
    private boolean shouldShowVip()
    {
        return !AppController.playerData.hidden
                && !restartPending && startCount > 5 && retryCount > 5;
    }

    /**
     * Builds a new dialog on each call and replaces exitDialog. Only logged-in players get the
     * progress layout and a new expView; otherwise expView keeps any earlier value. With graceful
     * set, showing waits one second through showExitDialog; otherwise the dialog shows at once
     * unless the activity is finishing.
     */
    public void showGameOverDialog(boolean graceful) {
        exitDialog = new SweetAlertDialog(this, 0);
        exitDialog.setTitle(DialogHelper.formatScoreText(this, score));
        exitDialog.setCancelButton(R.string.exit, this::onExitClicked);
        exitDialog.setConfirmButton(R.string.restart, this::onRestartClicked);



        if (AppController.isLoggedIn) {
            View content = getLayoutInflater().inflate(R.layout.game_over_dialog_progress, null);

            exitDialog.setCustomView(content);

            expView = (ExperienceView) content.findViewById(R.id.exp_progress);
        }

        exitDialog.setNeutralText(getString(R.string.spectate_title));
        exitDialog.setNeutralClickListener(null);

        exitDialog.setOnShowListener(this::onExitDialogShown);

        exitDialog.setOnDismissListener(dialog -> ExperienceView.clearPending());
        exitDialog.setOnCancelListener(dialog -> ExperienceView.clearPending());

        if (!isFinishing()) {
            if (graceful) {
                getWindow().getDecorView().postDelayed(this::showExitDialog, 1000);

            } else {
                exitDialog.show();
            }
        }
    }

    /**
     * Does nothing without an experience view. Otherwise it updates the quest view, retitles a
     * showing dialog with the current score and animates the player's stats into the bar.
     */
    private void refreshExpView() {
        if (expView != null) {
            renderer.updateQuestView();

            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.setTitle(DialogHelper.formatScoreText(this, score));
            }

            expView.setExperience(AppController.playerData.stats, true);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void updateBoostersState(BoostersUpdateEvent event) {
        // Any booster change resends the handshake, but only when a world and its socket both
        // exist.
        if (gameView.world != null && gameView.world.socket != null) {
            gameView.world.socket.sendHandshake();
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = false)
    public void updateExpView(ExpUpdateEvent event) {
        if (AppController.isLoggedIn && expView != null) {
            // The refresh is posted one second later on the view's own queue, and only for
            // logged-in players whose dialog has a progress view.
            expView.postDelayed(this::refreshExpView, 1000);
        }
    }

    private void showVipOffer() {

        // Created before the dialog so that onVipDialogResult can pass it to the BillingManager.
        PurchaseFeedbackActivity messageHandler = new PurchaseFeedbackActivity(this);

        DialogHelper.showVipDialog(this, true, d -> onVipDialogResult(messageHandler, d));

        restartPending = true;
    }

    private void onVipDialogResult(PurchaseFeedbackActivity messageHandler, SweetAlertDialog d) {
        // Logged-in players with positive XP get a BillingManager, which reports back through
        // onAdMessage. Everyone else sees a login toast and is sent to AuthActivity. The click is
        // logged in both cases.
        if (AppController.isLoggedIn && AppController.playerData.getXp() > 0) {
            messageHandlerState = new BillingManager(messageHandler, this::onAdMessage);

            d.dismiss();

        } else {
            Toaster.show(getString(R.string.you_must_log_in), 2);

            startActivity(new Intent(this, AuthActivity.class));
        }

        Analytics.logEvent("VIPDescriptionDialogInGame", "action", "get_it");
    }

    /**
     * Does nothing, and stores no callback, when Facebook cannot show link content; otherwise
     * shares a fixed link and hashtag quoting the given result text.
     */
    public void shareScore(Handler.Callback callback, String result)
    {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareCallback = callback;

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.game.example")).setShareHashtag(new ShareHashtag.Builder().setHashtag("#blob_game").build())
                    .setQuote(result).build();

            shareDialog.show(content);
        }
    }

    public void updateRenderer()
    {
        renderer.updateControlsForState(paused);
    }
}
