/*
 * Runs the in-game heads-up display. It looks up the HUD views through the ActivityContext and
 * sizes and wires the action buttons from screen width and GameSettings. It also builds the
 * Joystick overlay on the WorldClient and shows the score, quest progress and timed pop-up
 * messages. Callbacks from WorldClient reach it through blobListener, which posts its view writes
 * to scoreView so they run on that view's thread. The fields scoreTitle, score, ratio and kills
 * are shared between those callbacks and showReplayEnded, and buttonsHidden links
 * hideActionButtons to updateControlsForState. The buttons get touch listeners only through
 * layoutButtons.
 */
package com.renmenex.blob.Drawing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.QuestsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.ActivityContext;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.net.handlers.PlayerListHandler;
import com.renmenex.blob.ui.input.ControlListener;
import com.renmenex.blob.utils.Analytics;

import java.util.ArrayList;

public class GameHud {
	private final ActivityContext activity;
	private final ControlListener touchHandler;

	/**
	 * Reassigned by layoutButtons and showMinionStopButton, each of which looks the views up again
	 * by id.
	 */
	private Button splitButton, throwButton, minionStopButton, splitDoubleButton, splitMaxButton;
	TextView scoreView;
	/**
	 * Refers to the same view as scoreView, set in the constructor.
	 */
	public View chatButton;
	private final TextView questName;
	private final ImageView questCompletedMark;
	private final ProgressBar questProgress;
	/**
	 * Prefix of every score line: the constructor appends a space to the localized title, and
	 * showReplayLayout replaces it with "Replay: ".
	 */
	private String scoreTitle;
	private LinearLayout screenMessage;

	/**
	 * Last power shown by onZoom. Float.compare(NaN, NaN) is 0 while any real power compares
	 * unequal, so once showReplayEnded sets NaN the next real power redraws the line.
	 */
	private float ratio = .1f;
	private int kills, score;
	private final View questContainer;
	/**
	 * Set by hideActionButtons and never cleared in this class; updateControlsForState reads it so
	 * that a disconnect does not bring the buttons back.
	 */
	private boolean buttonsHidden = false;

	public GameHud(ActivityContext activity, ControlListener touchHandler) {
		this.activity = activity;
		this.touchHandler = touchHandler;

		this.splitButton = (Button) activity.findViewById(R.id.btn_split);
		this.throwButton = (Button) activity.findViewById(R.id.btn_throw);
		this.splitDoubleButton = (Button) activity.findViewById(R.id.btn_split_double);
		this.splitMaxButton = (Button) activity.findViewById(R.id.btn_split_max);
		this.minionStopButton = (Button) activity.findViewById(R.id.btn_minion_stop);
		this.scoreView = (TextView) activity.findViewById(R.id.tv_score);
		this.scoreView.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
		this.chatButton = scoreView;
		this.questContainer = activity.findViewById(R.id.ll_qcontainer);
		this.questCompletedMark = (ImageView) activity.findViewById(R.id.iv_q_completed_mark);
		this.questName = (TextView) activity.findViewById(R.id.tv_q_name);
		this.questProgress = (ProgressBar) activity.findViewById(R.id.pb_q_progress);
		// Uses the static GameActivity.instance rather than the stored activity, and does nothing
		// while it is null.
		this.questContainer.setOnClickListener(v -> {
			// go to quests activity.
			Context context = GameActivity.instance;
			if (context != null) {
				Analytics.trackEvent("Quests", "open", "in-game");
				context.startActivity(new Intent(context, QuestsActivity.class));
			}
		});

		// Loaded before the replay check below so that showReplayLayout can overwrite it.
		this.scoreTitle = AppController.getAppContext().getResources().getString(R.string.score_title) + " ";
		this.screenMessage = (LinearLayout) activity.findViewById(R.id.ll_screen_message);
		if (GameSettings.replayMode) showReplayLayout();
	}

	/**
	 * Returns the entry to show, or null when the list is empty or holds only collected entries.
	 * The lock stops the shared list changing between size() and get().
	 */
	private RankedEntry findCurrentQuest() {
		ArrayList<RankedEntry> quests = AppController.quests;
		synchronized (quests) {
			if (quests.size() <= 0) return null;
			int currentValue = -1;
			RankedEntry current = null;
			int item;
			// pick the unfinished, uncollected entry with the highest progress.
			for (int i = 0; i < quests.size(); i++) {
				RankedEntry e = quests.get(i);
				// currentValue starts at -1 so an entry at 0% still qualifies, and the strict
				// less-than keeps the earliest of equal percents: incomplete, uncollected entries
				// at 30, 50, 50 give the one at index 1.
				if (currentValue < (item = e.getPercent()) && !e.isComplete() && !e.collected) {
					currentValue = item;
					current = e;
				}
			}
			// otherwise fall back to the first uncollected entry.
			if (current == null) {
				for (int i = 0; i < quests.size(); i++) {
					RankedEntry e = quests.get(i);
					if (!e.collected) {
						current = e;
						break;
					}
				}
			}
			return current;
		}
	}

	/**
	 * Reached through postReplayEnded, so it runs on scoreView's thread.
	 */
	private void showReplayEnded() {
		scoreView.setText("REPLAY ENDED");
		// A restarted replay writes its score again, even one equal to the last.
		score = -1;
		ratio = Float.NaN;
	}

	private void updateButtonBackgrounds() {
		// Clearing the text removes the labels that updateControlsForState puts on these two
		// buttons.
		splitButton.setText("");
		throwButton.setText("");

		// With swapButtons set the two drawables trade places, so the split button shows the throw
		// art and the throw button the split art.
		if (GameSettings.darkMode) {
			splitButton.setBackgroundResource(GameSettings.swapButtons ? R.drawable.throw_button_dark
					: R.drawable.split_button_dark);
			throwButton.setBackgroundResource(!GameSettings.swapButtons ? R.drawable.throw_button_dark
					: R.drawable.split_button_dark);
			minionStopButton.setBackgroundResource(R.drawable.throw_button_dark);
		} else {
			splitButton.setBackgroundResource(GameSettings.swapButtons ? R.drawable.throw_button
					: R.drawable.split_button);
			throwButton.setBackgroundResource(!GameSettings.swapButtons ? R.drawable.throw_button
					: R.drawable.split_button);
			minionStopButton.setBackgroundResource(R.drawable.throw_button);
		}
	}

	public void showReplayLayout() {
		// hide the buttons in replay mode.
		scoreTitle = "Replay: ";
		// Also sets buttonsHidden, so a later updateControlsForState(true) keeps the buttons gone.
		hideActionButtons();
		questContainer.setVisibility(View.INVISIBLE);
	}

	public void showMinionStopButton(boolean show, String text) {
		// Uses the same geometry as the minion button in layoutButtons but without the
		// opacityMargin scale: a 1000 px wide screen gives a 76 px square with 32 px side margins
		// and a 320 px bottom margin. Passing show as false changes nothing.
		if (show) {
			Point size = new Point();
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getSize(size);
			int screenWidth = size.x;

			minionStopButton = (Button) activity.findViewById(R.id.btn_minion_stop);
			minionStopButton.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) minionStopButton
					.getLayoutParams();
			layout.width = layout.height = (int) (screenWidth * 0.0764);
			layout.leftMargin = layout.rightMargin = (int) (screenWidth * 0.032);
			layout.bottomMargin = (int) (screenWidth * 0.32);
			layout.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
			// Alpha is 0.5 plus the opacity setting, the same expression used for every button
			// here.
			minionStopButton.setAlpha(0.5f + GameSettings.ExtraSettings.opacity);
			minionStopButton.setLayoutParams(layout);
			minionStopButton.setText(text);
			minionStopButton.setTextSize(Analytics.spToPx(15f));
		}
	}

	/**
	 * Affects only the four action buttons; the minion-stop button keeps its visibility.
	 */
	public void hideActionButtons() {
		buttonsHidden = true;
		splitButton.setVisibility(View.GONE);
		throwButton.setVisibility(View.GONE);
		splitDoubleButton.setVisibility(View.GONE);
		splitMaxButton.setVisibility(View.GONE);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void layoutButtons() {
		Point size = new Point();

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(size);

		int screenWidth = size.x;
		int screenHeight = size.y;

		RelativeLayout.LayoutParams layoutParams;

		// Scales every size and margin below; for example, buttonsScale 0.3 gives 1 + 0.2 = 1.2.
		float opacityMargin = 1f + GameSettings.ExtraSettings.buttonsScale / 1.5f;

		this.splitButton = (Button) activity.findViewById(R.id.btn_split);
		layoutParams = (RelativeLayout.LayoutParams) splitButton
				.getLayoutParams();
		// On a 1000 px screen with scale 1.2 this gives a 180 px square, 72 px side margins and a
		// 36 px bottom margin.
		layoutParams.width = layoutParams.height = (int) (screenWidth * .15 * opacityMargin);
		layoutParams.leftMargin = layoutParams.rightMargin = (int) (screenWidth
				* .06 * opacityMargin);
		layoutParams.bottomMargin = (int) (screenWidth * .03 * opacityMargin);
		// The buttons go to the right edge when rightSide is set, and setupJoystick then puts the
		// pad on the left.
		layoutParams.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		this.splitButton.setAlpha(.5f
				+ GameSettings.ExtraSettings.opacity);
		this.splitButton.setLayoutParams(layoutParams);

		this.throwButton = (Button) activity.findViewById(R.id.btn_throw);
		layoutParams = (RelativeLayout.LayoutParams) throwButton
				.getLayoutParams();
		layoutParams.width = layoutParams.height = (int) (screenWidth * .115 * opacityMargin);
		layoutParams.leftMargin = layoutParams.rightMargin = (int) (screenWidth
				* .035 * opacityMargin);
		layoutParams.bottomMargin = (int) (screenWidth * .19 * opacityMargin);
		layoutParams.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		this.throwButton.setAlpha(.5f
				+ GameSettings.ExtraSettings.opacity);
		this.throwButton.setLayoutParams(layoutParams);

		// The macro settings are divided by three and added to fixed fractions of screen width:
		// Macro.size 0 with scale 1.2 on 1000 px gives (0 + 0.081) * 1000 * 1.2 = 97 px.
		float macroSize = GameSettings.Macro.size / 3.0f;
		float macroMargin = GameSettings.Macro.margin / 3.0f;

		this.splitDoubleButton = (Button) activity.findViewById(R.id.btn_split_double);
		layoutParams = (RelativeLayout.LayoutParams) splitDoubleButton
				.getLayoutParams();
		float spacing = macroSize;
		layoutParams.width = (int) ((spacing + 0.081) * screenWidth * opacityMargin);
		layoutParams.height = (int) ((spacing + 0.081) * screenWidth * opacityMargin);
		float margin = macroMargin;
		layoutParams.leftMargin = (int) ((margin + 0.160) * screenWidth * opacityMargin);
		layoutParams.rightMargin = (int) ((margin + 0.160) * screenWidth * opacityMargin);
		layoutParams.bottomMargin = (int) ((margin + 0.175) * screenWidth * opacityMargin);
		layoutParams.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		this.splitDoubleButton.setAlpha(.5f + GameSettings.ExtraSettings.opacity);
		this.splitDoubleButton.setLayoutParams(layoutParams);

		this.splitMaxButton = (Button) activity.findViewById(R.id.btn_split_max);
		layoutParams = (RelativeLayout.LayoutParams) splitMaxButton
				.getLayoutParams();
		spacing = macroSize;
		layoutParams.width = (int) ((spacing + 0.081) * screenWidth * opacityMargin);
		layoutParams.height = (int) ((spacing + 0.081) * screenWidth * opacityMargin);
		margin = macroMargin;
		layoutParams.leftMargin = (int) ((margin + 0.220) * screenWidth * opacityMargin);
		layoutParams.rightMargin = (int) ((margin + 0.220) * screenWidth * opacityMargin);
		layoutParams.bottomMargin = (int) ((margin + 0.016) * screenWidth * opacityMargin);
		layoutParams.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		this.splitMaxButton.setAlpha(.5f + GameSettings.ExtraSettings.opacity);
		this.splitMaxButton.setLayoutParams(layoutParams);

		this.minionStopButton = (Button) activity.findViewById(R.id.btn_minion_stop);

		// MINION and DUAL show the minion-stop button, and DUAL labels it with an arrow. Other
		// modes hide it and label the extra split buttons "D" and "T".
		if(AppController.gameMode == GameMode.MINION || AppController.gameMode == GameMode.DUAL) {
			minionStopButton.setVisibility(View.VISIBLE);
			layoutParams = (RelativeLayout.LayoutParams) minionStopButton
					.getLayoutParams();
			layoutParams.width = layoutParams.height = (int) (screenWidth * .0764 * opacityMargin);
			layoutParams.leftMargin = layoutParams.rightMargin = (int) (screenWidth * .032 * opacityMargin);
			layoutParams.bottomMargin = (int) (screenWidth * .32 * opacityMargin);
			layoutParams.addRule(GameSettings.rightSide ? RelativeLayout.ALIGN_PARENT_RIGHT
					: RelativeLayout.ALIGN_PARENT_LEFT);
			this.minionStopButton.setAlpha(0.5f + GameSettings.ExtraSettings.opacity);
			this.minionStopButton.setLayoutParams(layoutParams);
			if(AppController.gameMode == GameMode.DUAL) {
				minionStopButton.setText("↔");
				minionStopButton.setTextSize(Analytics.spToPx(15f));
			}
		} else {
			minionStopButton.setVisibility(View.GONE);
			splitDoubleButton.setText("D");
			splitMaxButton.setText("T");
		}


		// hide the extra split buttons unless enabled or in minion mode.
		if (!GameSettings.extraSplitButtons && AppController.gameMode != GameMode.MINION) {
			splitDoubleButton.setVisibility(View.INVISIBLE);
			splitMaxButton.setVisibility(View.INVISIBLE);
		} else {
			splitDoubleButton.setVisibility(View.VISIBLE);
			splitMaxButton.setVisibility(View.VISIBLE);
		}


		// Must come before the dark-mode block below, which overrides the minion-stop background
		// set here.
		updateButtonBackgrounds();

		// Every button shares the one touch listener from the ControlListener given to the
		// constructor.
		final View.OnTouchListener onTouchListener = touchHandler.touchListener;

		this.splitButton.setOnTouchListener(onTouchListener);
		this.throwButton.setOnTouchListener(onTouchListener);
		this.minionStopButton.setOnTouchListener(onTouchListener);
		this.splitDoubleButton.setOnTouchListener(onTouchListener);
		this.splitMaxButton.setOnTouchListener(onTouchListener);
		this.minionStopButton.setOnTouchListener(onTouchListener);

		// Without touch input the buttons also take clicks from GameActivity.inputHandler, so the
		// cast needs the ActivityContext to be a GameActivity in that case.
		if (!Analytics.hasTouchInput()) {
			GameActivity gameActivity = (GameActivity) activity;
			ControlListener listener = gameActivity.inputHandler;
			this.splitButton.setOnClickListener(listener);
			this.throwButton.setOnClickListener(listener);
			this.minionStopButton.setOnClickListener(listener);
			this.splitDoubleButton.setOnClickListener(listener);
			this.splitMaxButton.setOnClickListener(listener);
		}

		// apply darkmode.
		if ((GameSettings.extraSplitButtons || AppController.gameMode == GameMode.MINION) && GameSettings.darkMode) {
			this.splitDoubleButton.setBackgroundResource(R.drawable.button_bg_dark);
			this.splitMaxButton.setBackgroundResource(R.drawable.button_bg_dark);
			this.minionStopButton.setBackgroundResource(R.drawable.button_bg_dark);
		}

		// The score text is screenWidth / 50 px, e.g. 20 px on a 1000 px screen.
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 50.0f);
		// Layout for popup message
		layoutParams = (RelativeLayout.LayoutParams) screenMessage.getLayoutParams();
		// The top margin is screenHeight / 3.5, e.g. 200 px on a 700 px tall screen. The text size
		// uses integer division, so 1000 / 37 gives 27 px.
		layoutParams.setMargins(0, (int) (screenHeight / 3.5), 0, 0);
		int textSize = screenWidth / 37;
		// Child 1 of screenMessage is the text and child 0 the image, the same order showMessage
		// relies on.
		TextView textView = (TextView) screenMessage.getChildAt(1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);

		// Runs last, so a spectator never sees the action buttons whatever the branches above set.
		if (Analytics.isSpectating()) {
			splitButton.setVisibility(View.INVISIBLE);
			throwButton.setVisibility(View.INVISIBLE);
			splitDoubleButton.setVisibility(View.INVISIBLE);
			splitMaxButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setupJoystick(WorldClient world, final int screenWidth, final int screenHeight, TouchView view) {
		// The pad diameter is a fraction of width, e.g. 190 px for a 1000 px screen with size 0.
		final float buttonSize = screenWidth * (0.19f + GameSettings.Joystick.size);

		final float leftOffset = 0.04f + GameSettings.Joystick.margin1;
		final float bottomOffset = 0.06f + GameSettings.Joystick.margin2;

		// rightSide puts the pad on the left edge, opposite the buttons. On a 1000 x 600 screen
		// with zero extra margins, left is 40 and the bottom margin 36, giving the rect (40, 374,
		// 230, 564).
		if (GameSettings.rightSide) {
			final float left = leftOffset * screenWidth;
			final float bottomMargin = bottomOffset * screenHeight;
			world.viewRect = new RectF(left, screenHeight - buttonSize - bottomMargin, left + buttonSize, screenHeight - bottomMargin);
		} else {
			final float rightMargin = leftOffset * screenWidth;
			final float bottomMargin = bottomOffset * screenHeight;
			world.viewRect = new RectF(screenWidth - buttonSize - rightMargin, screenHeight - buttonSize - bottomMargin,
					screenWidth - rightMargin, screenHeight - bottomMargin);
		}
		// buttonSize is passed as the Joystick's yMargin, which it uses as the pad diameter;
		// socketThread then receives its onMove calls.
		world.overlay = new Joystick(screenWidth, screenHeight, buttonSize, view);
		world.overlay.addListener(world.socketThread);
		// Moves the pad centre from (95, 95) in the example to the rect's centre (135, 469).
		world.overlay.translate(world.viewRect.left, world.viewRect.top);
		// postInvalidate queues a redraw and may be called from any thread.
		view.postInvalidate();
	}

	public void showLeaderBoard(WorldClient world, Activity activity) {
		LeaderBoardView leaderBoard = (LeaderBoardView) activity.findViewById(R.id.leaderbroad);
		// Hands the world's slot data to the view, then has PlayerListHandler post the redraw.
		leaderBoard.setData(world.topSlots, world.labelSlots);
		PlayerListHandler.post(leaderBoard::postInvalidate);
	}

	public void onCleanup() {

	}

	public void postReplayEnded() {
		// Posting keeps the text change on scoreView's thread.
		scoreView.post(this::showReplayEnded);
	}

	public void showMessage(int resId, String highlightedText, int color, int showAndHideTime, boolean animate) {
		// The child views are fetched now, on the caller's thread, but their content is only
		// changed inside the posted runnable.
		ImageView imageView = (ImageView) screenMessage.getChildAt(0);
		TextView textView = (TextView) screenMessage.getChildAt(1);

		screenMessage.post(new Runnable() {
			@Override
			public void run() {
				// A resId of 0 means no icon, and a color of 0 reuses the score text colors.
				if (resId != 0) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(resId);
				} else {
					imageView.setVisibility(View.GONE);
				}
				if (color == 0) {
					textView.setTextColor(scoreView.getTextColors());
				} else {
					textView.setTextColor(color);
				}
				textView.setText(highlightedText);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setFillEnabled(true);
				animationSet.setInterpolator(new LinearInterpolator());

				final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f,
						Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
						2f);
				// The duration is 0 when animate is false, and then the set is never started.
				scaleAnimation.setDuration(animate ? 700 : 0);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setFillEnabled(true);
				// fillAfter keeps the final scale once the animation ends.
				animationSet.setFillAfter(true);

				screenMessage.setVisibility(View.VISIBLE);
				// Clearing the old animation and resetting alpha lets a new message replace one
				// that is mid-animation or already faded.
				screenMessage.clearAnimation();
				screenMessage.setAlpha(1f);
				if (animate) screenMessage.startAnimation(animationSet);
				// Removing the pending hide first restarts the timer, so the message fades
				// showAndHideTime + 700 ms after the latest call: 2000 gives 2700 ms.
				screenMessage.removeCallbacks(hideMessageTask);
				screenMessage.postDelayed(hideMessageTask, showAndHideTime + 700);
			}
		});
	}

	/**
	 * Hides by alpha only; the layout stays VISIBLE and keeps its space.
	 */
	Runnable hideMessageTask = new Runnable() {
		@Override
		public void run() {
			screenMessage.setAlpha(0f);
		}
	};

	public void updateControlsForState(boolean disconnected) {
		// While controls are disabled or the player is spectating nothing changes, not even the
		// loading state.
		if (!GameSettings.controlsEnabled || Analytics.isSpectating()) {
			return;
		}
		// When connected, the loading state is set and the split and throw buttons become plain
		// buttons labelled with button_next_title and button_fly_title. When disconnected they get
		// their game art back unless hideActionButtons ran.
		boolean shouldLoad = !disconnected;
		activity.setLoading(shouldLoad);
		if (shouldLoad) {
			splitButton.setVisibility(View.VISIBLE);
			splitButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
			splitButton.setText(R.string.button_next_title);
			splitButton.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
			throwButton.setVisibility(View.VISIBLE);
			throwButton.setBackgroundResource(GameSettings.darkMode ? R.drawable.button_bg_dark : R.drawable.button_bg);
			throwButton.setText(R.string.button_fly_title);
			throwButton.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);

			if (GameSettings.extraSplitButtons) {
				splitDoubleButton.setVisibility(View.INVISIBLE);
				splitMaxButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (buttonsHidden) {
				hideActionButtons();
				return;
			}
			// updateButtonBackgrounds also clears the labels set by the other branch.
			updateButtonBackgrounds();
			if (GameSettings.extraSplitButtons) {
				splitDoubleButton.setVisibility(View.VISIBLE);
				splitMaxButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateQuestView() {
		// In replay mode the quest panel stays hidden, as showReplayLayout left it.
		if (GameSettings.replayMode) return;
		final WorldClient instance = WorldClient.getInstance();
		if (instance == null) return;

		final RankedEntry quest = findCurrentQuest();
		if (quest != null) {
			if (quest.collected) {
				questContainer.setVisibility(View.INVISIBLE);
				return;
			} else {
				questContainer.setVisibility(View.VISIBLE);
				questName.setText(quest.getName());
				questProgress.setProgress(quest.getPercent());
				// The mark depends on RankedEntry.hasCompletableItem(), not on the chosen quest.
				questCompletedMark.setVisibility(RankedEntry.hasCompletableItem() ? View.VISIBLE : View.INVISIBLE);


				// The pulse is attached only when none is set, so repeated score updates don't
				// restart it; it runs 800 ms per cycle and repeats forever.
				if (questCompletedMark.getVisibility() == View.VISIBLE && questCompletedMark.getAnimation() == null) {
					Animation animation = AnimationUtils.loadAnimation(AppController.getAppContext(), R.anim.pulse);
					animation.setDuration(800);
					animation.setRepeatCount(Animation.INFINITE);
					questCompletedMark.setAnimation(animation);
					questCompletedMark.animate();
				}
			}
		} else {
			questContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * WorldClient callbacks: each one compares with the last shown value and posts a text update
	 * to scoreView only when it changed.
	 */
	public WorldClient.Listener blobListener = new WorldClient.Listener() {
		private void setScore(int scoreValue) {
			score = scoreValue;
			scoreView.setText(scoreTitle.concat(String.valueOf(scoreValue)));
			// Every score change also refreshes the quest panel.
			updateQuestView();
		}

		@Override
		public void onScore(int scoreValue) {
			if (score != scoreValue) {
				scoreView.post(() -> setScore(scoreValue));
			}
		}

		@Override
		public void onZoom(float power, int killCount) {
			// Float.compare treats NaN as equal to NaN, so the NaN set by showReplayEnded differs
			// from any real power.
			if (Float.compare(power, ratio) != 0 || killCount != kills) {
				scoreView.post(new Runnable() {
					@Override
					public void run() {
						ratio = power;
						kills = killCount;
						// For example, title "Replay: ", power 12.5 and kills 3 give "Replay:
						// 12.5% Kills: 3".
						scoreView.setText(scoreTitle.concat(String.valueOf(power))
								.concat("% Kills: ".concat(String.valueOf(kills))));
					}
				});
			}
		}
	};


}
