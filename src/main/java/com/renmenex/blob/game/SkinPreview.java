/*
 * A libGDX application that shows a skin texture full screen through a custom shader animated by
 * elapsed time. A highlighted text image rendered from a name is drawn over it. Skin textures load
 * from skins/prem_skins/<name>.png in a runnable posted to the render thread, and render clears
 * the screen and draws nothing until one exists. setSkin ignores a repeat of the current name, so
 * reset blanks the name to force a reload. The name image comes from NameRenderer through
 * TextureUtils and is replaced when updatePreview receives a new id. loadSkin also queues the
 * optional refresh consumer behind the load.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renmenex.blob.Other.GameSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.Texture;

public class SkinPreview extends ApplicationAdapter {
	
	Texture skinTexture;
	SpriteBatch spriteBatch;
	private int viewWidth;
	private int viewHeight;
	
	private final com.badlogic.gdx.graphics.Color highlightColor=new com.badlogic.gdx.graphics.Color(1, 222f/255, 79f/255, 1);
	
	private Texture previewTexture;
	private String skinId="dev\uD83D\uDC8E";
	
	private String skinName="";
	
	@Override
	public void create() {
		spriteBatch=new SpriteBatch();
		// The texture is only created by the posted runnable, so render skips drawing until that
		// has run.
		setSkin("bbear");

		loadPreview(skinId);

		// Captured once here; no resize handling updates them if the surface size changes.
		viewWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		viewHeight = com.badlogic.gdx.Gdx.graphics.getHeight();

		// render sets this shader's u_time uniform every frame.
		com.badlogic.gdx.graphics.glutils.ShaderProgram shader = ShaderLoader.loadShader();
		spriteBatch.setShader(shader);
		shader.bind();
	}

	private void loadSkinTexture() {
		skinTexture=new Texture(com.badlogic.gdx.Gdx.files.internal(String.format("skins/prem_skins/%s.png",skinName)));
		skinTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
	private void setPreviewTexture(Texture previewTexture) {
		this.previewTexture = previewTexture;
	}
	
	private void loadPreview(String name){
		// previewTexture is set only inside this callback, and render skips the overlay while it
		// is still null.
		TextureUtils.uploadBitmapAuto(NameRenderer.getInstance().renderText(name), GameSettings.ChallengeTextArbitraryFormat, texture-> {
			setPreviewTexture(texture);
		});
	}
	
	public String getSkinId(){
		return skinId;
	}
	
	@Override
	public void dispose() {
		spriteBatch.dispose();
		if(skinTexture !=null) skinTexture.dispose();
		if(previewTexture!=null) previewTexture.dispose();
	}

	public void setSkin(String skin){
		// A repeated name does nothing, which is why reset clears skinName before calling this.
		if(skinName.equals(skin)) return;
		
		skinName=skin;
		
		// The old texture is disposed immediately and nulled so render stops drawing it before the
		// replacement exists.
		if(skinTexture !=null) skinTexture.dispose();
		skinTexture = null;
		// Texture creation is posted to the libGDX render thread, where GL calls must run.
		com.badlogic.gdx.Gdx.app.postRunnable(()-> {
			loadSkinTexture();
		});
	}
	
	float time=0;
	
	@Override
	public void render() {
		com.badlogic.gdx.Gdx.gl.glClearColor(0, 0, 0, 0);
		com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(skinTexture ==null) return;
		time+=com.badlogic.gdx.Gdx.graphics.getDeltaTime();
		
		spriteBatch.begin();
		spriteBatch.setColor(1,1,1,0.8f);
		// The shader time runs at twice real time, e.g. 1.5 s elapsed gives 3.0.
		spriteBatch.getShader().setUniformf("u_time", time*2);
		spriteBatch.draw(skinTexture,0,0,viewWidth, viewHeight);
		spriteBatch.setColor(highlightColor);
		// At height 1000 the overlay starts at 180-250 = -70 and is 500 tall, so it covers roughly
		// -70 to 430.
		if(previewTexture !=null) spriteBatch.draw(previewTexture,0, (0.18f*viewHeight)-(viewHeight/4), viewWidth, viewHeight/2);
		spriteBatch.end();
	}
	
	
	/**
	 * Stays null with the no-argument constructor, in which case refresh does nothing.
	 */
	private java.util.function.Consumer<SkinPreview> onRefresh;

	public SkinPreview() {
	}

	/** onRefresh hears each load of a skin (the animated-skin screens); preview is unused here. */
	public SkinPreview(java.util.function.Consumer<SkinPreview> onRefresh, boolean preview) {
		this.onRefresh = onRefresh;
	}

	public void loadSkin(String skin) {
		setSkin(skin);
		// Posted after setSkin's load runnable, and runnables run in order, so the texture exists
		// before the consumer is called.
		com.badlogic.gdx.Gdx.app.postRunnable(this::refresh);
	}

	public void refresh() {
		if (onRefresh != null) onRefresh.accept(this);
	}

	/** Null until a skin texture is loaded. */
	public SkinPreview getSkinData() {
		return skinTexture == null ? null : this;
	}

	/** Drops the loaded texture and reads the skin from its file again. */
	public void reset() {
		String skin = skinName;
		skinName = "";
		setSkin(skin);
	}

	public void updatePreview(String name){
		// The same id does nothing; a new id disposes the old overlay and renders the name again.
		if(!skinId.equals(name)){
			skinId = name;
			if(previewTexture !=null) previewTexture.dispose();
			previewTexture = null;
			loadPreview(name);
		}
	}
}
