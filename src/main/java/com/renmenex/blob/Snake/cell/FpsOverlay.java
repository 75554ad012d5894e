/*
 * Draws an FPS readout and a column of effect labels in screen space with a libGDX BitmapFont and
 * SpriteBatch. updateFps should run once per frame: it adds up wall-clock milliseconds and
 * refreshes the cached fps only after at least one second has built up, which keeps the number
 * steady while drawing. resize rebuilds the camera and gives the batch its projection, and dispose
 * frees the font and the batch.
 */
package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.utils.TimeUtils;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Other.GameSettings;

import com.badlogic.gdx.graphics.Texture;

import java.util.Locale;

public class FpsOverlay implements com.badlogic.gdx.utils.Disposable {
    private String fpsFormat;
    private com.badlogic.gdx.graphics.g2d.BitmapFont font;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private float fps;
    private float elapsedMs;
    long lastTime;

    public FpsOverlay(com.badlogic.gdx.graphics.Color color) {
        this.elapsedMs = 0;
        // With showPING the format has two placeholders and shows drawFps's extra argument;
        // otherwise String.format ignores that argument.
        this.fpsFormat = GameSettings.DeprecatedOptions.showPING ? "fps: %d | ping: %d" : "fps: %d";
        this.lastTime = TimeUtils.millis();
        this.fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();

        this.font = new com.badlogic.gdx.graphics.g2d.BitmapFont();
        this.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.font.getData().setScale(1.3f);
        this.font.setColor(color);
        this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

        camera = new com.badlogic.gdx.graphics.OrthographicCamera(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
    }

    @Override
    public void dispose() {
        this.font.dispose();
        this.batch.dispose();
    }

    public void drawFps(int extra, int secondsAlive) {
        this.batch.begin();
        String fpsStr = String.format(Locale.ROOT, fpsFormat, (int) fps, extra);
        // Drawn at 80% of the screen width, 20 px up from the bottom.
        this.font.draw(this.batch, fpsStr, com.badlogic.gdx.Gdx.graphics.getWidth() - com.badlogic.gdx.Gdx.graphics.getWidth() * 0.2f, 20);
        this.batch.end();
    }

    public void drawNames(EffectLabel[] labels) {
        this.batch.begin();
        for (int i = 0; i < labels.length; i++) {
            EffectLabel label = labels[i];
            if (label == null) {
                // The first null ends the list, so entries after a null slot are never drawn.
                break;
            }
            // Labels go down from 10 px below the top edge at 20 px per row, e.g. the third label
            // (i = 2) sits at height - 50.
            this.font.draw(this.batch, label.getLabel(), com.badlogic.gdx.Gdx.graphics.getWidth() * 0.7f, com.badlogic.gdx.Gdx.graphics.getHeight() - 10 - 20 * i);
        }
        this.batch.end();
    }

    public void resize(int width, int height) {
        camera = new com.badlogic.gdx.graphics.OrthographicCamera(width, height);
        // Shifting the camera by half the viewport puts world (0,0) at the bottom-left corner, so
        // batch coordinates match screen pixels.
        camera.translate(width / 2, height / 2);
        camera.update();

        this.batch.setProjectionMatrix(camera.combined);
    }


    public void updateFps() {
        long updatedTime = TimeUtils.timeSinceMillis(lastTime);
        lastTime = TimeUtils.millis();
        this.elapsedMs += updatedTime;
        if (this.elapsedMs >= 1000) {
            // The counter is reset to zero rather than reduced by 1000, so any overshoot past one
            // second is dropped.
            this.elapsedMs = 0;
            this.fps = com.badlogic.gdx.Gdx.graphics.getFramesPerSecond();
        }
    }
}
