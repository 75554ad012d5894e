/*
 * Drives the in-game overlay for the snake mode. It looks up the action buttons, the score text
 * and the quest panel once from the activity, then sizes and places them from the display width
 * and GameSettings whenever layoutControls runs. Score and zoom updates arrive through
 * scoreListener, which skips values that have not changed and posts the text change to the score
 * view. Each score change also refreshes the quest panel from the shared AppController.quests
 * list. updateModeButtons switches the two main buttons between their in-play and between-rounds
 * states, and updateSnakeBounds rebuilds the joystick rectangle for the current surface size.
 */
package com.renmenex.blob.Snake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.QuestsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.LeaderBoardView;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.protocol.parsers.LeaderboardParser;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.callbacks.Action;
import com.renmenex.blob.callbacks.ActivityContext;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.utils.Analytics;

public class SnakeHud {
    private final ActivityContext gameActivity;
    private final SnakeInputHandler inputHandler;
    public TextView scoreView;
    public View chatButton;
    /**
     * Last zoom percent shown; it starts at .1, so a first onZoom with any other value updates the
     * text.
     */
    private float percent = .1f;
    /**
     * Last score and kill count written to scoreView, compared against incoming values to skip
     * redundant posts.
     */
    private int score, killCount;
    /**
     * Set by hideControls and checked by updateModeButtons, so a hidden HUD is hidden again when
     * play resumes.
     */
    private boolean controlsHidden = false;

    /**
     * Not final because layoutControls looks these buttons up again by id.
     */
    private Button
            splitButton,
            throwButton,
            splitDoubleButton,
            splitMaxButton,
            minionStopButton;

    private final View questContainer;
    private final ImageView completedMark;
    private final TextView questName;
    private final ProgressBar questProgress;
    /**
     * Localized score title plus a trailing space, put in front of every score and zoom text.
     */
    private String scorePrefix;
    /**
     * layoutControls treats its second child as the message TextView and resizes it.
     */
    private LinearLayout screenMessage;

    /**
     * Resolves every HUD view by id at construction, so the layout must already contain all these
     * ids; the score view and quest container are used right away.
     */
    public SnakeHud(ActivityContext gameActivity, SnakeInputHandler inputHandler) {
        this.gameActivity = gameActivity;
        this.inputHandler = inputHandler;
        splitButton = gameActivity.findViewById(R.id.btn_split);
        throwButton = gameActivity.findViewById(R.id.btn_throw);
        splitDoubleButton = gameActivity.findViewById(R.id.btn_split_double);
        splitMaxButton = gameActivity.findViewById(R.id.btn_split_max);
        minionStopButton = gameActivity.findViewById(R.id.btn_minion_stop);
        scoreView = gameActivity.findViewById(R.id.tv_score);
        // The score text doubles as the chat button; SnakeInputHandler.onClick opens the chat menu
        // for tv_score.
        chatButton = scoreView;
        scoreView.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);

        questContainer = gameActivity.findViewById(R.id.ll_qcontainer);
        completedMark = gameActivity.findViewById(R.id.iv_q_completed_mark);
        questName = gameActivity.findViewById(R.id.tv_q_name);
        questProgress = gameActivity.findViewById(R.id.pb_q_progress);
        // Opening the quests screen goes through the static GameActivity.instance rather than the
        // passed context, and does nothing while that is null.
        questContainer.setOnClickListener((v) -> {
            Context ctx = GameActivity.instance;
            if (ctx != null) {
                Analytics.trackEvent("Quests", "open", "in-game");
                ctx.startActivity(new Intent(ctx, QuestsActivity.class));
            }
        });
        scorePrefix = AppController.getAppContext().getResources().getString(R.string.score_title) + " ";
        screenMessage = gameActivity.findViewById(R.id.ll_screen_message);
    }


    /**
     * Returns the incomplete, uncollected entry with the highest percent. Otherwise it returns
     * the first uncollected entry, even one already complete. It returns null when the list is
     * empty or every entry is collected.
     */
    private RankedEntry pickQuest() {
        RankedEntry toComplete = null;
        // Both passes run while holding the list's own lock, so the size checks and get calls
        // belong to one consistent pass.
        synchronized (AppController.quests) {
            if (AppController.quests.size() <= 0) {
                return null;
            }
            // prefer the quest closest to completion
            int bestPriority = -1;
            for (int i = 0; i < AppController.quests.size(); i++) {
                RankedEntry entry = AppController.quests.get(i);
                int priority = entry.getPercent();
                if (bestPriority < priority && !entry.isComplete() && !entry.collected) {
                    toComplete = entry;
                    bestPriority = priority;
                }
            }
            if (toComplete == null) { // otherwise take the first one that is not collected
                for (int i = 0; i < AppController.quests.size(); i++) {
                    RankedEntry item = AppController.quests.get(i);
                    if (!item.collected) {
                        toComplete = item;
                        break;
                    }
                }
            }
        }
        return toComplete;
    }

    /**
     * Each update is posted to scoreView so that the text change runs on the view's thread.
     */
    public WorldClient.Listener scoreListener = new WorldClient.Listener() {
        @Override
        public void onScore(final int score) {
            // Skips the post when the value equals the last one displayed.
            if (SnakeHud.this.score != score)
                scoreView.post(new Runnable() {
                    @Override
                    public void run() {
                        SnakeHud.this.score = score;
                        scoreView.setText(scorePrefix + score);
                        // Quest progress is re-read on every visible score change, on the thread
                        // where the quest views can be touched.
                        refreshQuest();
                    }
                });
        }

        @Override
        public void onZoom(final float percent, final int killCount) {
            // Float.compare is used rather than !=, so a stored NaN counts as equal to an incoming
            // NaN and is not reposted.
            if (Float.compare(percent, SnakeHud.this.percent) != 0 || killCount != SnakeHud.this.killCount)
                scoreView.post(new Runnable() {
                    @Override
                    public void run() {
                        SnakeHud.this.percent = percent;
                        SnakeHud.this.killCount = killCount;
                        // Replaces the whole text; percent 12.5 with 3 kills gives the prefix
                        // followed by 12.5% Kills: 3.
                        scoreView.setText(scorePrefix + percent + "%" +  " Kills: "+ killCount);
                    }
                });
        }
    };

    /**
     * Hides the four action buttons but leaves minionStopButton alone, and records the state for
     * updateModeButtons.
     */
    public void hideControls() {
        controlsHidden = true;
        splitButton.setVisibility(View.GONE);
        throwButton.setVisibility(View.GONE);
        splitDoubleButton.setVisibility(View.GONE);
        splitMaxButton.setVisibility(View.GONE);
    }

    /**
     * Sizes and places every button as a fraction of the display width w, so the layout scales
     * with the screen. Settings are read at call time, so changes to side, opacity or camera
     * values only show on the next call.
     */
    public void layoutControls() {
        Point size = new Point();
        ((WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(size);
        int w = size.x, h = size.y;
        splitButton = gameActivity.findViewById(R.id.btn_split);
        ViewGroup.MarginLayoutParams lp = (RelativeLayout.LayoutParams) splitButton.getLayoutParams();
        // On a display 1920 wide, the split button is 288 px square, with 115 px side margins and
        // a 57 px bottom margin.
        lp.width = lp.height = (int) (w * .15d);
        lp.leftMargin = lp.rightMargin = (int) (w * .06d);
        lp.bottomMargin = (int) (w * .03d);
        ((RelativeLayout.LayoutParams) lp).addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        // Opacity is offset by .5, so an effects opacity of 0 gives half-transparent buttons.
        splitButton.setAlpha(.5f + GameSettings.effects.opacity);
        splitButton.setLayoutParams(lp);

        throwButton = gameActivity.findViewById(R.id.btn_throw);
        lp = (RelativeLayout.LayoutParams) throwButton.getLayoutParams();
        lp.width = lp.height = (int) (w * .115d);
        lp.leftMargin = lp.rightMargin = (int) (w * .035d);
        lp.bottomMargin = (int) (w * .19d);
        ((RelativeLayout.LayoutParams) lp).addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        throwButton.setAlpha(.5f + GameSettings.effects.opacity);
        throwButton.setLayoutParams(lp);

        // In play the split button becomes the speed control and the throw button is hidden;
        // updateModeButtons shows both again between rounds.
        splitButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
        splitButton.setText("Speed");
        throwButton.setVisibility(View.GONE);

        // Camera size and margin are divided by three and added to fixed base fractions; with both
        // at 0, the double and max buttons are 8.1% of w wide.
        double buttonSize = GameSettings.camera.size/3;
        double buttonSpacing = GameSettings.camera.margin/3;

        splitDoubleButton = gameActivity.findViewById(R.id.btn_split_double);
        lp = (RelativeLayout.LayoutParams) splitDoubleButton.getLayoutParams();
        lp.width = (int) (w * (buttonSize + .081d));
        lp.height = (int) (w * (buttonSize + .081d));
        lp.leftMargin = (int) (w * (buttonSpacing + .16d));
        lp.rightMargin = (int) (w * (buttonSpacing + .16d));
        lp.bottomMargin = (int) (w * (buttonSpacing + .175d));
        ((RelativeLayout.LayoutParams) lp).addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        splitDoubleButton.setAlpha(.5f + GameSettings.effects.opacity);
        splitDoubleButton.setLayoutParams(lp);

        splitMaxButton = gameActivity.findViewById(R.id.btn_split_max);
        lp = (RelativeLayout.LayoutParams) splitMaxButton.getLayoutParams();
        lp.width = (int) (w * (buttonSize + .081d));
        lp.height = (int) (w * (buttonSize + .081d));
        lp.leftMargin = (int) (w * (buttonSpacing + .22d));
        lp.rightMargin = (int) (w * (buttonSpacing + .22d));
        lp.bottomMargin = (int) (w * (buttonSpacing + .016d));
        ((RelativeLayout.LayoutParams) lp).addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        splitMaxButton.setAlpha(.5f + GameSettings.effects.opacity);
        splitMaxButton.setLayoutParams(lp);

        minionStopButton = gameActivity.findViewById(R.id.btn_minion_stop);
        // The minion-stop button appears only in MINION and DUAL modes; in DUAL it shows a double
        // arrow with scaled text.
        if (AppController.gameMode == GameMode.MINION || AppController.gameMode == GameMode.DUAL) {
            minionStopButton.setVisibility(View.VISIBLE);
            lp = (RelativeLayout.LayoutParams) minionStopButton.getLayoutParams();
            lp.width = lp.height = (int) (w * .0764d);
            lp.leftMargin = lp.rightMargin = (int) (w * .032d);
            lp.bottomMargin = (int) (w * .32d);
            ((RelativeLayout.LayoutParams) lp).addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            minionStopButton.setAlpha(.5f + GameSettings.effects.opacity);
            minionStopButton.setLayoutParams(lp);
            if (AppController.gameMode == GameMode.DUAL) {
                minionStopButton.setText("\u2194");
                minionStopButton.setTextSize(Analytics.scaleSize(15f));
            }
        } else {
            // Outside the minion modes, the extra split buttons get D and T labels instead.
            minionStopButton.setVisibility(View.GONE);
            splitDoubleButton.setText("D");
            splitMaxButton.setText("T");
        }
        // Unless auto-respawn is on or the mode is MINION, the extra split buttons are made
        // INVISIBLE, which keeps their space reserved.
        if (!Settings.autoRespawn && AppController.gameMode != GameMode.MINION) {
            splitDoubleButton.setVisibility(View.INVISIBLE);
            splitMaxButton.setVisibility(View.INVISIBLE);
        } else {
            splitDoubleButton.setVisibility(View.VISIBLE);
            splitMaxButton.setVisibility(View.VISIBLE);
        }
        
        if (GameSettings.darkMode) {
            throwButton.setBackgroundResource(R.drawable.throw_button_dark);
            minionStopButton.setBackgroundResource(R.drawable.throw_button_dark);
        }

        // All buttons share the input handler's touch listener, which dispatches on view id.
        View.OnTouchListener listener = inputHandler.touchListener;
        splitButton.setOnTouchListener(listener);
        throwButton.setOnTouchListener(listener);
        minionStopButton.setOnTouchListener(listener);
        // The double and max split buttons only receive touches when extra split buttons are
        // enabled or the mode is MINION.
        if (GameSettings.extraSplitButtons || AppController.gameMode == GameMode.MINION) {
            if (GameSettings.darkMode) {
                splitDoubleButton.setBackgroundResource(R.drawable.button_bg_dark);
                splitMaxButton.setBackgroundResource(R.drawable.button_bg_dark);
                minionStopButton.setBackgroundResource(R.drawable.button_bg_dark);
            }
            splitDoubleButton.setOnTouchListener(listener);
            splitMaxButton.setOnTouchListener(listener);
            minionStopButton.setOnTouchListener(listener);
        }

        // Integer division: w of 1920 gives a 38 px score font.
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 50);

        lp = (RelativeLayout.LayoutParams) screenMessage.getLayoutParams();
        // Pushes the message down by about 28% of the height; h of 1080 gives a 308 px top margin.
        lp.setMargins(0, (int) (h / 3.5), 0, 0);
        int size1 = w / 37;
        TextView view = (TextView) screenMessage.getChildAt(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        view.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
    }

    /**
     * Builds the joystick square in surface pixels. Its side is the width times (joystick size +
     * .19), inset from the bottom and from one side by fractional margins. With width 1920, height
     * 1080 and all joystick settings at 0, SIZE is 364.8. On the left side that gives left 76.8,
     * top 650.4, right 441.6 and bottom 1015.2.
     */
    public void updateSnakeBounds(SnakeGameManager game, int width, int height, SnakeTouchView touchView) {
        float SIZE = width * (GameSettings.joystick.size + .19f);
        float offX = .04f + GameSettings.joystick.margin1;
        float offY = .06f + GameSettings.joystick.margin2;
        // With rightSide the joystick sits on the left, opposite the action buttons, which anchor
        // right.
        if (GameSettings.rightSide)
            game.bounds = new RectF(offX * width, height - SIZE - offY * height,
                    (offX * width) + SIZE, height - (offY * height));
        else
            game.bounds = new RectF(width - SIZE - offX * width, height - SIZE - offY * height,
                    width - offX * width, height - (offY * height));
        // Each call creates a fresh joystick, registers the game thread as its listener and then
        // moves it to the rectangle's top-left corner.
        game.joystick = new SnakeJoystick(width, height, SIZE);
        game.joystick.addListener(game.thread);
        game.joystick.moveBy(game.bounds.left, game.bounds.top);
        // postInvalidate lets the redraw be requested from any thread.
        touchView.postInvalidate();

    }

    public void bindLeaderBoard(SnakeGameManager game, Activity activity) {
        final LeaderBoardView leaderBroad = activity.findViewById(R.id.leaderbroad);
        // The view is given the game's leaderboard and ranking objects, and the parser's callback
        // asks it to redraw through postInvalidate, so the call can come from off the UI thread.
        leaderBroad.setData(game.leaderboard, game.ranking);
        LeaderboardParser.setListener(new Action() {
            @Override
            public void run() {
                leaderBroad.postInvalidate();
            }
        });
    }

    /**
     * loading false shows the between-rounds state, with both main buttons visible and labelled
     * next and fly. loading true restores the in-play speed button, unless hideControls was
     * called; in that case the buttons are hidden again and nothing else changes. setLoading
     * receives the negated argument.
     */
    public void updateModeButtons(boolean loading) {
        // With the HUD disabled nothing is touched, including the activity's loading state.
        if (!GameSettings.hudEnabled)
            return;
        gameActivity.setLoading(!loading);
        if (!loading) {
            splitButton.setVisibility(View.VISIBLE);
            splitButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
            splitButton.setText(R.string.button_next_title);
            splitButton.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
            throwButton.setVisibility(View.VISIBLE);
            throwButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
            throwButton.setText(R.string.button_fly_title);
            throwButton.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
            if (!Settings.autoRespawn) {
            }
        } else {
            if(controlsHidden){
                hideControls();
                return;
            }
            splitButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
            splitButton.setText("Speed");
            throwButton.setVisibility(View.GONE);
            // The extra split buttons are only brought back when auto-respawn is on; otherwise
            // they keep their current visibility.
            if (Settings.autoRespawn) {
                splitDoubleButton.setVisibility(View.VISIBLE);
                splitMaxButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing while there is no WorldClient instance. A null pick removes the panel with
     * GONE, while the other hidden case uses INVISIBLE and keeps its space.
     */
    public void refreshQuest() {
        if (WorldClient.getInstance() != null) {
            RankedEntry quest = pickQuest();
            if (quest != null) {
                if (quest.collected) {
                    questContainer.setVisibility(View.INVISIBLE);
                } else {
                    questContainer.setVisibility(View.VISIBLE);
                    questName.setText(quest.getName());
                    questProgress.setProgress(quest.getPercent());
                    // The check mark comes from the static RankedEntry.hasCompletableItem rather
                    // than from the displayed entry.
                    completedMark.setVisibility(RankedEntry.hasCompletableItem() ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                questContainer.setVisibility(View.GONE);
            }
        }
    }
}
