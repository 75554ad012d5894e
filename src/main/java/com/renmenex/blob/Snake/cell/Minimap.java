package com.renmenex.blob.Snake.cell;

import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.graphics.glutils.p;
import com.badlogic.gdx.math.Matrix4;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell2.Camera;
import com.renmenex.blob.Snake.game.GameScreen;
import com.renmenex.blob.Snake.game.Settings;

import j.b.a.q.b;
import j.b.a.q.m_2;

import java.util.ArrayList;

/**
 * begin() must run before draw(); until then draw() does nothing. g() releases the renderer, the
 * batch and the background.
 */
public class Minimap implements com.badlogic.gdx.utils.c {
    private final GameScreen config;
    private final SnakeGameManager world;
    private final ArrayList<MovingBlob> cells;
    private float minimapSize = 500;
    private b bgColor = b.E;
    private b borderColor = b.e;
    private b lightColor;
    private b ownColor;
    private boolean isReady = false;
    private float height;
    private m_2 background;
    private e spriteBatch;
    private Matrix4 transform;
    private p renderer;
    private float scale;
    private Matrix4 projection;
    /**
     * Indexed by HatType.id, so every hat id drawn must be below 5.
     */
    private com.badlogic.gdx.graphics.g2d.f.b[] hatIcons = new com.badlogic.gdx.graphics.g2d.f.b[5];
    private float hatScale = 1.6F;

    public Minimap(GameScreen screen, ArrayList<MovingBlob> blobs) {
        this.config = screen;
        this.world = screen.world;
        this.cells = blobs;

        // Initialize colors based on theme
        if (Settings.showFood) {
            this.lightColor = new b(1, 1, 1, 50f / 255);
            this.ownColor = b.s;
        } else {
            this.lightColor = new b(1, 1, 1, 75f / 255);
            this.ownColor = new b(0, 0.8f, 0.105882354f, 1);
        }

        // Load background
        String fileName = Settings.showFood ? "minimap_bg_dark.png" : "minimap_bg.png";

        this.background = new m_2(j.b.a.g.c.a(fileName));

        SkinCache skinCache = SkinCache.getInstance();

        com.badlogic.gdx.graphics.g2d.f.b f;
        HatType HAT_PIRATE = HatType.HAT_PIRATE;
        f = skinCache.getSystemSkin(HAT_PIRATE.suffix);
        hatIcons[HAT_PIRATE.id] = f;
        hatIcons[HAT_PIRATE.id].a(false, true);


        HatType HAT_CROWN_G = HatType.HAT_CROWN_G;
        f = skinCache.getSystemSkin(HAT_CROWN_G.suffix);
        hatIcons[HAT_CROWN_G.id] = f;
        hatIcons[HAT_CROWN_G.id].a(false, true);

        HatType HAT_CROWN_S = HatType.HAT_CROWN_S;
        f = skinCache.getSystemSkin(HAT_CROWN_S.suffix);
        hatIcons[HAT_CROWN_S.id] = f;
        hatIcons[HAT_CROWN_S.id].a(false, true);

        HatType HAT_CROWN_BLOOD = HatType.HAT_CROWN_BLOOD;
        f = skinCache.getSystemSkin(HAT_CROWN_BLOOD.suffix);
        hatIcons[HAT_CROWN_BLOOD.id] = f;
    }

    private void rebuildBatch() {
        // Any previous batch and renderer are closed with g() before being replaced, so calling
        // begin() again does not keep the old ones.
        if (spriteBatch != null) {
            spriteBatch.g();
        }
        spriteBatch = new e();

        if (renderer != null) {
            renderer.g();
        }

        renderer = new p();
        renderer.F(true);
        projection = renderer.x().a();
        transform = projection.a();
    }

    private void drawHat(e spriteBatch, float x, float y, int hatId) {
        // 1.6 * 1500 gives a 2400-unit square. The pirate hat is shifted left by 1.6 * 800 = 1280
        // and down by 600; the other hats by 650 and 450.
        float hatDrawScale = (int) (hatScale * 1500);
        if (hatId == HatType.HAT_PIRATE.id) {
            spriteBatch.w(hatIcons[hatId], x - (hatScale * 800), y - 600, hatDrawScale, hatDrawScale);
        } else if (hatId != HatType.NO_HAT.id) {
            spriteBatch.w(hatIcons[hatId], x - 650, y - 450, hatDrawScale, hatDrawScale);
        }
    }

    private void drawCells(float offsetX, float offsetY) {
        spriteBatch.s();
        spriteBatch.J(transform);
        spriteBatch.H(b.e);
        // The blob list is shared with other code, so it is only read while holding its lock.
        synchronized (cells) {
            for (MovingBlob cell : cells) {
                float viewX = world.viewPos.minX;
                // The y axis is negated so blob positions match the negated offsetY passed to
                // draw().
                drawHat(spriteBatch, cell.currentX - viewX, -cell.currentY - viewX, cell.hatId);
            }
        }
        if (world.hatId != HatType.NO_HAT.id) {
            float viewZ = world.viewPos.minX;
            drawHat(spriteBatch, offsetX - viewZ, offsetY - viewZ, world.hatId);
        }
        spriteBatch.z();
    }

    @Override
    public void g() {
        renderer.g();
        spriteBatch.g();
        if (background != null) {
            background.g();
        }
    }

    public void begin() {
        Resources r = AppController.getAppContext().getResources();
        height = (r.getDimensionPixelOffset(R.dimen.chat_height) * 1);
        rebuildBatch();
        Bounds viewPos = world.viewPos;
        float centerX = (Math.abs(viewPos.minX));
        float centerY = (Math.abs(viewPos.minY));
        // Converts world units to minimap pixels. For example, a height of 300 px over a 6000-unit
        // span gives a scale of 0.05.
        scale = 1.0F / ((viewPos.maxY - viewPos.minX) / height);
        isReady = true;
    }

    public void draw(float offsetX, float offsetY, boolean isHighlighted) {
        if (!isReady) {
            return;
        }
        offsetY = -offsetY;

        if (projection != null) {
            // Rebuilt from the projection every frame: moved to the top edge, 2 px down, then
            // scaled, so the transforms do not add up between frames.
            transform.j(projection);
            transform.q(0.0F, config.screenHeight - height * 1 - 2, 0.0F);
            transform.i(scale, scale, 0.0F);
            renderer.I(transform);
        }
        spriteBatch.J(projection);

        GameScreen screen = world.config;
        Camera pulse = screen.pulse;
        if (pulse.changed) {
            spriteBatch.K(screen.batch.C());
            spriteBatch.C().t();
            pulse.applyShader(spriteBatch.C(), 0.03F, Settings.showLeaderboard);
            spriteBatch.s();
            spriteBatch.G(0, 0.3f, 0.3f, (float) 0.95);
            spriteBatch.u(background, Settings.showLeaderboard ? 0 : scale * 100, config.screenHeight - height, height + 5, height);
            spriteBatch.z();
        } else {
            spriteBatch.s();
            if (Settings.showFood) {
                spriteBatch.G(1, 1, 1, !Settings.showLeaderboard ? 200f / 255 : 0.39215687f);
            } else {
                spriteBatch.G(1, 1, 1, (float) 110 / 255);
            }
            spriteBatch.u(background, 0, config.screenHeight - height, height, height);
            spriteBatch.z();
        }

        // Enables OpenGL blending with source-alpha factors for the translucent filled shapes. It
        // is disabled again before the sprite pass.
        j.b.a.g.d.d(3042);
        j.b.a.g.d.P(770, 771);
        renderer.s(p.a.Filled);

        renderer.H(this.lightColor);
        renderer.H(isHighlighted ? this.bgColor : this.borderColor);
        // The player's marker uses a radius of 800 instead of 500 when a hat is worn.
        renderer.u(offsetX - this.world.viewPos.minX, offsetY - this.world.viewPos.minX,
                world.hatId != HatType.NO_HAT.id ? minimapSize * hatScale : minimapSize);

        if (Settings.darkTheme) {
            renderer.H(this.ownColor);
            synchronized (cells) {
                for (int i = 0; i < cells.size(); i++) {
                    MovingBlob cell = cells.get(i);
                    if (cell == null) {
                        continue;
                    }
                    // Moves the blob forward before it is drawn. This only happens while darkTheme
                    // is on.
                    cell.update();

                    if (cell.hatId != HatType.NO_HAT.id) {
                        renderer.u(cell.currentX - world.viewPos.minX, -cell.currentY - world.viewPos.minX, minimapSize * hatScale);
                    } else {
                        renderer.u(cell.currentX - world.viewPos.minX, -cell.currentY - world.viewPos.minX, minimapSize);
                    }
                }
            }
        }
        renderer.w();
        j.b.a.g.d.D(3042);
        drawCells(offsetX, offsetY);
    }

    public float getHeight() {
        return height;
    }
}
