/*
 * Draws a translucent direction pointer that circles the screen center at a distance scaled to the
 * player's cells. The pointer is turned toward the current input target. rebuild copies the screen
 * size from the owning GameContext and recreates the batch and size values; render draws nothing
 * until rebuild has run once. render converts the angle from the player to InputSender's target
 * into an offset on a circle of radius r. It then builds a fresh transform from the saved base
 * projection and draws the chosen texture centered there. setMode changes the multiplier that sets
 * how far the pointer sits from the cells.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.renmenex.blob.Drawing.TouchView;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.utils.Analytics;

import com.badlogic.gdx.graphics.Texture;

public class PointerRenderer implements Disposable {
	private final WorldClient world;
	private final GameContext owner;
	private final Vector3 tmpVector = new Vector3();
	private SpriteBatch spriteBatch;
	private Texture pointerTexture;
	private Matrix4 baseMatrix, transformMatrix;
	private float pointerSize;
	private float pointerDrawSize;
	private int screenWidth, screenHeight;
	private boolean initialized = false;
	/**
	 * Scales the pointer's distance from the cells; set by setMode and reapplied on every rebuild.
	 */
	private int sizeMultiplier=1;

	public PointerRenderer(GameContext owner) {
		this.owner = owner;
        world = owner.world;
		rebuildPointer();
		// Chosen once from dark mode, so a later mode change only takes effect in a new instance.
		pointerTexture = new Texture(com.badlogic.gdx.Gdx.files.internal(GameSettings.darkMode ? "pointer_white.png" : "pointer.png"));
	}


	private void rebuildPointer() {
		// Release any previous batch before replacing it, so rebuild can run repeatedly.
		if (spriteBatch != null) spriteBatch.dispose();
		spriteBatch = new SpriteBatch();
		spriteBatch.enableBlending();
		// Partial alpha makes everything this batch draws translucent.
		spriteBatch.setColor(1, 1, 1, 0.47058f);

		// Kept untouched so each render resets transformMatrix from it instead of stacking
		// transforms frame after frame.
		baseMatrix = spriteBatch.getProjectionMatrix().cpy();
		transformMatrix = baseMatrix.cpy();

		// pointerSize is the extra radius beyond the cells and pointerDrawSize is the sprite's
		// side, e.g. height 1000 gives 75 times the multiplier and 40.
		pointerSize = owner.screenHeight * 0.075f * sizeMultiplier;
		pointerDrawSize = owner.screenHeight * 0.04f;

		if(GameSettings.DepthOptions.depthEnabled){
			// Depth enlarges both values, e.g. strength 0.2 doubles the draw size (0.2*5+1) and
			// multiplies the extra radius by 1.2.
			pointerDrawSize = screenHeight * 0.04f * (GameSettings.DepthOptions.depthStrength * 5 + 1);
			pointerSize = owner.screenHeight * 0.075f * sizeMultiplier * (GameSettings.DepthOptions.depthStrength + 1);
		}
	}

	@Override
	public void dispose() {
		spriteBatch.dispose();
		if (pointerTexture != null) pointerTexture.dispose();
	}

	/**
	 * updates dimensions
	 */
	public void rebuild() {
		// render centers the pointer with these copies, so rebuild has to run whenever the owner's
		// screen size changes.
		screenWidth = owner.screenWidth;
		screenHeight = owner.screenHeight;
		rebuildPointer();
		initialized = true;
	}

	public void render(float playerX, float playerY, float multiplier, Cell cell, Texture customPointerTexture) {
		// Nothing is drawn until rebuild has supplied the screen size, or when there is no cell.
		if (!initialized || cell == null) return;
		// When the setting hides the pointer, it still appears while the screen is being touched.
		if (!TouchView.touching && GameSettings.hidePointer) return;
		float triangleAngle = -Analytics.angleBetween(playerX, playerY, InputSender.targetX, InputSender.targetY) + 180;//oriented to rotate in the direction the player is communicating to

		// One cell puts the ring 8% past that cell's size; with several, the average size grows
		// with count^0.85, e.g. avgSize 50 and 4 cells give about 162.7, before pointerSize is
		// added and the multiplier applied.
		float r = (world.cellIdSet.size == 1 ? (cell.size * 1.08f) + pointerSize : ((float) world.avgSize * (float) Math.pow(world.cellIdSet.size, 0.85)) + pointerSize)* multiplier;

		if (transformMatrix != null) {
			// Starting from the base projection each frame keeps the previous frame's translations
			// and rotation from accumulating.
			transformMatrix.set(baseMatrix);
			transformMatrix.translate(screenWidth / 2, screenHeight / 2, 0f);
			// Polar-to-Cartesian offset, e.g. angle 90 and r 100 move the origin 100 pixels
			// straight up.
			transformMatrix.translate((float) (r * Math.cos(triangleAngle * Math.PI / 180)), (float) (r * Math.sin(triangleAngle * Math.PI / 180)), 0.0f);
			tmpVector.set(0, 0, 1);


			float angle = triangleAngle;
			// With depth on and rotation off, the sprite keeps a fixed orientation while its
			// position still follows the angle.
			if(GameSettings.DepthOptions.depthEnabled && !GameSettings.DepthOptions.depthRotate) angle = 0;


			transformMatrix.rotate(tmpVector, angle - 90);
		}
		spriteBatch.setProjectionMatrix(transformMatrix);
		spriteBatch.begin();
		float half = pointerDrawSize / 2;
		Texture texture=pointerTexture;
		if(customPointerTexture!=null) texture=customPointerTexture;
		// The sprite is drawn centered on the transformed origin, so the rotation pivots around
		// its middle.
		spriteBatch.draw(texture,-half,-half, pointerDrawSize,pointerDrawSize);
		spriteBatch.end();
	}

	public void setMode(int multiplier) {
		this.sizeMultiplier=multiplier;
		// Sets pointerSize at once without the depth factor; the next rebuild recomputes it with
		// depth using the stored multiplier.
		this.pointerSize=this.owner.screenHeight * 0.075f * multiplier;
	}
}
