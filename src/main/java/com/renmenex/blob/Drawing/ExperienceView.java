/*
 * Shows a rounded progress bar labelled "current/max", followed by a rotated star icon with a
 * level number. The values come from a PlayerStats set on the view, or otherwise from the global
 * player data. A static pending snapshot holds an earlier value: refresh(true) animates the bar
 * from that value to the current one over 800 ms and then drops the snapshot, while refresh(false)
 * shows the snapshot's value directly. onSizeChanged builds the bar and icon rectangles that
 * onDraw uses, then calls refresh(false).
 */
package com.renmenex.blob.Drawing;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.PlayerStats;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.R;

public class ExperienceView extends View {

	private static final Interpolator interpolator = new DecelerateInterpolator();

	/**
	 * Shared by every instance. It holds a clone of earlier stats, giving the starting point of
	 * the next animated refresh.
	 */
	private static PlayerStats pendingExperience;
	/**
	 * Shared desaturating filter, built once by the first instance.
	 */
	private static ColorFilter grayScaleFilter;


	private int level = 0;
	private int currentExp = 0;
	private int maxExp = 0;

	private final Paint barPaint;
	private final Paint barBackgroundPaint;
	private final Paint levelPaint;
	private final Paint textPaint;
	private final Paint iconPaint;
	private RectF outerRect;
	private RectF progressRect;
	private RectF iconRect;
	private float paddingRatio = 0.18f;
	private Bitmap starBitmap;
	private PlayerStats experience = null;
	private boolean grayScale = false;

	private boolean showText = true;
	private boolean showIcon = true;
	private boolean showXpSuffix = true;

	private int viewWidth;
	private int viewHeight;

	public ExperienceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExperienceView, 0, 0);

		// The attributes are read by index in the order they are declared in the styleable: text,
		// icon, then XP suffix.
		showText = a.getBoolean(0, true);
		showIcon = a.getBoolean(1, true);
		showXpSuffix = a.getBoolean(2, true);
		a.recycle();

		barBackgroundPaint = new Paint();
		barBackgroundPaint.setAntiAlias(true);
		barBackgroundPaint.setColor(Color.parseColor("#01612B"));
		barBackgroundPaint.setStrokeWidth(3);

		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setColor(Color.rgb(51, 136, 51));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// Text sizes are given in dip and converted to pixels for the current display density.
		textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()));
		textPaint.setShadowLayer(1, 1, 1, Color.BLACK);

		levelPaint = new Paint();
		levelPaint.setAntiAlias(true);
		levelPaint.setColor(Color.WHITE);
		levelPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		levelPaint.setShadowLayer(1, 1, 1, Color.BLACK);


		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		if (starBitmap == null) {
			starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
		}
		if (grayScaleFilter == null) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			grayScaleFilter = new ColorMatrixColorFilter(matrix);
		}
	}

	/**
	 * Returns the fill amount on a 0 to 88 scale in integer arithmetic, clamping current to max.
	 * When max is 0 it returns 0, which avoids dividing by zero. For example, current 50 and max
	 * 200 give 50*88/200 = 22.
	 */
	private float getProgressPercent() {
		int target = maxExp == 0 ?
				0 :
				currentExp >= maxExp ?
						maxExp * 88 / maxExp : currentExp * 88 / maxExp;
		return target;
	}

	/**
	 * Drops the snapshot, so the next refresh shows the current value without animating from an
	 * older one.
	 */
	public static void clearPending() {
		pendingExperience = null;
	}

	/**
	 * Called on each animation frame. It moves both the label value and the bar width to the
	 * interpolated value.
	 */
	private void onAnimationUpdate(ValueAnimator animator) {
		currentExp = (int) animator.getAnimatedValue();
		setProgressPercent(getProgressPercent());
		invalidate();
	}

	public static void setPendingExperience(PlayerStats experience) {
		try {
			pendingExperience = experience.clone();
		} catch (CloneNotSupportedException e) {
		}
	}

	/**
	 * Rebuilds the bar with a right edge at percent/100 of the width, never left of its start. For
	 * example, width 400, height 40 and percent 22: p is 7, the top is 9.8, the bottom is 33 and
	 * the right edge is 88.
	 */
	private void setProgressPercent(float percent){
		int h = viewHeight / 2;
		int p = (int) (viewHeight * paddingRatio);

		progressRect = new RectF(h, p * 1.4f, Math.max(h, viewWidth * (percent / 100) - h + h), viewHeight - p);
	}

	public void setExperience(PlayerStats experience, boolean animate) {
		// The first stats always refresh. Later stats refresh only when kills changed, so repeated
		// equal values are ignored.
		if (this.experience == null || this.experience.kills != experience.kills) {
			this.experience = experience;
			refresh(animate);
		}
	}

	public void refresh(boolean animate) {
		if (isInEditMode()) {
			return;
		}
		if (experience != null) {
			currentExp = experience.kills;
			maxExp = experience.wins;
			level = experience.getScore();
		} else {
			PlayerStats stats = AppController.playerData.stats;
			currentExp = stats.kills;
			maxExp = stats.wins;
			level = stats.getScore();

			System.out.println("curExp " + AppController.playerData.stats.kills);
		}
		// Without a snapshot the start equals the target, so any animation goes nowhere.
		int oldExp = currentExp;
		PlayerStats pending = pendingExperience;
		if (pending != null) {
			oldExp = pending.kills;
			if (!animate) {
				currentExp = oldExp;
			}
		}
		if (animate) {
			pendingExperience = null;
		}

		ValueAnimator progressAnimator = ValueAnimator.ofObject(new IntEvaluator(), oldExp, currentExp);
		progressAnimator.setDuration(800);
		progressAnimator.addUpdateListener(animation -> onAnimationUpdate(animation));
		progressAnimator.setInterpolator(interpolator);
		// The animation runs only when animate is set and the start value is non-zero; otherwise
		// the bar jumps straight to its final width.
		if (animate && oldExp != 0) {
			progressAnimator.start();
		} else {
			setProgressPercent(getProgressPercent());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showText) {
			canvas.drawRoundRect(outerRect, 15, 15, barBackgroundPaint);
			canvas.drawRoundRect(progressRect, 15, 15, barPaint);
			String rawText = NumberFormatter.getFormatter().format(currentExp) + "/" + NumberFormatter.getFormatter().format(maxExp) + (showXpSuffix ? " XP" : "");
			canvas.drawText(rawText, viewWidth / 2 - textPaint.measureText(rawText) / 2, viewHeight / 2 + (textPaint.measureText("A") / 2) * 1.4f, textPaint);
		}
		// Moves the origin to the centre of a height-sized square at the right end, then tilts by
		// 10 degrees. The icon rectangle and level text are centred on that origin.
		canvas.translate(viewWidth - viewHeight / 2, viewHeight / 2);
		canvas.rotate(10);
		canvas.scale(0.97f, 0.97f);
		if (grayScale) {
			iconPaint.setColorFilter(grayScaleFilter);
		} else {
			iconPaint.setColorFilter(null);
		}
		if (showIcon) {
			canvas.drawBitmap(starBitmap, null, iconRect, iconPaint);
			String rawLevelText = Integer.toString(level);
			canvas.drawText(rawLevelText, 0 - (levelPaint.measureText(rawLevelText) / 2) * 1.1f, (levelPaint.measureText("A") / 2) * 1.3f, levelPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		int h2 = viewHeight / 2;
		int p = (int) (viewHeight * paddingRatio);
		outerRect = new RectF(h2, p * 1.4f, viewWidth - h2, viewHeight - p);
		// A provisional bar width, which refresh(false) below replaces with the real progress.
		progressRect = new RectF(h2, p * 1.4f, viewWidth * 0.33f, viewHeight - p);
		// A square one view-height wide, centred on the origin that onDraw moves to.
		iconRect = new RectF(-viewHeight / 2, -viewHeight / 2, h2, h2);
		refresh(false);
	}

	public void setGrayScaleMode(boolean enabled) {
		// No invalidate is called here, so the filter changes on the next redraw.
		grayScale = enabled;
	}

	/**
	 * Unlike setExperience, this always refreshes, without animation, even when the stats are
	 * unchanged.
	 */
	public void setUserProgress(PlayerStats stats) {
		experience = stats;
		refresh(false);
	}

}
