/*
 * Draws the minimap in the top-left area of the screen: a background texture, a filled circle for
 * the own position, circles for the other blobs in the list when darkTheme is on, and hat icons
 * over them. The constructor loads the background and four hat regions from SkinCache. begin()
 * reads the chat_height dimension as the map size, rebuilds the batch and shape renderer, and
 * derives the world-to-pixel scale from the view height. draw() then renders the background in
 * screen pixels, the circles and hats in world units through the scaled transform, and the hats
 * last. The blob list is shared and is read inside synchronized blocks.
 */
package com.renmenex.blob.Snake.cell;

import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell2.Camera;
import com.renmenex.blob.Snake.render.GameScreen;
import com.renmenex.blob.Snake.render.Settings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;

/**
 * begin() must run before draw(); until then draw() does nothing. dispose() releases the
 * renderer, the batch and the background.
 */
public class Minimap implements com.badlogic.gdx.utils.Disposable {
    private final GameScreen gameScreen;
    private final SnakeGameManager world;
    private final ArrayList<MovingBlob> cells;
    private float minimapSize = 500;
    /**
     * Own circle color: bgColor when highlighted, borderColor otherwise.
     */
    private Color bgColor = Color.RED;
    private Color borderColor = Color.WHITE;
    private Color lightColor;
    private Color ownColor;
    private boolean isReady = false;
    private float height;
    private Texture background;
    private SpriteBatch spriteBatch;
    private Matrix4 transform;
    private ShapeRenderer renderer;
    private float scale;
    private Matrix4 projection;
    /**
     * Indexed by HatType.id. The constructor fills four slots, and drawHat never reads the NO_HAT
     * id.
     */
    private com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[] hatIcons = new com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[5];
    /**
     * Enlarges the circle of a hatted blob (500 * 1.6 = 800) and sets the hat size (1.6 * 1500 =
     * 2400).
     */
    private float hatScale = 1.6F;

    public Minimap(GameScreen screen, ArrayList<MovingBlob> blobs) {
        this.gameScreen = screen;
        this.world = screen.world;
        this.cells = blobs;

        // Initialize colors based on theme
        if (Settings.showFood) {
            this.lightColor = new Color(1, 1, 1, 50f / 255);
            this.ownColor = Color.GREEN;
        } else {
            this.lightColor = new Color(1, 1, 1, 75f / 255);
            this.ownColor = new Color(0, 0.8f, 0.105882354f, 1);
        }

        // Load background
        String fileName = Settings.showFood ? "minimap_bg_dark.png" : "minimap_bg.png";

        this.background = new Texture(com.badlogic.gdx.Gdx.files.internal(fileName));

        SkinCache skinCache = SkinCache.getInstance();

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion f;
        HatType HAT_PIRATE = HatType.HAT_PIRATE;
        f = skinCache.getSystemSkin(HAT_PIRATE.suffix);
        hatIcons[HAT_PIRATE.id] = f;
        // Each hat region is flipped vertically once, here.
        hatIcons[HAT_PIRATE.id].flip(false, true);


        HatType HAT_CROWN_G = HatType.HAT_CROWN_G;
        f = skinCache.getSystemSkin(HAT_CROWN_G.suffix);
        hatIcons[HAT_CROWN_G.id] = f;
        hatIcons[HAT_CROWN_G.id].flip(false, true);

        HatType HAT_CROWN_S = HatType.HAT_CROWN_S;
        f = skinCache.getSystemSkin(HAT_CROWN_S.suffix);
        hatIcons[HAT_CROWN_S.id] = f;
        hatIcons[HAT_CROWN_S.id].flip(false, true);

        HatType HAT_CROWN_BLOOD = HatType.HAT_CROWN_BLOOD;
        f = skinCache.getSystemSkin(HAT_CROWN_BLOOD.suffix);
        hatIcons[HAT_CROWN_BLOOD.id] = f;
        hatIcons[HAT_CROWN_BLOOD.id].flip(false, true);
    }

    /**
     * projection keeps the renderer's default matrix, and transform is a copy that draw() rebuilds
     * each frame.
     */
    private void rebuildBatch() {
        // Any previous batch and renderer are disposed before being replaced, so calling
        // begin() again does not keep the old ones.
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        spriteBatch = new SpriteBatch();

        if (renderer != null) {
            renderer.dispose();
        }

        renderer = new ShapeRenderer();
        renderer.setAutoShapeType(true);
        projection = renderer.getProjectionMatrix().cpy();
        transform = projection.cpy();
    }

    /**
     * Hats are drawn 2400 units square. The pirate hat is offset by 1280 left and 600 down; the
     * other hats by 650 and 450. A blob with NO_HAT gets nothing.
     */
    private void drawHat(SpriteBatch spriteBatch, float x, float y, int hatId) {
        float hatDrawScale = (int) (hatScale * 1500);
        if (hatId == HatType.HAT_PIRATE.id) {
            spriteBatch.draw(hatIcons[hatId], x - (hatScale * 800), y - 600, hatDrawScale, hatDrawScale);
        } else if (hatId != HatType.NO_HAT.id) {
            spriteBatch.draw(hatIcons[hatId], x - 650, y - 450, hatDrawScale, hatDrawScale);
        }
    }

    /**
     * Uses the scaled transform, so hats line up with the circles. Blob y is -currentY + bottom;
     * the own offsetY was already negated in draw().
     */
    private void drawCells(float offsetX, float offsetY) {
        spriteBatch.begin();
        spriteBatch.setProjectionMatrix(transform);
        spriteBatch.setColor(Color.WHITE);
        synchronized (cells) {
            for (MovingBlob cell : cells) {
                float viewX = world.viewPos.left;
                drawHat(spriteBatch, cell.currentX - viewX, -cell.currentY + world.viewPos.bottom, cell.hatId);
            }
        }
        if (world.hatId != HatType.NO_HAT.id) {
            float viewX = world.viewPos.left;
            drawHat(spriteBatch, offsetX - viewX, offsetY + world.viewPos.bottom, world.hatId);
        }
        spriteBatch.end();
    }

    /**
     * renderer and spriteBatch exist only after begin() has run.
     */
    @Override
    public void dispose() {
        renderer.dispose();
        spriteBatch.dispose();
        if (background != null) {
            background.dispose();
        }
    }

    /**
     * For example, a view with top 0, bottom 20000 and a height of 300 px gives scale 1 / (20000 /
     * 300) = 0.015.
     */
    public void begin() {
        Resources r = AppController.getAppContext().getResources();
        height = r.getDimensionPixelOffset(R.dimen.chat_height);
        rebuildBatch();
        Bounds viewPos = world.viewPos;
        float centerX = (Math.abs(viewPos.left));
        float centerY = (Math.abs(viewPos.top));
        scale = 1.0F / ((viewPos.bottom - viewPos.top) / height);
        isReady = true;
    }

    public void draw(float offsetX, float offsetY, boolean isHighlighted) {
        if (!isReady) {
            return;
        }
        // Negated to match the -currentY used for the other blobs.
        offsetY = -offsetY;

        if (projection != null) {
            transform.set(projection);
            // Moves the origin to the screen height minus the map height minus 2 px, then scales
            // world units to pixels.
            transform.translate(0.0F, gameScreen.screenHeight - height - 2, 0.0F);
            transform.scale(scale, scale, 0.0F);
            renderer.setProjectionMatrix(transform);
        }
        // The background is drawn in plain screen pixels, not through transform.
        spriteBatch.setProjectionMatrix(projection);

        GameScreen screen = world.screen;
        Camera pulse = screen.pulse;
        // When the pulse has changed, the background uses the screen batch's shader with pulse
        // settings, a teal tint, and an x of scale * 100 unless showLeaderboard is on.
        if (pulse.changed) {
            spriteBatch.setShader(screen.batch.getShader());
            spriteBatch.getShader().bind();
            pulse.applyShader(spriteBatch.getShader(), 0.03F, Settings.showLeaderboard);
            spriteBatch.begin();
            spriteBatch.setColor(0, 0.3f, 0.3f, (float) 0.95);
            spriteBatch.draw(background, Settings.showLeaderboard ? 0 : scale * 100, gameScreen.screenHeight - height, height + 5, height);
            spriteBatch.end();
        } else {
            spriteBatch.begin();
            if (Settings.showFood) {
                spriteBatch.setColor(1, 1, 1, !Settings.showLeaderboard ? 200f / 255 : 0.39215687f);
            } else {
                spriteBatch.setColor(1, 1, 1, (float) 110 / 255);
            }
            spriteBatch.draw(background, 0, gameScreen.screenHeight - height, height, height);
            spriteBatch.end();
        }

        // Blending is enabled so translucent shape colors mix with the background.
        com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
        com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        renderer.setColor(this.lightColor);
        renderer.setColor(isHighlighted ? this.bgColor : this.borderColor);
        // The own radius is 800 when wearing a hat, 500 otherwise.
        renderer.circle(offsetX - this.world.viewPos.left, offsetY + this.world.viewPos.bottom,
                world.hatId != HatType.NO_HAT.id ? minimapSize * hatScale : minimapSize);

        // cell.update() runs only in this branch, before each blob's position is read.
        if (Settings.darkTheme) {
            renderer.setColor(this.ownColor);
            synchronized (cells) {
                for (int i = 0; i < cells.size(); i++) {
                    MovingBlob cell = cells.get(i);
                    if (cell == null) {
                        continue;
                    }
                    cell.update();

                    if (cell.hatId != HatType.NO_HAT.id) {
                        renderer.circle(cell.currentX - world.viewPos.left, -cell.currentY + world.viewPos.bottom, minimapSize * hatScale);
                    } else {
                        renderer.circle(cell.currentX - world.viewPos.left, -cell.currentY + world.viewPos.bottom, minimapSize);
                    }
                }
            }
        }
        renderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(GL20.GL_BLEND);
        // Hats are drawn after the shapes, so they appear on top.
        drawCells(offsetX, offsetY);
    }

    public float getHeight() {
        return height;
    }
}
