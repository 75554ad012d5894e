package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.graphics.glutils.p;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.f;
import com.badlogic.gdx.utils.c;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.ViewCamera;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import j.b.a.q.b;
import j.b.a.q.m_2;

import java.util.List;

/**
 * Draws the minimap: a background texture, the bounds rectangle, the player's dot and the marker
 * dots. Nothing is drawn until setup has run.
 */
public class ParticleRenderer implements c {
    private final GameContext context;
    private final GameWorld world;
    private final List<MovingBlob> markers;

    private p shapeRenderer;
    private e spriteBatch;
    private Matrix4 transform, projectionMatrix;
    private f bounds;

    private float size, scale, dotRadius = 500;
    private b playerColor = b.E, otherColor = b.e;
    private b background, pointColor;
    private m_2 mapTexture;

    private boolean ready = false;

    public ParticleRenderer(GameContext context, List<MovingBlob> blobs) {
        this.context = context;
        this.world = context.world;
        this.markers = blobs;

        // Dark mode uses a fainter background fill, alpha 50/255, against 75/255 in light mode.
        if (GameSettings.darkMode) {
            background = new b(1.0f, 1.0f, 1.0f, 50.0f / 255.0f);
            pointColor = b.s;
        } else {
            background = new b(1.0f, 1.0f, 1.0f, 75.0f / 255.0f);
            pointColor = new b(0, 204.0f / 255.0f, 27.0f / 255.0f, 1.0f);
        }

        mapTexture = new m_2(j.b.a.g.c.a(GameSettings.darkMode ? "minimap_bg_dark.png" : "minimap_bg.png"));
    }

    private void initRenderers() {
        // An existing instance gets g() before it is replaced, so setup can run more than once.
        if (spriteBatch != null)
            spriteBatch.g();
        spriteBatch = new e();
        spriteBatch.y();

        if (shapeRenderer != null)
            shapeRenderer.g();
        shapeRenderer = new p();
        shapeRenderer.F(true);

        projectionMatrix = shapeRenderer.x().a();
        transform = projectionMatrix.a();
    }

    @Override
    public void g() {
        spriteBatch.g();
        shapeRenderer.g();
        if (mapTexture != null)
            mapTexture.g();
    }

    public void setup() {
        size = AppController.getAppContext().getResources().getDimensionPixelOffset(R.dimen.chat_height) * 1;
        initRenderers();

        // Width and height add the magnitudes of both edges, so a viewport from -7071 to 7071
        // gives 14142.
        bounds = new f(100, 100,
                Math.abs(world.viewport.left) + world.viewport.right,
                Math.abs(world.viewport.top) + world.viewport.bottom);
        // scale is size / (bottom - left); a size of 200 over a 14142-wide span gives about
        // 0.0141.
        scale = 1.0f / ((world.viewport.bottom - world.viewport.left) / size);

        // Set last, once every field that render reads exists.
        ready = true;
    }

    public void render(float x, float y, boolean isDead) {
        if (!ready) return;

        float yi = -y;

        if (projectionMatrix != null) {
            transform.j(projectionMatrix);
            // With height 1080 and size 200 the offset is 1080 - 200 - 2 = 878, two less than the
            // y the texture is drawn at.
            transform.q(0.0f, (float) context.height - size * 1 - 2.0f, 0.0f);
            transform.i(scale, scale, 0.0f);
            shapeRenderer.I(transform);
        }

        GameContext screen = world.screen;
        ViewCamera cam = screen.camera;

        // Only the active-camera and low-detail cases draw the texture; otherwise the shapes are
        // drawn alone.
        if (cam.active) {
            spriteBatch.K(screen.cameraMatrix.C());
            spriteBatch.C().t();

            cam.draw(spriteBatch.C(), 0.02f, GameSettings.lowDetail);

            spriteBatch.s();

            spriteBatch.G(0.0f, 0.3f, 0.3f, 0.9f);
            // In low detail the texture sits at x 0; otherwise at scale*100, about 1.4 with a
            // scale of 0.0141.
            spriteBatch.u(mapTexture, GameSettings.lowDetail ? 0.0f : scale*100.0f, (float) context.height - size, size, size);
            spriteBatch.z();
        } else if (GameSettings.lowDetail) {
            // draw the minimap background texture
            spriteBatch.s();

            if (GameSettings.darkMode) {
                spriteBatch.G(1.0f, 1.0f, 1.0f, !GameSettings.lowDetail ? 200.0f / 255.0f : 100.0f / 255.0f);
            } else {
                spriteBatch.G(1.0f, 1.0f, 1.0f, 110.0f / 255.0f);
            }
            spriteBatch.u(mapTexture, 0.0f, (float) context.height - size, size, size);
            spriteBatch.z();
        }

        // enable GL_BLEND with SRC_ALPHA / ONE_MINUS_SRC_ALPHA
        j.b.a.g.d.d(3042);
        j.b.a.g.d.P(770, 771);

        shapeRenderer.s(p.a.Filled);
        shapeRenderer.H(background);

        if (!GameSettings.lowDetail)
            shapeRenderer.B(bounds.d, bounds.e, bounds.d + bounds.b(), bounds.e + bounds.a());

        shapeRenderer.H(isDead ? playerColor : otherColor);
        // The y coordinate is negated, and both coordinates are shifted by viewport.left.
        shapeRenderer.u(x - world.viewport.left, yi - world.viewport.left, dotRadius);

        if (GameSettings.showMarkers) {
            shapeRenderer.H(pointColor);
            // Locked on the list itself, so code that locks the same list can't change it
            // mid-loop. Null entries are skipped, and each entry is updated before its position is
            // read.
            synchronized (markers) {
                for (int i = 0; i < markers.size(); i++) {
                    MovingBlob entry = markers.get(i);
                    if (entry == null)
                        continue;

                    entry.update();
                    shapeRenderer.u(entry.currentX - world.viewport.left, -entry.currentY - world.viewport.left, dotRadius);
                }
            }
        }

        shapeRenderer.w();

        shapeRenderer.s(p.a.Line);
        shapeRenderer.G(0, 0, 0, 0.6f);
        // The outline is drawn only outside low detail, matching the filled rectangle above.
        if (!GameSettings.lowDetail)
            shapeRenderer.B(bounds.d, bounds.e, bounds.d + bounds.b(), bounds.e + bounds.a());

        shapeRenderer.w();

        j.b.a.g.d.D(3042);
    }

    public float getSize() {
        return size;
    }
}
