/*
 * Runs the main menu screen. onCreate turns on fullscreen, builds a MenuController over the
 * default preferences, loads game data and picks the dark theme before inflating the layout. It
 * then binds the views and sends every registered click to MenuController.onClick. If the
 * controller handles intent data or an intent IP, onCreate returns early and skips the update
 * check, the hint timer and the task schedulers. onResume restarts the screen when the dark-mode
 * setting has changed, resets the connection and redraws the HUD: coins, boosters, VIP and quest
 * marks. EventBus events, delivered between onStart and onStop, refresh the HUD or open dialogs.
 */
package com.renmenex.blob.Activities;

import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.DailyRewardActivity;
import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.Other.ServerConstants;
import com.renmenex.blob.Other.TaskRunner;
import com.renmenex.blob.Other.TaskScheduler;
import com.renmenex.blob.R;
import com.renmenex.blob.ads.AdManager;
import com.renmenex.blob.ads.AdStrategy;
import com.renmenex.blob.holders.ModelHolder;
import com.renmenex.blob.holders.NameHolder;
import com.renmenex.blob.holders.EmptyHolderF;
import com.renmenex.blob.network.UpdateChecker;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.KeyboardHelper;
import com.renmenex.blob.utils.Toaster;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MenuActivity extends BaseActivity implements View.OnClickListener, ServerConstants {

    @BindView(R.id.game_mode_spinner)
    Spinner gameModesSpinner;
    @BindView(R.id.et_nickname)
    TextView tvNickname;

    @BindView(R.id.tv_ip)
    TextView tvIP;
    @BindView(R.id.iv_get_new_ip)
    ImageView ivGetNewIp;

    @BindView(R.id.coins_value)
    TextView tvCoins;
    @BindView(R.id.coins_container)
    LinearLayout coinsContainer;

    @BindView(R.id.iv_mass_booster_mark)
    ImageView ivMassBooster;
    @BindView(R.id.mass_booster_value)
    TextView tvMassBoosterValue;
    @BindView(R.id.mass_booster_plus_mark)
    ImageView ivMassBoosterPlusMark;
    @BindView(R.id.iv_exp_booster_mark)
    ImageView ivExpBooster;
    @BindView(R.id.exp_booster_value)
    TextView tvExpBoosterValue;
    @BindView(R.id.exp_booster_plus_mark)
    ImageView ivExpBoosterPlusMark;
    @BindView(R.id.iv_buy_vip)
    ImageView ivBuyVip;
    @BindView(R.id.iv_quests)
    ImageView ivQuests;
    @BindView(R.id.iv_q_completed_mark) ImageView ivqComletedMark;
    @BindView(R.id.iv_partners)
    ImageView ivPartners;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    @BindView(R.id.iv_hexa)
    public ImageView ivHexa;
    @BindView(R.id.iv_snake)
    public ImageView ivSnake;

    /**
     * Assigned in onCreate and passed to the MenuController; initNickname reads the saved "name"
     * and "mode" from it.
     */
    public static SharedPreferences sharedPreferences;
    public Handler handler;
    /**
     * Set by requestServerInfo(5). While it is showing, setServerIp writes the address into its
     * field instead of switching servers.
     */
    private SweetAlertDialog ipDialog;
    private AdStrategy lifecycleManager;
    /**
     * Receives every click and activity result, and owns the connection, hint and match handling
     * used by this screen.
     */
    public MenuController menuHelper;

    private View authActionView;
    private View vipMarkView;
    /**
     * One decelerating interpolator, reused by every coin-count animation.
     */
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Coin count last written to the HUD. 0 means nothing has been shown yet, so the next refresh
     * sets the text without animating.
     */
    private int lastCoinsValue = 0;
    /**
     * Dark-mode value the theme was built with. onResume compares it with the current setting to
     * decide whether to restart.
     */
    private boolean darkThemeApplied;
    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it.
     */
    private Timer hintTimer;

    /**
     * The listener for every view wired in onCreate and for the VIP mark; all handling lives in
     * menuHelper.
     */
    @Override
    public void onClick(View view) {
        menuHelper.onClick(view);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The controller sees the result before the base class does.
        menuHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        menuHelper = new MenuController(this, sharedPreferences);
        // Game data is loaded before the theme check and the layout, because both read
        // GameSettings.darkMode.
        AppController.initGameData();
        // setTheme must run before setContentView, or the inflated views keep the default theme.
        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo);
        }
        darkThemeApplied = GameSettings.darkMode;

        // The startup promo appears one second after creation, and only if it has not been shown
        // before.
        if (!Analytics.isStartupDialogShown()) {
            (new Handler()).postDelayed(() -> showStartupPromo(), 1000);
        }
        setContentView(R.layout.activity_menu);

        // The action bar shows the custom coins layout. It may be absent, so the VIP mark and coin
        // icon are set up only inside this check.
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            View customBar = getLayoutInflater().inflate(R.layout.coins_container, null);
            actionBar.setCustomView(customBar);
            vipMarkView = findViewById(R.id.iv_vip_mark);
            vipMarkView.setOnClickListener(this);
            Picasso.with(MenuActivity.this).load(R.drawable.coin_100).fit().centerInside().into((ImageView) customBar.findViewById(R.id.coin_mark));
        }

        // Binding must follow setContentView so the annotated fields resolve; every field use
        // below depends on it.
        ButterKnife.bind(this);

        KeyboardHelper.hideKeyboard(this);
        coinsContainer.setOnClickListener(this);
        // In TV mode the action bar, VIP, quests, mini-game, partners and booster controls are all
        // hidden.
        if (Analytics.isTvMode()) {
            if (actionBar != null) {
                actionBar.hide();
            }
            ivBuyVip.setVisibility(View.GONE);
            ivQuests.setVisibility(View.GONE);
            ivSnake.setVisibility(View.GONE);
            ivHexa.setVisibility(View.GONE);
            ivPartners.setVisibility(View.GONE);
            findViewById(R.id.boosters_container).setVisibility(View.GONE);
        }

        // Each of these ids gets the shared click listener plus the focus touch listener; every id
        // must exist in the layout.
        int[] buttonIds = new int[]{R.id.btn_play, R.id.btn_skins_list, R.id.btn_settings, R.id.iv_mass_booster_mark,
                R.id.iv_exp_booster_mark, R.id.mass_booster_plus_mark, R.id.exp_booster_plus_mark, R.id.iv_partners,
                R.id.iv_buy_vip, R.id.iv_quests};
        for (int id : buttonIds) {
            View view = findViewById(id);
            view.setOnClickListener(this);
            view.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        }

        tvIP.setOnClickListener(this);
        ivBuyVip.setOnClickListener(this);
        ivQuests.setOnClickListener(this);
        ivPartners.setOnClickListener(this);
        ivHexa.setOnClickListener(this);
        ivSnake.setOnClickListener(this);
        Picasso.with(this).load(GameSettings.darkMode ? R.drawable.get_new_ip_icon_dark : R.drawable.get_new_ip_icon).into(ivGetNewIp);
        Picasso.with(this).load(R.drawable.mass_booster_icon).resizeDimen(R.dimen.menu_booster_size, R.dimen.menu_booster_size).centerInside().into(ivMassBooster);
        Picasso.with(this).load(R.drawable.exp_booster_icon).resizeDimen(R.dimen.menu_booster_size, R.dimen.menu_booster_size).centerInside().into(ivExpBooster);
        Picasso.with(this).load(R.drawable.ic_buy_vip).resizeDimen(R.dimen.menu_vip_btn_size, R.dimen.menu_vip_btn_size).centerInside().into(ivBuyVip);
        Picasso.with(this).load(R.drawable.ic_quests).resizeDimen(R.dimen.menu_vip_btn_size, R.dimen.menu_vip_btn_size).centerInside().into(ivQuests);
        Picasso.with(this).load(R.drawable.ic_hexa).into(ivHexa);
        Picasso.with(this).load(R.drawable.ic_snake).into(ivSnake);
        Picasso.with(this).load(R.drawable.icon_eye).resizeDimen(R.dimen.menu_booster_size, R.dimen.menu_booster_size).centerInside().into(ivPartners);
        Picasso.with(this).load(R.drawable.plus_icon3).into(ivMassBoosterPlusMark);
        Picasso.with(this).load(R.drawable.plus_icon3).into(ivExpBoosterPlusMark);

        // Banner ads are attached here; onPause, onResume and onDestroy forward to the same
        // controller.
        lifecycleManager = AdManager.createController();
        lifecycleManager.attachBanner(this);

        // The spinner's listener is installed first; initNickname then sets the tag that the
        // listener compares selections against.
        setupGameModesSpinner();
        initNickname();
        // When the controller consumes the launch intent, setup stops here, leaving hintTimer null
        // and the schedulers unstarted.
        if (menuHelper.handleIntentData()) {
            return;
        }
        if (menuHelper.handleIntentIp()) {
            return;
        }
        UpdateChecker.checkForUpdate(this);

        hintTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            private void showHintTick() {
                menuHelper.showHint();
            }

            @Override
            public void run() {
                // only while this activity is the one in front
                if (AppController.getPauseListener() != MenuActivity.this) {
                    return;
                }
                runOnUiThread(() -> showHintTick());
            }
        };

        // The first hint fires at once, then one every 7000 ms until onDestroy cancels the timer.
        hintTimer.schedule(timerTask, 0, 7000);
        // Both helpers are initialised before either is started.
        TaskScheduler.init(this);
        TaskRunner.init(this);
        TaskScheduler.start(this);
        TaskRunner.start(this);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem authItem = menu.findItem(R.id.action_auth);
        authActionView = authItem.getActionView();
        // Taps on the custom action view go through performIdentifierAction, so they reach
        // onOptionsItemSelected as action_auth.
        authActionView.setOnClickListener(view -> {
            menu.performIdentifierAction(authItem.getItemId(), 0);
        });
        // The pulse is refreshed once the view exists; before this, updateAuthAnimation returns
        // early because authActionView is null.
        updateAuthAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        lifecycleManager.onDestroy();
        if (hintTimer != null) hintTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_records:
                startActivity(new Intent(MenuActivity.this, TopsActivity.class));
                break;
            case R.id.action_replays:
                startActivity(new Intent(this, ReplaysListActivity.class));
                break;
            case R.id.action_about:
                DialogHelper.showInfoDialog(this, 2);
                break;
            case R.id.action_friends_list:
                // Opening the friends list needs a login; otherwise the user sees a message and is
                // sent to the auth screen instead.
                if (!AppController.isLoggedIn) {
                    Toaster.showMessage(getString(R.string.my_friends) + ": " + getString(R.string.you_must_log_in), 2);
                    startActivity(new Intent(this, AuthActivity.class));
                    break;
                }
                startActivity(new Intent(this, RelationsActivity.class));
                break;
            case R.id.action_auth:
                startActivity(new Intent(this, AuthActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        lifecycleManager.onPause();
        // Leaving the menu stops any match the controller has started.
        menuHelper.stopMatch();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If dark mode changed while away, the activity relaunches with its own intent so onCreate
        // applies the new theme before inflating.
        if (GameSettings.darkMode != darkThemeApplied) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        applyTheme();
        updateBackground();
        // Dialogs built from now on follow the current theme.
        SweetAlertDialog.DARK_STYLE = GameSettings.darkMode;

        lifecycleManager.onResume();
        lifecycleManager.requestAd();

        // The connection is reset without forcing a change. The HUD is redrawn without a coin
        // animation, and a hint is shown at once.
        menuHelper.resetConnection(false);
        refreshHud(false);
        menuHelper.showHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits the @Subscribe methods to the time
        // the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Two paths. If the manual-IP dialog is open, the address only fills its field. Otherwise it
     * becomes the active server and is saved.
     */
    public void setServerIp(final String ip) {
        if (ipDialog != null && ipDialog.isShowing()) {
            EditText tvIp = (EditText) ipDialog.findViewById(R.id.tv_ip);
            if (tvIp != null) {
                tvIp.setText(ip);
                Toaster.showText(ip);
            }
        } else {
            AppController.serverAddress = ip;
            // The region takes the same value as the address. serverChanged marks the switch for
            // code that reads GameSettings.
            AppController.serverRegion = AppController.serverAddress;
            Analytics.saveServerAddress();
            handler.sendEmptyMessage(4);
            GameSettings.serverChanged = true;
        }
    }

    @Subscribe
    public void showUserInfo(EmptyHolderF e) {
        // Animated refresh, so a changed coin count counts up from the previous value.
        refreshHud(true);
        // The same hidden flag shows the VIP mark in refreshHud.
        if (AppController.playerData.hidden) {
            lifecycleManager.hideBanner(this);
        }
    }

    @Subscribe
    public void suggestCollectCoins(ModelHolder e) {
        // EventBus's default delivery runs on the posting thread, so the dialog is moved to the UI
        // thread.
        runOnUiThread(() -> collectCoins(e));
    }

    /**
     * Sticky, so an event posted before this activity subscribed is still delivered when it does;
     * it is removed once shown, so it shows once.
     */
    @Subscribe(sticky = true)
    public void accountBusyError(NameHolder e) {
        EventBus.getDefault().removeStickyEvent(e);
        SweetAlertDialog dialog = new SweetAlertDialog(this, 1);
        dialog.setContentText(e.value);
        dialog.show();
    }

    private void setupGameModesSpinner() {
        // The last name from GameMode.names() is dropped, then PRIVATE and ALL are appended. With
        // N names the list has N+1 entries, and position i is passed straight to
        // AppController.setGameMode(i).
        final ArrayList<String> modes = new ArrayList<>(Arrays.asList(GameMode.names()));
        modes.remove(modes.size() - 1);
        modes.add(GameMode.PRIVATE.getName());
        modes.add(GameMode.ALL.getName());  // always put "All" entry to the last position
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.listitem_spinner, modes);
        Analytics.styleAdapter(adapter, this);
        gameModesSpinner.setAdapter(adapter);
        gameModesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the last entry ("All") opens the servers list instead of selecting a mode
                if (modes.size() - 1 == i) {
                    // Selecting "All" reverts the spinner to the mode index kept in the tag and
                    // opens the servers list instead.
                    gameModesSpinner.setSelection((int) gameModesSpinner.getTag());
                    menuHelper.openServersList();
                    Analytics.logEvent("ServersList", "action", "open_from_modes_spinner");
                    return;
                }

                // Only a real change applies: it sets the mode, resets the connection, saves, and
                // stores the new index in the tag. Re-selecting the current index does nothing.
                if ((int) gameModesSpinner.getTag() != i) {
                    AppController.setGameMode(i);
                    menuHelper.resetConnection(true);
                    menuHelper.saveSettings();
                    gameModesSpinner.setTag(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Safe to call before the options menu exists. When logged out, the pulse starts only if no
     * animation is attached yet, so repeated refreshes do not restart it.
     */
    private void updateAuthAnimation() {
        if (authActionView == null) {
            return;
        }
        if (AppController.isLoggedIn) {
            authActionView.clearAnimation();
        } else {
            if (authActionView.getAnimation() == null) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);
                anim.setDuration(800);
                anim.setRepeatCount(Animation.INFINITE);
                authActionView.setAnimation(anim);
                authActionView.animate();
            }
        }
    }

    private void showStartupPromo() {
        DialogHelper.showInfoDialog(this, 3);
    }

    private boolean onNicknameKey(View view, final int keyCode, final KeyEvent event) {
        // DPAD_CENTER on the nickname field opens the keyboard, for remote-control input.
        // Returning false lets normal key handling continue.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            KeyboardHelper.showKeyboard((EditText) view, this);
        }
        return false;
    }

    private void collectCoins(ModelHolder h) {
        DialogHelper.showPurchaseDialog(h.model, this, null);
    }

    private void updateCoinsText(ValueAnimator valueAnimator) {
        // Called on each animation frame with the current interpolated integer.
        tvCoins.setText(NumberFormatter.getFormatter().format(valueAnimator.getAnimatedValue()));
        tvCoins.invalidate();
    }

    private void initNickname() {
        // The saved name replaces the text only while the field still shows the default name.
        if (tvNickname.getText().toString().equals(getString(R.string.default_name))) {
            tvNickname.setText(sharedPreferences.getString("name", getString(R.string.default_name)));
        }
        if (Analytics.isTvMode()) {
            tvNickname.setBackgroundResource(R.drawable.menu_textview_selector);
        }
        // Puts the cursor after the last character.
        Selection.setSelection(tvNickname.getEditableText(), tvNickname.length());
        tvNickname.setOnKeyListener((view, i, keyEvent) -> onNicknameKey(view, i, keyEvent));
        tvNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Enter, Done or Next hides the keyboard and consumes the action; other actions
                // fall through to the default handling.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                    KeyboardHelper.hideKeyboard(MenuActivity.this);
                    return true;
                }
                return false;
            }
        });

        // Saved mode index, 0 when none is stored. The tag is set before the selection, so the
        // spinner listener sees no change and does not reset or save.
        int gameModeId = sharedPreferences.getInt("mode", 0);
        gameModesSpinner.setTag(gameModeId);
        gameModesSpinner.setSelection(gameModeId);
        AppController.setGameMode(gameModeId);
    }

    private void refreshHud(boolean animate) {
        // Everything is skipped when the coin view is not bound.
        if (tvCoins != null) {
            updateAuthAnimation();
            int coins;
            vipMarkView.setVisibility(AppController.playerData.hidden ? View.VISIBLE : View.INVISIBLE);
            if (!Analytics.isTvMode()) {
                ivBuyVip.setVisibility(AppController.playerData.hidden ? View.INVISIBLE : View.VISIBLE);
            }
            // The quest mark shows if any entry can be completed or a daily reward is waiting.
            ivqComletedMark.setVisibility(RankedEntry.hasCompletableItem() || DailyRewardActivity.isRewardAvailable() ? View.VISIBLE : View.INVISIBLE);
            // Quests count as completed only when every quest is collected. An empty quest list
            // never counts.
            Analytics.markCompleted(ivQuests, RankedEntry.countCollected() == AppController.quests.size() && AppController.quests.size() != 0);
            if (AppController.isLoggedIn) {
                coins = AppController.playerData.getXp();
                // The first value, or any non-animated refresh, is written directly. Otherwise,
                // going from 120 to 150 counts up over 1000 ms. lastCoinsValue jumps to the target
                // at once, so a refresh during the animation starts from 150.
                if (lastCoinsValue == 0 || !animate) {
                    tvCoins.setText(NumberFormatter.getFormatter().format(coins));
                    lastCoinsValue = coins;
                } else {
                    ValueAnimator coinsUpdater = ValueAnimator.ofObject(new IntEvaluator(), lastCoinsValue, coins);
                    coinsUpdater.setDuration(1000);
                    coinsUpdater.addUpdateListener(this::updateCoinsText);
                    coinsUpdater.setInterpolator(interpolator);
                    coinsUpdater.start();

                    lastCoinsValue = coins;
                }
            } else {
                // Logged out shows 0 but leaves lastCoinsValue as it was.
                tvCoins.setText("0");
            }
        }

        if (this.ivMassBooster != null && this.tvMassBoosterValue != null && this.ivExpBooster != null && this.tvExpBoosterValue != null) {
            // Both booster slots start at the plus mark. Each booster with a non-empty time-left
            // text then replaces the mark for its category, and a later booster of the same
            // category overwrites an earlier one's text.
            this.tvMassBoosterValue.setVisibility(View.INVISIBLE);
            this.tvExpBoosterValue.setVisibility(View.INVISIBLE);
            ivMassBoosterPlusMark.setVisibility(View.VISIBLE);
            ivExpBoosterPlusMark.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppController.boosters.size(); i++) {
                final ShopItem booster = AppController.boosters.get(i);
                String boosterExpires = ClipboardHelper.formatTimeLeft(booster.date, true);
                // A booster whose formatted time left is empty leaves its slot showing the plus
                // mark.
                if (boosterExpires.isEmpty()) {
                    continue;
                }
                final BoosterType.Category category = BoosterType.getCategoryByValue(booster.id);
                if (category == BoosterType.Category.MASS) {
                    this.tvMassBoosterValue.setVisibility(View.VISIBLE);
                    this.tvMassBoosterValue.setText(boosterExpires);
                    ivMassBoosterPlusMark.setVisibility(View.INVISIBLE);
                }
                else if (category == BoosterType.Category.EXP) {
                    this.tvExpBoosterValue.setVisibility(View.VISIBLE);
                    this.tvExpBoosterValue.setText(boosterExpires);
                    ivExpBoosterPlusMark.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Type 5 opens the manual-IP dialog and keeps it in ipDialog so setServerIp can fill it. Type
     * 6 shows the changelog, and other types are ignored.
     */
    void requestServerInfo(final byte type) {
        switch (type) {
            case 5:
                ipDialog = DialogHelper.showManualIpDialog(this);
                break;
            case 6:
                DialogHelper.showChangelogDialog(this);
                break;
        }
    }

}
