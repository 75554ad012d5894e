/*
 * Hosts the libGDX snake game view inside a layout with a touch overlay, and reacts to game events
 * that arrive as Handler messages and EventBus events. onCreate saves and then forces the global
 * dark-mode setting, publishes a Handler on AppController whose message codes drive game-over
 * handling, rewarded ads and error dialogs, and builds the GameScreen whose world-created callback
 * wires up the touch view, HUD listeners and chat panel. The playing flag, set only through
 * setLoading, decides whether the restart buttons refresh the HUD mode buttons. EventBus delivery
 * is tied to onStart and onStop, and onDestroy restores the saved dark mode and clears the shared
 * static references only if this activity is still the current instance.
 */
package com.renmenex.blob.Snake;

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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.renmenex.blob.Activities.AuthActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ChatPanel;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Other.BillingManager;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.PurchaseFeedbackActivity;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell.GameSocket;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.render.GameScreen;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.ads.AdHandler;
import com.renmenex.blob.ads.AdManager;
import com.renmenex.blob.ads.AdWrapper;
import com.renmenex.blob.callbacks.ActivityContext;
import com.renmenex.blob.callbacks.ActivityHost;
import com.renmenex.blob.holders.BoostersUpdateEvent;
import com.renmenex.blob.holders.ExpUpdateEvent;
import com.renmenex.blob.holders.NameHolder;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class SnakeGameActivity extends AndroidApplication implements View.OnClickListener, ActivityContext, ActivityHost {
    /**
     * Shared pointer to the running activity; set in onCreate and cleared in onDestroy only while
     * it still points at this object.
     */
    public static SnakeGameActivity instance;
    AdHandler bonusProvider;
    public GameScreen snakeScene;
    public int score;
    public SnakeHud gameController;
    private int level;
    private ChatPanel chatPanel;
    private ExperienceView expView;
    private View glView;
    /**
     * Written only by setLoading and read by isSoundOn and the restart handlers.
     */
    private boolean playing = false;
    /**
     * The most recently created game-over dialog; refreshExpView retitles it only while it is
     * showing.
     */
    private SweetAlertDialog gameOverDialog;
    private CallbackManager callbackManager;
    private SnakeInputHandler inputHandler;
    private Handler handler;
    private Handler.Callback gameMessageCallback;
    private BillingManager vipDialog;
    /**
     * Becomes true the first time the VIP offer is shown, so shouldShowVip returns false for the
     * rest of this activity's life.
     */
    private boolean vipShown = false;
    /**
     * The global dark-mode value from before onCreate overrode it, written back in onDestroy.
     */
    private boolean darkModeBefore;
    /**
     * Incremented on each game-over message; together with bonusUses it must pass 5 before the VIP
     * offer appears.
     */
    private int gamesPlayed = 0;
    private int bonusUses = 0;
    private View touchLayer;
    private com.facebook.login.widget.LoginButton loginButton;
    /**
     * The callback manager created here receives every activity result in onActivityResult; a
     * successful login calls gameMessageCallback with a null message, and only when that callback
     * is set, while cancel and error do nothing.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = new com.facebook.login.widget.LoginButton(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                if (gameMessageCallback != null) {
                    gameMessageCallback.handleMessage(null);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Exit button of the dialog built in setSkinIndex: dismisses it, closes the scene and finishes
     * the activity.
     */
    private void onExitConfirmed(SweetAlertDialog dialog, SweetAlertDialog sweetAlertDialog) {
        dialog.dismiss();
        snakeScene.onClose();
        finish();
    }

    /**
     * Restart button of the setSkinIndex dialog: refreshes the HUD mode buttons only while
     * playing, then dismisses the dialog and disposes the current world.
     */
    private void onRestartConfirmed(SweetAlertDialog dialog, SweetAlertDialog sweetAlertDialog) {
        if(playing) {
            refreshGameState();
        }
        dialog.dismiss();
        snakeScene.disposeWorld();
    }

    private void onExitClicked(SweetAlertDialog sweetAlertDialog) {
        snakeScene.onClose();
        finish();
    }

    /**
     * Same restart steps for the game-over dialog, where the clicked dialog is the one passed in.
     */
    private void onRestartClicked(SweetAlertDialog sweetAlertDialog) {
        if(playing) {
            refreshGameState();
        }
        sweetAlertDialog.dismiss();
        snakeScene.disposeWorld();
    }

    /**
     * Runs one second after updateExpView schedules it and does nothing until a game-over dialog
     * has set expView; it refreshes the quest, retitles the open dialog with the current score and
     * then updates the experience bar from the player's stats.
     */
    private void refreshExpView() {
        if (expView != null) {
            gameController.refreshQuest();
            if (gameOverDialog != null && gameOverDialog.isShowing()) {
                gameOverDialog.setTitle(DialogHelper.formatScoreText(this, score));
            }
            expView.setExperience(AppController.playerData.stats, true);
        }

    }

    @Override
    public View findViewById(int viewId) {
        return super.findViewById(viewId);
    }

    /**
     * Both dimensions come from the GameScreen, so they are only meaningful after snakeScene has
     * been built in onCreate.
     */
    @Override
    public int getWidth() {
        return snakeScene.screenWidth;
    }

    @Override
    public int getHeight() {
        return snakeScene.screenHeight;
    }

    @Override
    public boolean isSoundOn() {
        return playing;
    }

    /**
     * Finishes the activity and then ends the whole process with System.exit(0).
     */
    @Override
    public void onPause2() {
        finish();
        System.exit(0);
    }

    @Override
    public void onResume2() {

    }

    /**
     * Returns the score stored by the last game-over message.
     */
    @Override
    public int getSkinIndex() {
        return score;
    }

    /**
     * Shows an exit-or-restart dialog whose title depends on the value: for example 250 gives the
     * score_result text formatted with 250, while 0 or any negative value gives the plain
     * exit_dialog prompt.
     */
    @Override
    public void setSkinIndex(int level) {
        SweetAlertDialog d = new SweetAlertDialog(this,
            SweetAlertDialog.NORMAL_TYPE);
        if (level > 0) {
            d.setTitle(String.format(getResources().getString(R.string.score_result), level));
        } else {
            d.setTitle(getString(R.string.exit_dialog));
        }
        d.setCancelButton(getString(R.string.exit), (otherDialog) -> onExitConfirmed(d, otherDialog));
        d.setConfirmButton(getString(R.string.restart), (otherDialog) -> onRestartConfirmed(d, otherDialog));
        // Focus goes to the restart button once the dialog is on screen, so key input starts
        // there.
        d.setOnShowListener(dialogInterface -> d.findViewById(R.id.confirm_button).requestFocus());
        d.show();
    }

    /**
     * Shows the game-over dialog first, so the VIP offer, when due, appears on top of it.
     */
    public void onGameOver(boolean payed) {
        showGameOverDialog();
        if (shouldShowVip()) {
            showVipDialog();
        }
    }

    /**
     * Example: not hidden, offer not yet shown, 6 games and 6 ad uses gives true; with 5 games, or
     * 5 ad uses, it gives false.
     */
    private boolean shouldShowVip() {
        return !AppController.playerData.hidden && !vipShown && gamesPlayed > 5 && bonusUses > 5;
    }

    private void showErrorRes(int resId) {
        showErrorMessage(getResources().getString(resId));
    }

    /**
     * Error dialog whose confirm button always closes the game; messages containing "MOD" also get
     * a Rules button, which opens the rules text in a plain AlertDialog, and a smaller content
     * font.
     */
    private void showErrorMessage(final String message) {
        final SweetAlertDialog dialog = new SweetAlertDialog(this,
            SweetAlertDialog.ERROR_TYPE);
        dialog.setContentText(message);
        if (message.contains("MOD")) {
            dialog.setCancelButton("Rules", (sweetAlertDialog) -> {
                sweetAlertDialog.dismissWithAnimation();
                new AlertDialog.Builder(SnakeGameActivity.this).setTitle(R.string.rules_title)
                    .setMessage(R.string.rules_description).setPositiveButton("OK", null).show();
            });
            dialog.setContentTextSize(12);
        }
        // A message of the form "text|url" opens the url after closing the game
        dialog.setConfirmClickListener((sweetAlertDialog) -> {
            // The game is closed and the activity finished before any browser intent starts.
            snakeScene.onClose();
            finish();
            if (message.contains("http")) {
                // split takes a regex, so the pipe is escaped; a message without a pipe yields one
                // part and opens nothing.
                String[] parts = message.split("\\|");
                if (parts.length > 1) {
                    Uri uri = Uri.parse(parts[1]);
                    String scheme = uri.getScheme();
                    // Only http and https schemes launch a browsable view intent; any other scheme
                    // is dropped without a message.
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(uri);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(i);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh dialog on every call and replaces the gameOverDialog reference; expView is
     * assigned here only for logged-in players, because only they get the progress view.
     */
    public void showGameOverDialog() {
        gameOverDialog = new SweetAlertDialog(this,
            SweetAlertDialog.NORMAL_TYPE);
        gameOverDialog.setTitle(DialogHelper.formatScoreText(this, score));
        gameOverDialog.setCancelButton(R.string.exit, gameOverDialog -> this.onExitClicked(gameOverDialog));
        gameOverDialog.setConfirmButton(R.string.restart, gameOverDialog -> this.onRestartClicked(gameOverDialog));
        if (AppController.isLoggedIn) {
            View progressView = getLayoutInflater().inflate(R.layout.game_over_dialog_progress, null);
            gameOverDialog.setCustomView(progressView);
            expView = (ExperienceView) progressView.findViewById(R.id.exp_progress);
        }
        gameOverDialog.setNeutralText(getString(R.string.spectate_title));
        gameOverDialog.setNeutralClickListener(null);
        gameOverDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                gameOverDialog.findViewById(R.id.confirm_button).requestFocus();
                // onCreate posts a sticky ExpUpdateEvent, so the first showing refreshes
                // experience and removes it; later showings skip this unless a new sticky event
                // has been posted.
                if (EventBus.getDefault().getStickyEvent(ExpUpdateEvent.class) != null) {
                    updateExpView(null);
                    EventBus.getDefault().removeStickyEvent(ExpUpdateEvent.class);
                }
            }
        });
        // Both dismissal and cancel clear the pending experience that game-over message 0 stored.
        gameOverDialog.setOnDismissListener(dialog -> ExperienceView.clearPending());
        gameOverDialog.setOnCancelListener(dialog -> ExperienceView.clearPending());
        // A dialog shown on a finishing activity can fail because its window is gone, so showing
        // is skipped then.
        if (!isFinishing()) {
            gameOverDialog.show();
        }
    }

    /**
     * The offer's confirm action needs a logged-in player with level above 0: it creates a
     * BillingManager whose callback starts the VIP subscription, otherwise it shows a toast and
     * opens the login screen. vipShown is set as soon as the offer is shown, whatever the player
     * chooses.
     */
    private void showVipDialog() {
        PurchaseFeedbackActivity feedback = new PurchaseFeedbackActivity(this);
        DialogHelper.showVipDialog(this, true, (SweetAlertDialog sweetAlertDialog) -> {
            if (AppController.isLoggedIn && AppController.playerData.getLevel() > 0) {
                vipDialog = new BillingManager(feedback,
                    (Handler.Callback) msg -> {
                        vipDialog.subscribeVip();
                        return false;
                    });
                sweetAlertDialog.dismiss();
            } else {
                Toaster.show(getString(R.string.you_must_log_in), 2);
                startActivity(new Intent(SnakeGameActivity.this, AuthActivity.class));
            }
            Analytics.logEvent("VIPDescriptionDialogInGame", "action", "get_it");
        });
        vipShown = true;
    }

    /**
     * Results go to the login callback manager and, once a VIP purchase has started, to its
     * billing helper, before the framework handling in super.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        if (vipDialog != null) {
        vipDialog.billingHelper.handleActivityResult(requestCode, responseCode, intent);}
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onClick(View v) {
        inputHandler.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set before anything else so that code reached from the steps below can
        // already find this activity.
        instance = this;
        AppController.initGameData();
        // The old value is saved before dark mode is forced on, so the theme branch below always
        // applies here.
        darkModeBefore = GameSettings.darkMode;
        GameSettings.darkMode = true;
        AppController.gameMode.resetLobbyFlags();
        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        }
        Analytics.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bonusProvider = new AdWrapper(this);
        // Message codes: 0 game over, 1 connection closed, 8 cannot connect, 9 server message
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                System.gc();
                if (isFinishing()) {
                    return false;
                }
                switch (message.what) {
                    case 0:
                        // arg1 carries the score and arg2 the level of the finished game.
                        score = message.arg1;
                        level = message.arg2;
                        gamesPlayed++;
                        AdManager.addGameTime(level);
                        ExperienceView.setPendingExperience(AppController.playerData.stats);
                    // Example: level 13 with an ad ready shows the ad and counts a bonus use
                    // without a game-over dialog; level 13 with no ad shows the dialog; level 12
                    // refreshes the HUD, shows the dialog and returns true.
                    if (level > 12) {
                        if (bonusProvider.isReady()) {
                            bonusProvider.show();
                            bonusUses++;
                        } else {
                            showGameOverDialog();
                        }
                        refreshGameState();
                        return false;
                    }
                    refreshGameState();
                        showGameOverDialog();
                        return true;
                    case 1:
                        showErrorRes(R.string.connection_closed);
                        return true;
                    case 8:
                        showErrorRes(R.string.cant_connect);
                        return true;
                    case 9:
                        // The server text is read from the "message" key of the message bundle.
                        String msg = message.getData().getString("message");
                        showErrorMessage(msg);
                        return true;
                }
                return false;
            }
        });
        // Game code posts its messages through this shared handler; onDestroy sets it back to
        // null.
        AppController.handler = handler;

        com.badlogic.gdx.backends.android.AndroidApplicationConfiguration config = new com.badlogic.gdx.backends.android.AndroidApplicationConfiguration();
        // When the game world exists, startGame binds input and HUD to it, and the chat panel is
        // created on the UI thread because it builds views.
        snakeScene = new GameScreen(new GameScreen.WorldCreatedListener() {

            private void createChat() {
                chatPanel = new ChatPanel(SnakeGameActivity.this, snakeScene);
            }

            @Override
            public void onWorldCreated(SnakeGameManager world) {
                startGame(world);
                runOnUiThread(() -> createChat());
            }
        });
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_snake_game_gdx, null);
        glView = initializeForView(snakeScene, config);
        // Adding the GL view at index 0 draws it beneath the layout's other children, leaving the
        // touch overlay and HUD on top.
        layout.addView(glView, 0);
        setContentView(layout);
        touchLayer = layout.findViewById(R.id.touch_view);
        // The input handler is created before the HUD because SnakeHud takes it as an argument.
        inputHandler = new SnakeInputHandler(this);
        gameController = new SnakeHud(this, inputHandler);
        gameController.layoutControls();
        Analytics.styleViews((ViewGroup) getWindow().getDecorView(), false);

        // This sticky event is what makes the first game-over dialog refresh the experience bar
        // when it is shown.
        EventBus.getDefault().postSticky(new ExpUpdateEvent());
        initFacebook();
    }

    /**
     * Binds the touch overlay and the HUD score listener to the new world; minimap bounds are
     * computed only when the minimap setting is on, and the leaderboard is bound only when leaders
     * are enabled.
     */
    private void startGame(final SnakeGameManager world) {
        SnakeTouchView touchView = (SnakeTouchView) findViewById(R.id.touch_view);
        touchView.setGame(world);
        world.setListener(gameController.scoreListener);
        if (Settings.showMinimap) {
            gameController.updateSnakeBounds(world, snakeScene.screenWidth, snakeScene.screenHeight, touchView);
        }
        if (GameSettings.showLeaders) {
            gameController.bindLeaderBoard(world, this);
        }
    }

    public void refreshGameState() {
        gameController.updateModeButtons(playing);
    }

    /**
     * The value passed in becomes the playing flag.
     */
    @Override
    public void setLoading(boolean loading) {
        playing = loading;
    }

    @Override
    public ChatPanel getDrawer() {
        return chatPanel;
    }

    /**
     * A NameHolder event closes the scene and finishes the activity.
     */
    @Subscribe
    public void accountBusyError(NameHolder nameHolder) {
        snakeScene.onClose();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The guard keeps the destruction of an older instance from clearing shared state that a
        // newer instance already owns.
        if (instance == this) {
            instance = null;
            ChatHandler.setChatListener(null);
            AppController.handler = null;
            bonusProvider.onDestroy();
            AppController.initGameData();
            GameSettings.darkMode = darkModeBefore;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return inputHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return inputHandler.onKeyUp(keyCode, event);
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

        // Immersive sticky mode requires API level 19, so older devices keep the default system
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Called both by EventBus and directly from the game-over dialog with a null event; the
     * refresh is delayed one second and happens only for logged-in players whose dialog has an
     * experience view.
     */
    @Subscribe(sticky = false)
    public void updateExpView(ExpUpdateEvent event) {
        if (AppController.isLoggedIn && expView != null) {
            expView.postDelayed(() -> refreshExpView(), 1000);
        }
    }

    /**
     * When boosters change, the handshake is sent again on the current world's socket, but only if
     * both the world and its socket exist.
     */
    @Subscribe
    public void updateBoostersState(BoostersUpdateEvent event) {
        GameSocket sock;
        if (snakeScene.world != null && (sock = snakeScene.world.socket) != null) {
            sock.sendHandshake();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // activity is visible.
        EventBus.getDefault().register(SnakeGameActivity.this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(SnakeGameActivity.this);
        super.onStop();
    }

    /**
     * Every generic motion event is forwarded to the touch overlay and reported as consumed,
     * whatever the overlay does with it.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (touchLayer != null) {
            touchLayer.dispatchGenericMotionEvent(ev);
        }
        return true;
    }
}
