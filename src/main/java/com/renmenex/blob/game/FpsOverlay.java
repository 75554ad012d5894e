package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.utils.c;
import com.badlogic.gdx.utils.w;
import com.renmenex.blob.Other.GameSettings;

import java.util.Locale;

import j.b.a.q.m_2;

public class FpsOverlay implements c {
	private b font;
	
	private e batch;
	
	private j.b.a.q.j_2 camera;

	/**
	 * The format is chosen once per instance, so changing showPING later does not affect it.
	 */
	private String fpsFormat=  (GameSettings.DeprecatedOptions.showPING)? "fps: %d | ping: %d" : "fps: %d";

	long lastFrameTime = w.a();
	private float fpsTimer=0;
	private float fps = j.b.a.g.b.b();
	
	public FpsOverlay(j.b.a.q.b overlayColor){
		font=new b();
		font.u().d().v(m_2.a.Linear,m_2.a.Linear);
		font.t().j(1.3f);
		font.y(overlayColor);
		
		batch=new e();
		camera=new j.b.a.q.j_2(j.b.a.g.b.getWidth(), j.b.a.g.b.getHeight());
	}
	
	@Override
	public void g() {
		font.g();
		batch.g();
	}
	
	public void drawFps(int ping){
		batch.s();
		// Locale.ROOT keeps the digits independent of the device locale; ping is ignored when the
		// format has one placeholder.
		String text =String.format(Locale.ROOT,this.fpsFormat, (int)fps, ping);
		
		// x sits at 80% of the width, so a width of 1080 gives 864; y stays fixed at 20.
		font.s(batch, text, j.b.a.g.b.getWidth()-(j.b.a.g.b.getWidth()*0.2f), 20);
		batch.z();
	}
	
	public void resize(int viewWidth, int viewHeight){
		camera=new j.b.a.q.j_2(viewWidth, viewHeight);
		// Integer halves: a 1080x1920 view gives the position (540, 960).
		camera.d(viewWidth/2,viewHeight/2);
		camera.e();
		batch.J(camera.f);
	}
	
	public void updateFps() {
		long deltaTime = w.b(lastFrameTime);
		long currentTime = w.a();
		lastFrameTime = currentTime;

		fpsTimer += deltaTime;
		// fps is refreshed only after 1000 accumulated units of deltaTime, which keeps the text
		// steady.
		if (fpsTimer >= 1000) {
			fpsTimer = 0;
			fps = j.b.a.g.b.b();
		}
	}
}
