package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.h_2;
import com.badlogic.gdx.utils.c;
import com.renmenex.blob.Drawing.TouchView;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.util.Analytics;

import j.b.a.q.m_2;

public class PointerRenderer implements c {
	private final WorldClient world;
	private final GameContext owner;
	private final h_2 tmpVector = new h_2();
	private e spriteBatch;
	private m_2 pointerTexture;
	private Matrix4 baseMatrix, transformMatrix;
	private float pointerSize;
	private float pointerDrawSize;
	private int screenWidth, screenHeight;
	private boolean initialized = false;
	private int sizeMultiplier=1;

	public PointerRenderer(GameContext owner) {
		this.owner = owner;
        world = owner.world;
		rebuildPointer();
		pointerTexture = new m_2(j.b.a.g.c.a(GameSettings.darkMode ? "pointer_white.png" : "pointer.png"));
	}


	private void rebuildPointer() {
		// Release any previous batch before replacing it, so refresh can run repeatedly.
		if (spriteBatch != null) spriteBatch.g();
		spriteBatch = new e();
		spriteBatch.y();
		spriteBatch.G(1, 1, 1, 0.47058f);

		baseMatrix = spriteBatch.B().a();
		// transformMatrix is reset from baseMatrix at the start of every draw.
		transformMatrix = baseMatrix.a();

		// With screenHeight 1000 and multiplier 1, the offset is 75 and the draw size is 40.
		pointerSize = owner.screenHeight * 0.075f * sizeMultiplier;
		pointerDrawSize = owner.screenHeight * 0.04f;

		if(GameSettings.DepthOptions.depthEnabled){
			// With depthStrength 0.2, the draw size factor is 2 and the offset factor is 1.2.
			pointerDrawSize = screenHeight * 0.04f * (GameSettings.DepthOptions.depthStrength * 5 + 1);
			pointerSize = owner.screenHeight * 0.075f * sizeMultiplier * ((GameSettings.DepthOptions.depthStrength / 1) + 1);
		}
	}

	@Override
	public void g() {
		spriteBatch.g();
		if (pointerTexture != null) pointerTexture.g();
	}

	/**
	 * updates dimensions
	 */
	public void refresh() {
		screenWidth = owner.screenWidth;
		screenHeight = owner.screenHeight;
		rebuildPointer();
		initialized = true;
	}

	public void drawPointer(float playerX, float playerY, float multiplier, Cell cell, m_2 customPointerTexture) {
		// Nothing is drawn until refresh has supplied the screen size, or when there is no cell.
		if (!initialized || cell == null) return;
		if (!TouchView.touching && GameSettings.hidePointer) return;
		float triangleAngle = -Analytics.angleBetween(playerX, playerY, InputSender.targetX, InputSender.targetY) + 180;//oriented to rotate in the direction the player is communicating to

		// One cell uses its size plus 8%; with several, avgSize scales by count^0.85, so 4 cells
		// give about 3.25.
		float r = (world.cellIdSet.a == 1 ? (cell.size * 1.08f) + pointerSize : ((float) world.avgSize * (float) Math.pow(world.cellIdSet.a, 0.85)) + pointerSize)* multiplier;

		if (transformMatrix != null) {
			transformMatrix.j(baseMatrix);
			// Move to the screen centre, then out by r along the aim angle.
			transformMatrix.q(screenWidth / 2, screenHeight / 2, 0f);
			transformMatrix.q((float) (r * Math.cos(triangleAngle * Math.PI / 180)), (float) (r * Math.sin(triangleAngle * Math.PI / 180)), 0.0f);
			tmpVector.j(0, 0, 1);


			float angle = triangleAngle;
			// Depth mode without rotation keeps a fixed -90 degree orientation.
			if(GameSettings.DepthOptions.depthEnabled && !GameSettings.DepthOptions.depthRotate) angle = 0;


			transformMatrix.h(tmpVector, angle - 90);
		}
		spriteBatch.J(transformMatrix);
		spriteBatch.s();
		// Negative half offsets centre the texture on the transformed origin.
		float half = pointerDrawSize / 2;
		m_2 texture=pointerTexture;
		if(customPointerTexture!=null) texture=customPointerTexture;
		spriteBatch.u(texture,-half,-half, pointerDrawSize,pointerDrawSize);
		spriteBatch.z();
	}

	public void setSizeMultiplier(int multiplier) {
		this.sizeMultiplier=multiplier;
		// Only the base offset is recomputed here; the next rebuildPointer reapplies depth scaling
		// with this multiplier.
		this.pointerSize=this.owner.screenHeight * 0.075f * multiplier;
	}
}
