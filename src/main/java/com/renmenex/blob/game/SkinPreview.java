package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.e;
import com.renmenex.blob.Other.GameSettings;

import j.b.a.b;
import j.b.a.q.m_2;

public class SkinPreview extends b {
	
	j.b.a.q.m_2 skinTexture;
	e spriteBatch;
	private int viewWidth;
	private int viewHeight;
	
	private final j.b.a.q.b highlightColor=new j.b.a.q.b(1, 222f/255, 79f/255, 1);
	
	private m_2 previewTexture;
	private String skinId="dev\uD83D\uDC8E";
	
	private String skinName="";
	
	@Override
	public void k() {
		spriteBatch=new e();
		// skinName starts empty, so this first call always passes the equality check and schedules
		// a load.
		setSkin("bbear");

		loadPreview(skinId);

		viewWidth = j.b.a.g.b.getWidth();
		viewHeight = j.b.a.g.b.getHeight();

		com.badlogic.gdx.graphics.glutils.o_2 shader = ShaderLoader.loadShader();
		spriteBatch.K(shader);
		shader.t();
	}

	private void loadSkinTexture() {
		// Example: skin "bbear" loads skins/prem_skins/bbear.png.
		skinTexture=new m_2(j.b.a.g.c.a(String.format("skins/prem_skins/%s.png",skinName)));
		skinTexture.v(m_2.a.Linear, m_2.a.Linear);
	}
	
	private void setPreviewTexture(m_2 previewTexture) {
		this.previewTexture = previewTexture;
	}
	
	private void loadPreview(String name){
		TextureUtils.uploadBitmapAuto(NameRenderer.getInstance().renderText(name), GameSettings.textureQuality, texture-> {
			setPreviewTexture(texture);
		});
	}
	
	public String getSkinId(){
		return skinId;
	}
	
	@Override
	public void g() {
		spriteBatch.g();
		if(skinTexture !=null) skinTexture.g();
		if(previewTexture!=null) previewTexture.g();
	}

	public void setSkin(String skin){
		// Same name keeps the current texture and skips reloading.
		if(skinName.equals(skin)) return;
		
		skinName=skin;
		
		if(skinTexture !=null) skinTexture.g();
		// Texture creation is deferred through this call rather than done inline.
		j.b.a.g.a.o(()-> {
			loadSkinTexture();
		});
	}
	
	float time=0;
	
	@Override
	public void m() {
		j.b.a.g.d.c(0, 0, 0, 0);
		j.b.a.g.d.I(16384);//GL_COLOR_BUFFER_BIT
		
		// The screen is still cleared every frame while no skin texture is loaded.
		if(skinTexture ==null) return;
		time+=j.b.a.g.b.d();
		
		spriteBatch.s();
		spriteBatch.G(1,1,1,0.8f);
		// u_time advances at twice the accumulated frame time.
		spriteBatch.C().Q("u_time", time*2);
		spriteBatch.u(skinTexture,0,0,viewWidth, viewHeight);
		spriteBatch.H(highlightColor);
		// With viewHeight 1000, y is 180 - 250 = -70 and height 500; viewHeight/4 is integer
		// division.
		if(previewTexture !=null) spriteBatch.u(previewTexture,0, (0.18f*viewHeight)-(viewHeight/4), viewWidth, viewHeight/2);
		spriteBatch.z();
	}
	
	
	public void updatePreview(String name){
		if(!skinId.equals(name)){
			if(previewTexture !=null) previewTexture.g();
			loadPreview(name);
		}
	}
}
