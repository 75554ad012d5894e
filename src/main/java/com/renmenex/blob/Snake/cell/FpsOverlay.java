package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.utils.TimeUtils;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Other.GameSettings;

import com.badlogic.gdx.graphics.Texture;

import java.util.Locale;

public class FpsOverlay implements com.badlogic.gdx.utils.Disposable {
    private String fpsFormat;
    private com.badlogic.gdx.graphics.g2d.BitmapFont batch;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch font;
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private float fps;
    private float elapsedMs;
    long lastTime;

    public FpsOverlay(com.badlogic.gdx.graphics.Color FitViewport) {
        this.elapsedMs = 0;
        // The format is fixed at construction, so toggling showPing later needs a new overlay. The
        // extra argument is simply ignored when ping is hidden.
        this.fpsFormat = GameSettings.DeprecatedOptions.showPING ? "fps: %d | ping: %d" : "fps: %d";
        this.lastTime = TimeUtils.millis();
        this.fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();

        this.batch = new com.badlogic.gdx.graphics.g2d.BitmapFont();
        this.batch.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.batch.getData().setScale(1.3f);
        this.batch.setColor(FitViewport);
        this.font = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

        camera = new com.badlogic.gdx.graphics.OrthographicCamera(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
    }

    @Override
    public void dispose() {
        this.batch.dispose();
        this.font.dispose();
    }

    public void drawFps(int extra, int secondsAlive) {
        this.font.begin();
        String fpsStr = String.format(Locale.ROOT, fpsFormat, (int) fps, extra);
        // Drawn at 80% of the screen width, 20 units from the edge.
        this.batch.draw(this.font, fpsStr, com.badlogic.gdx.Gdx.graphics.getWidth() - com.badlogic.gdx.Gdx.graphics.getWidth() * 0.2f, 20);
        this.font.end();
    }

    public void drawNames(EffectLabel[] arr) {
        this.font.begin();
        for (int i = 0; i < arr.length; i++) {
            EffectLabel c = arr[i];
            if (c == null) {
                // Arrays are filled from the front, so the first null ends the list.
                break;
            }
            // Rows step 20 units each, starting 10 from the top edge.
            this.batch.draw(this.font, c.getLabel(), com.badlogic.gdx.Gdx.graphics.getWidth() * 0.7f, com.badlogic.gdx.Gdx.graphics.getHeight() - 10 - 20 * i);
        }
        this.font.end();
    }

    public void resize(int width, int height) {
        camera = new com.badlogic.gdx.graphics.OrthographicCamera(width, height);
        camera.translate(width / 2, height / 2);
        camera.update();

        this.font.setProjectionMatrix(camera.combined);
    }


    /**
     * The time accumulates until 1000 and then resets to 0, dropping any overshoot. The shown fps
     * therefore changes about once a second.
     */
    public void updateFps() {
        long updatedTime = TimeUtils.timeSinceMillis(lastTime);
        lastTime = TimeUtils.millis();
        this.elapsedMs += updatedTime;
        if (this.elapsedMs >= 1000) {
            this.elapsedMs = 0;
            this.fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();
        }
    }
}
