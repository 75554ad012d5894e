package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.utils.w;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Other.GameSettings;

import j.b.a.q.m_2;

import java.util.Locale;

public class FpsOverlay implements com.badlogic.gdx.utils.c {
    private String fpsFormat;
    private com.badlogic.gdx.graphics.g2d.b batch;
    private com.badlogic.gdx.graphics.g2d.e font;
    private j.b.a.q.j_2 camera;
    private float fps;
    private float elapsedMs;
    long lastTime;

    public FpsOverlay(j.b.a.q.b FitViewport) {
        this.elapsedMs = 0;
        // The format is fixed at construction, so toggling showPing later needs a new overlay. The
        // extra argument is simply ignored when ping is hidden.
        this.fpsFormat = GameSettings.effects.showPing ? "fps: %d | ping: %d" : "fps: %d";
        this.lastTime = w.a();
        this.fps = j.b.a.g.b.b();

        this.batch = new com.badlogic.gdx.graphics.g2d.b();
        this.batch.u().d().v(m_2.a.Linear, m_2.a.Linear);
        this.batch.t().j(1.3f);
        this.batch.y(FitViewport);
        this.font = new com.badlogic.gdx.graphics.g2d.e();

        camera = new j.b.a.q.j_2(j.b.a.g.b.getWidth(), j.b.a.g.b.getHeight());
    }

    @Override
    public void g() {
        this.batch.g();
        this.font.g();
    }

    public void drawFps(int extra, int secondsAlive) {
        this.font.s();
        String fpsStr = String.format(Locale.ROOT, fpsFormat, (int) fps, extra);
        // Drawn at 80% of the screen width, 20 units from the edge.
        this.batch.s(this.font, fpsStr, j.b.a.g.b.getWidth() - j.b.a.g.b.getWidth() * 0.2f, 20);
        this.font.z();
    }

    public void drawNames(EffectLabel[] arr) {
        this.font.s();
        for (int i = 0; i < arr.length; i++) {
            EffectLabel c = arr[i];
            if (c == null) {
                // Arrays are filled from the front, so the first null ends the list.
                break;
            }
            // Rows step 20 units each, starting 10 from the top edge.
            this.batch.s(this.font, c.getLabel(), j.b.a.g.b.getWidth() * 0.7f, j.b.a.g.b.getHeight() - 10 - 20 * i);
        }
        this.font.z();
    }

    public void resize(int width, int height) {
        camera = new j.b.a.q.j_2(width, height);
        camera.d(width / 2, height / 2);
        camera.e();

        this.font.J(camera.f);
    }


    /**
     * The time accumulates until 1000 and then resets to 0, dropping any overshoot. The shown fps
     * therefore changes about once a second.
     */
    public void updateFps() {
        long updatedTime = w.b(lastTime);
        lastTime = w.a();
        this.elapsedMs += updatedTime;
        if (this.elapsedMs >= 1000) {
            this.elapsedMs = 0;
            this.fps = j.b.a.g.b.b();
        }
    }
}
