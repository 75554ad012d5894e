/*
 * Draws a minimap in a square whose side is size pixels, at the top of the screen. An optional
 * background texture goes through a SpriteBatch, then filled and outlined shapes through a
 * ShapeRenderer whose projection is translated and scaled so world coordinates land in the square.
 * The constructor picks colors and the texture by dark mode. rebuild must run before render draws
 * anything, and it recreates the renderers each time it is called. render runs per frame, and
 * dispose releases the batch, the shape renderer and the texture.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.ViewCamera;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import java.util.List;

/**
 * Draws the minimap: a background texture, the bounds rectangle, the player's dot and the marker
 * dots. Nothing is drawn until rebuild has run.
 */
public class ParticleRenderer implements Disposable {
    private final GameContext context;
    private final WorldClient world;
    /**
     * Shared marker list; it is iterated while holding its own lock, and null entries are skipped.
     */
    private final List<MovingBlob> markers;

    private ShapeRenderer shapeRenderer;
    private SpriteBatch spriteBatch;
    private Matrix4 transform, projectionMatrix;
    private Rectangle bounds;

    /**
     * Dot radius in world units; the projection scale shrinks it on screen.
     */
    private float size, scale, dotRadius = 500;
    private Color playerColor = Color.RED, otherColor = Color.WHITE;
    private Color background, pointColor;
    private Texture mapTexture;

    private boolean ready = false;

    public ParticleRenderer(GameContext context, List<MovingBlob> blobs) {
        this.context = context;
        this.world = context.world;
        this.markers = blobs;

        if (GameSettings.darkMode) {
            // Dark mode uses a fainter background fill, alpha 50/255 against 75/255.
            background = new Color(1.0f, 1.0f, 1.0f, 50.0f / 255.0f);
            pointColor = Color.GREEN;
        } else {
            background = new Color(1.0f, 1.0f, 1.0f, 75.0f / 255.0f);
            pointColor = new Color(0, 204.0f / 255.0f, 27.0f / 255.0f, 1.0f);
        }

        mapTexture = new Texture(com.badlogic.gdx.Gdx.files.internal(GameSettings.darkMode ? "minimap_bg_dark.png" : "minimap_bg.png"));
    }

    private void initRenderers() {
        // An existing instance is disposed before it is replaced, so rebuild can run more than once.
        if (spriteBatch != null)
            spriteBatch.dispose();
        spriteBatch = new SpriteBatch();
        spriteBatch.enableBlending();

        if (shapeRenderer != null)
            shapeRenderer.dispose();
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // A pristine copy of the default projection lets each frame rebuild transform from it
        // instead of stacking translations.
        projectionMatrix = shapeRenderer.getProjectionMatrix().cpy();
        transform = projectionMatrix.cpy();
    }

    @Override
    public void dispose() {
        spriteBatch.dispose();
        shapeRenderer.dispose();
        if (mapTexture != null)
            mapTexture.dispose();
    }

    public void rebuild() {
        // The square's side length comes from a dimension resource.
        size = AppController.getAppContext().getResources().getDimensionPixelOffset(R.dimen.chat_height);
        initRenderers();

        bounds = new Rectangle(100, 100,
                Math.abs(world.viewport.left) + world.viewport.right,
                Math.abs(world.viewport.top) + world.viewport.bottom);
        // Example: viewport left -7000, bottom 7000 and size 350 give a span of 14000 and 14000 /
        // 350 = 40, so scale is 1/40 = 0.025.
        scale = 1.0f / ((world.viewport.bottom - world.viewport.left) / size);

        ready = true;
    }

    public void render(float x, float y, boolean isDead) {
        if (!ready) return;

        // y is negated, matching the marker loop, which negates currentY.
        float yi = -y;

        if (projectionMatrix != null) {
            transform.set(projectionMatrix);
            // Translating to screenHeight - size - 2 and then scaling places world coordinates,
            // multiplied by scale, inside the square near the top of the screen.
            transform.translate(0.0f, (float) context.screenHeight - size - 2.0f, 0.0f);
            transform.scale(scale, scale, 0.0f);
            shapeRenderer.setProjectionMatrix(transform);
        }

        GameContext screen = world.screen;
        ViewCamera cam = screen.viewCamera;

        // With the view camera active, the batch borrows the main batch's shader, the camera draws
        // into it first, and then the texture is drawn tinted dark cyan. It is offset by scale *
        // 100 unless low detail is on.
        if (cam.active) {
            spriteBatch.setShader(screen.batch.getShader());
            spriteBatch.getShader().bind();

            cam.draw(spriteBatch.getShader(), 0.02f, GameSettings.lowDetail);

            spriteBatch.begin();

            spriteBatch.setColor(0.0f, 0.3f, 0.3f, 0.9f);
            spriteBatch.draw(mapTexture, GameSettings.lowDetail ? 0.0f : scale*100.0f, (float) context.screenHeight - size, size, size);
            spriteBatch.end();
        } else if (GameSettings.lowDetail) {
            // draw the minimap background texture
            spriteBatch.begin();

            if (GameSettings.darkMode) {
                spriteBatch.setColor(1.0f, 1.0f, 1.0f, !GameSettings.lowDetail ? 200.0f / 255.0f : 100.0f / 255.0f);
            } else {
                spriteBatch.setColor(1.0f, 1.0f, 1.0f, 110.0f / 255.0f);
            }
            spriteBatch.draw(mapTexture, 0.0f, (float) context.screenHeight - size, size, size);
            spriteBatch.end();
        }

        // enable GL_BLEND with SRC_ALPHA / ONE_MINUS_SRC_ALPHA
        com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
        com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(background);

        // The background rectangle is drawn only outside low-detail mode; the outline pass below
        // follows the same rule.
        if (!GameSettings.lowDetail)
            shapeRenderer.rect(bounds.x, bounds.y, bounds.x + bounds.getWidth(), bounds.y + bounds.getHeight());

        // The player's dot is red when isDead is set, white otherwise.
        shapeRenderer.setColor(isDead ? playerColor : otherColor);
        // Both coordinates are offset by viewport.left.
        shapeRenderer.circle(x - world.viewport.left, yi - world.viewport.left, dotRadius);

        if (GameSettings.showMarkers) {
            shapeRenderer.setColor(pointColor);
            // Holding the list's lock keeps writers that lock the same list from changing it
            // mid-loop; update() runs on each marker before its currentX and currentY are read.
            synchronized (markers) {
                for (int i = 0; i < markers.size(); i++) {
                    MovingBlob entry = markers.get(i);
                    if (entry == null)
                        continue;

                    entry.update();
                    shapeRenderer.circle(entry.currentX - world.viewport.left, -entry.currentY - world.viewport.left, dotRadius);
                }
            }
        }

        shapeRenderer.end();

        // A second pass in Line mode draws a translucent black outline over the filled shapes.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0, 0, 0, 0.6f);
        if (!GameSettings.lowDetail)
            shapeRenderer.rect(bounds.x, bounds.y, bounds.x + bounds.getWidth(), bounds.y + bounds.getHeight());

        shapeRenderer.end();

        // Blending is turned off again so it does not carry over to later drawing.
        com.badlogic.gdx.Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public float getSize() {
        return size;
    }
}
