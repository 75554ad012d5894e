/*
 * Draws a minimap of blob positions scaled from world units down to the view's height, with the
 * origin moved to the view centre. The player's own marker follows the smoothed centre of the
 * snake game manager when one exists, and otherwise the game activity's world. Other blobs come
 * from the list passed to setData, which is locked during drawing. A Timer posts a message every
 * 33 ms to a Handler that calls invalidate, so onDraw redraws about 30 times a second until the
 * view is detached. Sizes and scale are computed in onMeasure, before drawing.
 */
package com.renmenex.blob.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.game.WorldClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BigMapCanvas extends View {

	private final int youColor = Color.argb(255, 0, 255, 0);
	private final int strokeColor = Color.argb(150, 0, 0, 0);

	/**
	 * Marker radius in pixels; recomputed from the view height in updateSizes.
	 */
	float radius = 20.0f;
	/**
	 * World extent mapped onto the view height; replaced through setGameMapSize.
	 */
	int gameMapSize = 14000;

	/**
	 * Vertical distance from a marker's centre to its name's baseline, so the name sits below the
	 * circle.
	 */
	private float textOffset;
	private float scale;
	private final String youTitle = getContext().getString(R.string.you_title);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint;

	private Timer timer;
	private Handler handler;

	private List<MovingBlob> blobs;
	private MovingBlob you;
	private int width, height;

	public BigMapCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setColor(Color.BLACK);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setAntiAlias(true);
		// Reusable marker for the player; onDraw overwrites its coordinates each frame.
		you = new MovingBlob(0, 0, (short) 0, (short) 0);
		you.name = youTitle;

		// The Handler is created on the constructing thread, so the timer thread's messages make
		// invalidate run there.
		handler = new Handler(message -> handleMessage(message));

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();
			}
		}, 33, 33);
	}

	/**
	 * Fills the circle, then draws the same circle again as an outline, then centres the name
	 * horizontally under it. Only the player's own marker can turn grey when dead, and then its
	 * name is hidden; other blobs are always red.
	 */
	private void drawBlob(Canvas canvas, MovingBlob b, boolean me, boolean dead) {
		circlePaint.setStyle(Paint.Style.FILL);
		if (me) {
			circlePaint.setColor(dead ? Color.LTGRAY : youColor);
		} else {
			circlePaint.setColor(Color.RED);
		}
		canvas.drawCircle(b.currentX * scale, b.currentY * scale, radius, circlePaint);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(strokeColor);
		canvas.drawCircle(b.currentX * scale, b.currentY * scale, radius, circlePaint);

		if (b.name != null && !b.name.isEmpty() && !(me && dead)) {
			canvas.drawText(b.name, b.currentX * scale - textPaint.measureText(b.name) / 2, b.currentY * scale + textOffset, textPaint);
		}
	}

	private boolean handleMessage(Message message) {
		invalidate();
		// Returning false lets the Handler's own handling run after invalidate.
		return false;
	}

	/**
	 * Derives all drawing sizes from the height. For example, height 1000 gives text size 36,
	 * radius 19.2, stroke 4.8 and scale 1000/14000 ≈ 0.071, so a blob at world x 7000 is drawn 500
	 * px right of centre.
	 */
	private void updateSizes() {
		float factor = 0.8f;
		textPaint.setTextSize(height * 0.045f * factor);
		radius = height * 0.024f * factor;
		circlePaint.setStrokeWidth(height * 0.006f * factor);
		Rect textRect = new Rect();
		textPaint.getTextBounds("A", 0, 1, textRect);
		// Twice the height of a capital letter, measured from its bounds above the baseline.
		textOffset = Math.abs(textRect.top) * 2;
		scale = height / ((float) gameMapSize);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repaint timer, so no more invalidate messages are posted after detach.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(width / 2f, height / 2f);
		if (blobs != null) {
			GameActivity activity = GameActivity.instance;
			SnakeGameManager snake = SnakeGameManager.getInstance();
			if (activity != null || snake != null) {
				WorldClient world = snake != null ? null : activity.gameView.world;
				Vector3F center = snake != null ? snake.viewState : world.smoothCenter;
				// The world centre is truncated to short to fit the marker's coordinate fields.
				you.currentX = (short) ((int) center.x);
				you.currentY = (short) (int) center.y;
				boolean dead = snake != null ? snake.isEmpty() : world.hasNoOwnCells();
				drawBlob(canvas, you, true, dead);
				// Locks the list that setData supplied; code that edits the list must lock the
				// same object.
				synchronized (blobs) {
					for (int i = 0; i < blobs.size(); i++) {
						MovingBlob b = blobs.get(i);
						if (b == null) {
							continue;
						}

						if (!GameSettings.freezeBlobs)
							b.update();
						// Other blobs are drawn after the player's marker, so they overlap it.
						drawBlob(canvas, b, false, true);
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A margin of 7% of the measured height is applied to the parent. This requires the parent
		// to be a FrameLayout whose layout params are LinearLayout params.
		int margin = (int) ((MeasureSpec.getSize(heightMeasureSpec) * 0.07f));
		FrameLayout parent = (FrameLayout) getParent();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
		params.setMargins(margin, margin, margin, margin);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		updateSizes();
	}

	public void setData(List<MovingBlob> blobs) {
		this.blobs = blobs;
	}

	/**
	 * Enlarges the extent by 5% before recomputing scale; 10000 becomes 10500.
	 */
	public void setGameMapSize(int gameMapSize) {
		this.gameMapSize = (int) ((double) gameMapSize * 1.05);
		scale = height / ((float) this.gameMapSize);
	}
}
