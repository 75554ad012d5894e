/*
 * Draws a second translucent marker on the input target into a SpriteBatch the caller supplies and
 * has already begun. The marker is rotated by the angle from the cells' smoothed center to the
 * target. It appears only after rebuild has set active and while the player owns cells. Its size
 * comes from the screen height, grows with depth strength and is scaled by the inverse of the
 * smoothed center's z. A custom texture, when given, replaces the dark-mode-dependent default.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.utils.Analytics;

import com.badlogic.gdx.graphics.Texture;

public class SecondaryPointer implements Disposable {
	private final WorldClient world;
	private final GameContext owner;
	private final Texture pointerTexture;
	private boolean active=false;
	private int pointerSize;
	
	public SecondaryPointer(GameContext owner){
		this.owner=owner;
		world=owner.world;
		this.pointerSize=owner.screenHeight;
		pointerTexture=new Texture(com.badlogic.gdx.Gdx.files.internal(GameSettings.darkMode ? "pointer_white2.png" : "pointer2.png"));
	}
	
	@Override
	public void dispose() {
		if(pointerTexture !=null) pointerTexture.dispose();
	}
	
	public void rebuild(){
		pointerSize = owner.screenHeight;
		active=true;
	}
	
	public void render(SpriteBatch batch, Texture customTexture) {
		// Drawn only after rebuild and while the player owns cells.
		if(world.ownCells.size()!=0&& active){
			Vector3F center= world.smoothCenter;
			float angle= Analytics.angleBetween(center.x,center.y,InputSender.targetX, InputSender.targetY)-90;

			float depthMult=!GameSettings.DepthOptions.depthEnabled?1:(1+3*GameSettings.DepthOptions.depthStrength);
			// Example: height 1000 with depth off gives tri_size 100, so the drawn side s is 50
			// and half is 25, which centers the sprite on the target.
			float tri_size=(pointerSize*0.1f)*depthMult;
			
			float s=tri_size/2;
			float half=s/2;
			float x= InputSender.targetX -half, y= InputSender.targetY -half;
			// This colour stays set on the caller's batch for whatever it draws afterwards.
			batch.setColor(1,1,1,0.69f);

			Texture texture= pointerTexture;
			if (customTexture != null) texture = customTexture;
			float togleAngle=angle;
			if(GameSettings.DepthOptions.depthEnabled && !GameSettings.DepthOptions.depthRotate) togleAngle=0;
			// The inverse of z scales the sprite about its center, e.g. z 2 halves it.
			float scale = 1/ world.smoothCenter.z;
			// The origin at s/2 makes rotation and scale pivot at the middle, and flipY draws the
			// texture upside down.
			batch.draw(texture, x, y, s/2, s/2, s, s, scale, scale, togleAngle, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
		}
	}
	
}
