/*
 * Draws an on-screen joystick pad and turns knob drags into target points for its listeners. Touch
 * coordinates go to onTouchMove or onTouchEnd, and the knob offset is clamped to the pad's travel
 * radius. Each listener then gets a point around the screen centre, pushed in the drag direction.
 * GameHud.setupJoystick creates it and calls translate to move the pad from the origin to its
 * place.
 */
package com.renmenex.blob.Drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.utils.Analytics;

import java.util.LinkedList;
import java.util.List;

public class Joystick {
	final private Paint paint;
	final private float knobRadius, baseRadius;
	final private int centerX, centerY;
	private float offsetX, offsetY;
	/**
	 * Starts hidden for spectators; only hideJoystick changes it, and only to true.
	 */
	private boolean joystickHidden = Analytics.isSpectating();
	private final List<OffsetListener> moveListeners = new LinkedList<>();
	private final TouchView view;

	private final int outerColor;
	private final int innerColor;
	private final int ringColor;
	/**
	 * Reused by computeDirection, so each result is overwritten by the next call and must be read
	 * at once.
	 */
	private final Vector2 tmpVector = new Vector2();
	private float knobX;
	private float knobY;

	public Joystick(float screenWidth, float screenHeight, float yMargin, TouchView view) {
		this.view = view;
		centerX = (int) (screenWidth / 2f);
		centerY = (int) (screenHeight / 2f);

		paint = new Paint();

		paint.setAlpha(50);
		// yMargin acts as the pad diameter: 190 gives baseRadius 94, knobRadius 31.3 and a travel
		// limit of 62.7.
		baseRadius = (yMargin / 2f) - 1;
		knobRadius = baseRadius / 3f;

		// This is the pad centre relative to its top-left corner; translate adds the screen
		// position.
		knobX = yMargin / 2f;
		knobY = yMargin / 2f;
		offsetX = 0;
		offsetY = 0;

		double opacity = GameSettings.ExtraSettings.opacity;
		// Opacity 0 gives alphas 200 and 255. The -0.5 case below forces both to 0, where the
		// formula would give 21 and 76.
		int outerAlpha = (int) Math.max(0.0, Math.min(255.0, opacity * 1.4 * 255.0 + 200.0));
		opacity = GameSettings.ExtraSettings.opacity;
		int innerAlpha = (int) Math.max(0.0, Math.min(255.0, opacity * 1.4 * 255.0 + 255.0));
		if (GameSettings.ExtraSettings.opacity == -0.5) {
			outerAlpha = 0;
			innerAlpha = 0;
		}
		if (GameSettings.darkMode) {
			outerColor = Color.argb(outerAlpha, 37, 37, 37);
			ringColor = Color.argb(outerAlpha, 8, 90, 90);
			innerColor = Color.argb(innerAlpha, 0, 0, 0);
		} else {
			outerColor = Color.argb(outerAlpha, 225, 225, 225);
			ringColor = Color.argb(outerAlpha, 255, 150, 150);
			innerColor = Color.argb(innerAlpha, 255, 255, 255);
		}
	}

	private void clampKnob(float dx, float dy) {
		final float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// A drag of (100, 0) with a limit of 62.7 is scaled to (62.7, 0), keeping its direction.
		if (distance > baseRadius - knobRadius) {
			dx *= (baseRadius - knobRadius) / distance;
			dy *= (baseRadius - knobRadius) / distance;
		}

		offsetX = dx;
		offsetY = dy;
		notifyListeners();
	}

	private Vector2 computeDirection(float offsetX, float offsetY) {
		if (GameSettings.Joystick.oldType) {
			// The old type uses the tangent of the offset over the limit, times 1.3, so full
			// travel gives about 2.02.
			tmpVector.set(
					(float) (Math.tan(offsetX / (baseRadius - knobRadius)) * 1.3f),
					(float) (Math.tan(offsetY / (baseRadius - knobRadius)) * 1.3f));
			return tmpVector;
		}

		// Full travel maps to 1.2, and once either axis reaches 0.3 the whole vector is tripled:
		// 62.7 gives 3.6, while an offset of 10 gives 0.19 and stays as it is.
		tmpVector.set(offsetX / (baseRadius - knobRadius) * 1.2f, offsetY / (baseRadius - knobRadius) * 1.2f);

		if (Math.abs(tmpVector.x) >= 0.3 || Math.abs(tmpVector.y) >= 0.3) {
			tmpVector.scl(3f);
		}
		return tmpVector;
	}

	private void notifyListeners() {
		for (OffsetListener listener : moveListeners) {
			// On a 1000 px wide screen dist is 142.9, so an x-direction of 3.6 gives x = 500 + 514
			// = 1014.
			final float dist = centerX / 3.5f;
			Vector2 direction = computeDirection(offsetX, offsetY);
			listener.onMove(centerX + (direction.x) * dist,
					centerY + (direction.y) * dist);
		}
	}

	public void addListener(OffsetListener listener) {
		moveListeners.add(listener);
	}

	public void draw(Canvas canvas) {
		if (joystickHidden) return;

		paint.setColor(outerColor);
		// The outer circle's radius is the travel limit, not baseRadius.
		canvas.drawCircle(knobX, knobY, baseRadius - knobRadius, paint);

		// inner drawing
		paint.setColor(innerColor);
		canvas.drawCircle(knobX + offsetX, knobY + offsetY, (knobRadius) + 2, paint);
		paint.setColor(ringColor);
		canvas.drawCircle(knobX + offsetX, knobY + offsetY, knobRadius, paint);
	}

	public void hideJoystick() {
		if (!joystickHidden) {
			joystickHidden = true;
			view.invalidate();
		}
	}

	public void onTouchMove(float x, float y) {
		clampKnob(x - knobX, y - knobY);
	}

	public void onTouchEnd(float x, float y) {
		// The release point is reported once more before the pad is hidden.
		clampKnob(x - knobX, y - knobY);
		hideJoystick();
	}

	public void translate(double x, double y) {
		knobX += x;
		knobY += y;
	}

	public interface OffsetListener {
		void onMove(float x, float y);
	}


}
