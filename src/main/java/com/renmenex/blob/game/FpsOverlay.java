/*
 * Draws a frames-per-second readout, optionally followed by a ping value, near the lower right of
 * the screen with libGDX. prepare is meant to run every frame: it adds up elapsed milliseconds and
 * refreshes the cached fps only after a full second, so the number changes at most once per
 * second. drawFps formats that cached value with the given ping and draws it through the overlay's
 * own SpriteBatch. resize rebuilds the camera so the batch works in screen pixels, and dispose
 * frees the font and batch.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.renmenex.blob.Other.GameSettings;

import java.util.Locale;

import com.badlogic.gdx.graphics.Texture;

public class FpsOverlay implements Disposable {
	private BitmapFont font;
	
	private SpriteBatch batch;
	
	private com.badlogic.gdx.graphics.OrthographicCamera camera;

	/**
	 * Chosen once at construction; when ping is off, String.format simply ignores the extra ping
	 * argument.
	 */
	private String fpsFormat=  (GameSettings.DeprecatedOptions.showPING)? "fps: %d | ping: %d" : "fps: %d";

	long lastFrameTime = TimeUtils.millis();
	private float fpsTimer=0;
	/**
	 * Seeded at construction so drawFps has a value before the first one-second refresh.
	 */
	private float fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();
	
	public FpsOverlay(com.badlogic.gdx.graphics.Color overlayColor){
		font=new BitmapFont();
		// Linear filtering smooths the default font once it is scaled by 1.3.
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		font.getData().setScale(1.3f);
		font.setColor(overlayColor);
		
		batch=new SpriteBatch();
		camera=new com.badlogic.gdx.graphics.OrthographicCamera(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
	}
	
	@Override
	public void dispose() {
		font.dispose();
		batch.dispose();
	}
	
	public void drawFps(int ping){
		batch.begin();
		String text =String.format(Locale.ROOT,this.fpsFormat, (int)fps, ping);
		
		// x sits at 80% of the width, e.g. 864 on a 1080-wide screen, and y is 20 pixels above the
		// bottom edge.
		font.draw(batch, text, com.badlogic.gdx.Gdx.graphics.getWidth()-(com.badlogic.gdx.Gdx.graphics.getWidth()*0.2f), 20);
		batch.end();
	}
	
	public void resize(int viewWidth, int viewHeight){
		camera=new com.badlogic.gdx.graphics.OrthographicCamera(viewWidth, viewHeight);
		// Shifting the camera by half the view puts (0,0) at the bottom-left corner, so drawFps
		// coordinates are plain screen pixels.
		camera.translate(viewWidth/2,viewHeight/2);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
	}
	
	public void prepare() {
		// Three frames totalling 1200 ms pass the 1000 ms mark, refresh fps and reset the timer to
		// zero, dropping the 200 ms surplus.
		long deltaTime = TimeUtils.timeSinceMillis(lastFrameTime);
		long currentTime = TimeUtils.millis();
		lastFrameTime = currentTime;

		fpsTimer += deltaTime;
		if (fpsTimer >= 1000) {
			fpsTimer = 0;
			fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();
		}
	}
}
