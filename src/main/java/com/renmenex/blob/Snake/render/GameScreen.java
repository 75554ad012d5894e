/*
 * Sets up the sprite batch, shader, camera, textures and game world in create(), then on each
 * frame clears the screen and draws the world in one sprite batch, followed by the HUD, minimap
 * and fps overlay. The draw passes run in this order: background, food, ejected cells, player
 * glow, player cells, then an optional pulse quad. The world's players list is the lock that
 * render() and dispose() share, so teardown never runs inside a frame. resize() rebuilds the batch
 * and camera and passes the new size to the world's thread. The food and eject passes write the
 * positions they compute back into each cell.
 */
package com.renmenex.blob.Snake.render;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Snake.cell.Cell;
import com.renmenex.blob.Snake.cell.DefaultSkins;
import com.renmenex.blob.Snake.cell.FpsOverlay;
import com.renmenex.blob.Snake.cell.Hud;
import com.renmenex.blob.Snake.cell.Minimap;
import com.renmenex.blob.Snake.cell.SkinCache;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.cell2.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.net.URISyntaxException;

public class GameScreen extends com.badlogic.gdx.ApplicationAdapter {
    public int screenWidth;
    public int screenHeight;
    public SpriteBatch batch;
    public SnakeGameManager world;
    public Minimap minimap;
    /**
     * Only assigned when Settings.useLinearFilter is on at batch creation; otherwise the batch
     * keeps its default shader.
     */
    private ShaderProgram shader;
    /**
     * A copy of the batch's projection matrix at creation time; render() rebuilds inverseTransform
     * from it each frame, scaled by the view scale.
     */
    private Matrix4 transform;
    private Matrix4 inverseTransform;
    public com.badlogic.gdx.graphics.Color clearColor;
    private Texture backgroundTexture;
    private com.badlogic.gdx.graphics.Color overlayColor;
    private ShapeRenderer shapes;
    private FpsOverlay fpsOverlay;
    private Hud hud;
    private WorldCreatedListener listener;

    /**
     * Stores only the listener and the numeric tuning values; every GL resource waits for
     * create(), which libGDX calls once a GL context exists.
     */
    public GameScreen(WorldCreatedListener listener) {
        super();
        new GlyphLayout();
        this.pulse = new Camera();
        // Indexed by HatType id, so every hat id used in create() must be below 5.
        this.hatRegions = new TextureAtlas.AtlasRegion[5];
        new com.badlogic.gdx.graphics.Color(1.0F, 0.87058824F, 0.30980393F, 0.85F);
        new com.badlogic.gdx.graphics.Color(1.0F, 0.29411766F, 0.29411766F, 0.85F);
        // Tuning constants for the phase formulas in drawPlayerGlow and drawPlayerCells.
        this.wobbleStrength = 0.04F;
        this.eyeSpeedDivisor = 4.0F;
        this.eyeSpeedScale = 8.0F;
        this.wobbleFrequency = 30.0F;
        this.unusedFactor = 0.15F;
        this.bodyRadiusDivisor = 4.474F;
        this.blinkSpeed = 8.972F;
        this.pulseFrequency = 49.02F;
        this.cellScale = 1.2536F;
        this.glowDivisor = 4.0F;
        // Seconds accumulated from frame deltas; it drives every oscillation in the draw passes.
        this.time = 0.0F;
        this.listener = listener;
    }

    /**
     * Rebuilt on every resize. The previous batch is disposed first, so only one is live at a time.
     * transform and inverseTransform are re-read from the new batch each time.
     */
    private void createBatch() {
        if(this.batch != null) {
            this.batch.dispose();
        }

        this.batch = new SpriteBatch();

        if(Settings.useLinearFilter) {
            // The factory throws GdxRuntimeException when compilation fails, and that exception
            // escapes create() or resize().
            this.shader = SnakeShaderFactory.createSnakeShader();
            this.batch.setShader(this.shader);
        }

        // cpy() gives a separate matrix, so later changes to inverseTransform leave the batch's
        // own projection untouched.
        this.transform = this.batch.getProjectionMatrix().cpy();
        this.inverseTransform = this.transform.cpy();
    }

    /**
     * If SnakeGameManager throws, world stays null, so render() draws nothing and dispose() returns
     * before releasing anything.
     */
    private void initWorld() {
        try {
            // The manager receives this screen, and the listener is told about it before the
            // minimap and HUD exist.
            this.world = new SnakeGameManager(this);
            if(this.listener != null) {
                this.listener.onWorldCreated(this.world);
            }

            if(Settings.showMass) {
                // Built only when showMass is set; every later use checks for null.
                this.minimap = new Minimap(this, this.world.messages);
            }

            this.hud = new Hud(this);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called once for each successful initWorld(), with the new manager.
     */
    public interface WorldCreatedListener {
        void onWorldCreated(SnakeGameManager world);
    }

    private TextureAtlas.AtlasRegion eyesRegion;
    private TextureAtlas.AtlasRegion bodyRegion;
    public Camera pulse;
    private TextureAtlas.AtlasRegion[] hatRegions;
    private OrthographicCamera camera;

    float wobbleStrength;
    float eyeSpeedDivisor;
    float eyeSpeedScale;
    float wobbleFrequency;
    float unusedFactor;
    float bodyRadiusDivisor;
    float blinkSpeed;
    float pulseFrequency;
    float cellScale;
    float glowDivisor;
    float time;

    public void onClose() {
        System.out.println("close");
    }

    @Override
    public void dispose() {

        if(this.world == null) {
            return;
        }

        // Same lock as render(), so teardown never overlaps a frame that is drawing.
        synchronized (this.world.players) {
            System.out.println("dispose");
            // The world is shut down before any batch, texture or shader is released.
            this.world.shutdown();
            if(this.batch != null) {
                this.batch.dispose();
            }

            if(this.fpsOverlay != null) {
                this.fpsOverlay.dispose();
            }

            SkinCache.getInstance().dispose();
            if(this.backgroundTexture != null) {
                this.backgroundTexture.dispose();
            }

            if(Cell.placeholderRegion != null) {
                Cell.placeholderRegion.getTexture().dispose();
            }

            if(this.minimap != null) {
                this.minimap.dispose();
            }

            if (this.shader != null) {
                this.shader.dispose();
                this.shader = null;
            }

            if (this.shader != null) {
                this.shader.dispose();
            }

            if(this.hud != null) {
                this.hud.dispose();
            }

        }

        // Disposed outside the lock because render() does not use it.
        if(this.shapes != null) {
            this.shapes.dispose();
        }
    }

    @Override
    public void create() {
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.shapes = new ShapeRenderer();
        if(Settings.BackgroundSettings.tileBackground) {
            try {
                // fixedAspect chooses RGB888 over RGB565; the false argument means no mipmaps are
                // generated.
                Pixmap.Format format = Settings.BackgroundSettings.fixedAspect?Pixmap.Format.RGB888: Pixmap.Format.RGB565;
                this.backgroundTexture = new Texture(Gdx.files.internal(Settings.BackgroundSettings.backgroundPath), format,false);
                if(Settings.BackgroundSettings.parallax) {
                    // Repeat wrap lets the parallax draw request a source region larger than the
                    // texture and have it tile.
                    this.backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
                }
            } catch (Exception ex) {
                // Any load failure turns tiling off for the rest of the run, so drawBackground
                // skips its draw.
                Settings.BackgroundSettings.tileBackground = false;
                ex.printStackTrace();
            }
        }

        // All these regions come from the SkinCache singleton; placeholderRegion must be set
        // before the world starts, because the eject pass and the pulse quad draw it.
        this.eyesRegion = SkinCache.getInstance().getAtlasRegion("_snake_eyes");
        this.fpsOverlay = new FpsOverlay(Settings.showFood ?com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.BLACK);
        SkinCache.getInstance();

        Cell.placeholderRegion = DefaultSkins.createPlaceholderRegion();
        // Hat regions are stored by id so each hat type indexes its own slot.
        this.hatRegions[HatType.HAT_PIRATE.id] = SkinCache.getInstance().getSystemSkin(HatType.HAT_PIRATE.suffix);
        this.hatRegions[HatType.HAT_CROWN_G.id] = SkinCache.getInstance().getSystemSkin(HatType.HAT_CROWN_G.suffix);
        this.hatRegions[HatType.HAT_CROWN_S.id] = SkinCache.getInstance().getSystemSkin(HatType.HAT_CROWN_S.suffix);
        this.hatRegions[HatType.HAT_CROWN_BLOOD.id] = SkinCache.getInstance().getSystemSkin(HatType.HAT_CROWN_BLOOD.suffix);
        SkinCache.getInstance().getSystemSkin("_glow_mask");
        this.bodyRegion = SkinCache.getInstance().getSystemSkin("bl");
        // A font texture with linear filtering; it is kept only in this local variable.
        com.badlogic.gdx.graphics.GLTexture fontTexture = new Texture(Gdx.files.internal("font/font.png"));
        fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The batch is built before initWorld(), so it exists before the world and HUD are
        // constructed.
        this.createBatch();
        this.clearColor = ColorPalette.getColor(1);
        ColorPalette.getColor(2);
        this.overlayColor = ColorPalette.getColor(7);
        // The overlay colour is palette entry 7, drawn at 85% opacity.
        this.overlayColor.a = 0.85F;
        new com.badlogic.gdx.graphics.Color(1.0F, 1.0F, 1.0F, 0.85F);
        this.initWorld();
    }

    @Override
    public void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.createBatch();
        // Relies on create() having run, since fpsOverlay is only built there.
        this.fpsOverlay.resize(width, height );
        if(this.world != null) {
            if(this.minimap != null) {
                this.minimap.begin();
            }

            if(this.hud != null) {
                this.hud.begin();
            }

            // The world's thread receives the new size only when the world exists.
            this.world.thread.setScreenSize(width, height);
        }

        // The camera is always 1280 units wide and keeps the window aspect. For example, a
        // 1920x1080 window gives 1080 × 1280/1920 = 720 units of height.
        this.camera = new OrthographicCamera(1280.0F, (float)(height * (1280.0F / width)));
        // With y pointing down, larger y values draw lower; render() sets the position and zoom
        // again every frame.
        this.camera.setToOrtho(true);
    }

    @Override
    public void render() {
        if(this.world == null) {
            return;
        }
        // Alpha is forced to 1 regardless of clearColor.a.
        Gdx.gl.glClearColor(this.clearColor.r, this.clearColor.g, this.clearColor.b, 1.0F);
        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.time += Gdx.graphics.getDeltaTime();
        Cell ownCell = null;
        float x;
        float y;
        // While this lock is held, updateView, every draw pass and the HUD see a stable players
        // list, and dispose() cannot start.
        synchronized(this.world.players) {
            this.world.updateView();
            if(this.world.ownCells.size() > 0) {

                // The first own cell is passed to the HUD, and whether one exists is passed to the
                // minimap.
                ownCell = this.world.ownCells.get(0);
            }  else {
                // Returns before the batch is begun, so no begin/end pair is left open. x and y
                // are never read on this path.
                if (this.world.players.size() == 0) return;
            }

            // x and y are the view centre and z is the view scale.
            Vector3F viewState = this.world.viewState;
            x = viewState.x;
            y = viewState.y;
            float scale = viewState.z;

            if (transform != null) {
                inverseTransform.set(transform);
                inverseTransform.scale(scale, scale, 0.0F);
            }
            // Zoom is the inverse of scale: a scale of 2 gives zoom 0.5, so the world appears
            // twice as large.
            camera.zoom = 1.0f / scale;
            camera.position.set(x, y, 0.0f);

            camera.update();

            this.batch.setProjectionMatrix(camera.combined);

            // The passes draw in this order, so later passes appear on top of earlier ones.
            this.batch.begin();
            this.drawBackground();
            this.drawFood();
            this.drawEjectedCells();
            this.drawPlayerGlow();
            this.drawPlayerCells();

            // The quad is centred on the world origin with side pulse.scale, which updateViewScale
            // sets from the view bounds.
            if (this.pulse.changed) {
                // Receives whichever shader the batch currently holds: the snake shader or the
                // batch default.
                this.pulse.applyShader(this.batch.getShader(), 0.0016F, false);
                this.batch.setColor(this.pulse.fadeColor);
                float size = this.pulse.scale;
                this.batch.draw(Cell.placeholderRegion, -size / 2.0F, -size / 2.0F, size, size);
            }

            this.batch.end();

            this.hud.draw(x, y, scale, ownCell);
        }

        // With hideSkins set, the batch's draw-call counts are printed every frame.
        if(Settings.Toggles.hideSkins) {
            System.out.println(batch.renderCalls + " | " + batch.totalRenderCalls);
        }

        // x, y and ownCell were captured under the lock, so the minimap and overlay draw
        // without holding it.
        if(this.minimap != null) {
            this.minimap.draw(x, y, ownCell!= null);
        }

        // The fps, state, score and ranking overlay appears only when zoomOnSplit is set.
        if(Settings.ZoomSettings.zoomOnSplit) {
            this.fpsOverlay.updateFps();
            this.fpsOverlay.drawFps(this.world.state, this.world.score.get() / 10);
            this.fpsOverlay.drawNames(this.world.ranking);
        }
    }

    /**
     * Places the texture at the view's left and top, sized twice the right and bottom bounds,
     * flipped in y to match the y-down camera. The parallax branch scales it 6x and samples a
     * source region as large as the drawn area, so the texture repeats. The other branch stretches
     * the whole texture once.
     */
    private void drawBackground() {
        if(Settings.BackgroundSettings.tileBackground && this.backgroundTexture != null) {
            this.batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            Bounds bounds = this.world.viewPos;
            float left = bounds.left * 1.0F;
            float top = bounds.top * 1.0F;
            int width = (int)(bounds.right * 2.0F * 1.0F);
            int height = (int)(bounds.bottom * 2.0F * 1.0F);
            if(Settings.BackgroundSettings.parallax) {
                this.batch.draw(this.backgroundTexture, left, top, 0.0F, 0.0F, (float)width, (float)height, 6.0F, 6.0F, 0.0F, 0, 0, width, height, false, true);
            } else {
                this.batch.draw(this.backgroundTexture, left, top, 0.0F, 0.0F, (float)width, (float)height, 1.0F, 1.0F, 0.0F, 0, 0, this.backgroundTexture.getWidth(), this.backgroundTexture.getHeight(), false, true);
            }

        }
    }

    /**
     * Ejected cells use ONE, ONE_MINUS_SRC_COLOR blending, which brightens what lies underneath;
     * the standard alpha blend is restored afterwards.
     */
    private void drawEjectedCells() {
        // GL_ONE, GL_ONE_MINUS_SRC_COLOR
        this.batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR);
        for(int i = 0; i < this.world.players.size(); ++i) {
            Cell cell = this.world.players.get(i);
            // Stops at the first incomplete entry, so later cells in the list are skipped for this
            // pass.
            if (this.batch == null || cell == null || cell.color == null || cell.cellKind == null) {
                // Stops like the other passes, so the blend reset below still runs.
                break;
            }
            Cell mCell = cell;
            float mSize = cell.size;
            if(mCell.type == CellType.EJECT.id) {
                mCell.interpolate();
                com.badlogic.gdx.graphics.Color mColor = mCell.color;
                this.batch.setColor(mColor.r, mColor.g, mColor.b, 0.85F);
                if (!mCell.isEaten) {
                    // The orbit radius is 6 × size/30. For example, size 15 gives mTime 0.5, so
                    // the cell circles its start point at radius 3. Cells with even ids use
                    // sin/cos and odd ids use cos/sin, which reverses the direction of travel. The
                    // results are truncated to int.
                    float mTime = mSize / 30.0F;
                    float mSpeed = mCell.jitter * 355.0F;
                    if ((mCell.id % 2) == 0) {
                        mCell.renderX = (int) (mCell.startX + Math.sin(this.time * 35.0F / mCell.targetSizeBase * 1.5F * mSpeed) * 6.0 * mTime);
                        mCell.renderY = (int) (mCell.startY + Math.cos(this.time * 35.0F / mCell.targetSizeBase * 1.5F * mSpeed) * 6.0 * mTime);
                    } else {
                        mCell.renderX = (int) (mCell.startX + Math.cos(this.time * 35.0F / mCell.targetSizeBase * 1.5F * mSpeed) * 6.0 * mTime);
                        mCell.renderY = (int) (mCell.startY + Math.sin(this.time * 35.0F / mCell.targetSizeBase * 1.5F * mSpeed) * 6.0 * mTime);
                    }
                }
                // Drawn at 1.5x: the offset uses size, while the width and height use drawSize.
                this.batch.draw(Cell.placeholderRegion,mCell.renderX - mSize * 1.5F, mCell.renderY - mSize * 1.5F,mCell. drawSize * 1.5F, mCell.drawSize * 1.5F);
            }
        }

        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Food orbits its target at radius 6 × targetSizeBase/7. For example, targetSizeBase 14 gives
     * amplitude 2, so the radius is 12. Eaten food keeps the position interpolate() left it at.
     */
    private void drawFood() {
        for(int i = 0; i < this.world.players.size(); ++i) {
            Cell cell = this.world.players.get(i);
            if (this.batch == null || cell == null || cell.color == null || cell.cellKind == null) {
                break;
            }
                Cell mCell = cell;
                float mSize = cell.size;
                if(mCell.type == CellType.FOOD.id) {
                    mCell.interpolate();
                    com.badlogic.gdx.graphics.Color mColor = mCell.color;
                    this.batch.setColor(mColor.r, mColor.g, mColor.b, 0.75F);
                    if (!mCell.isEaten) {
                        float amplitude = mCell.targetSizeBase / 7.0F;
                        float speed = mCell.jitter * 35.0F;
                        if ((mCell.id % 2) == 0) {
                            mCell.renderX = (int) (mCell.targetX + Math.sin(this.time * 35.0F / mCell.targetSizeBase * speed) * 6.0 * amplitude);
                            mCell.renderY = (int) (mCell.targetY + Math.cos(this.time * 35.0F / mCell.targetSizeBase * speed) * 6.0 * amplitude);
                        } else {
                            mCell.renderX = (int) (mCell.targetX + Math.cos(this.time * 35.0F / mCell.targetSizeBase * speed) * 6.0 * amplitude);
                            mCell.renderY = (int) (mCell.targetY + Math.sin(this.time * 35.0F / mCell.targetSizeBase * speed) * 6.0 * amplitude);

                        }

                        // The flicker alpha is clamped to 0.2–0.75, so food never fully
                        // disappears.
                        float alpha = (float) Math.abs(Math.sin(this.time * 65.0F * speed / mCell.targetSizeBase));
                        this.batch.setColor(mColor.r, mColor.g, mColor.b, com.badlogic.gdx.math.MathUtils.clamp(alpha, 0.2F, 0.75F));
                    }

                    this.batch.draw(this.bodyRegion, mCell.renderX - mSize, mCell.renderY - mSize, mCell.drawSize, mCell.drawSize);
                }
        }

    }
    /**
     * Only blinking player cells glow. The square's side is 2 × size × cellScale, slightly larger
     * than the cell.
     */
    private void drawPlayerGlow() {
        for(int i = 0; i < this.world.players.size(); ++i) {
            Cell mCell = this.world.players.get(i);
            if (this.batch == null || mCell == null || mCell.color == null || mCell.cellKind == null) {
                break;
            }
                float mSize = mCell.size;
                if(mCell.type == CellType.PLAYER_CELL.id) {
                    if(mCell.isBlinking ) {
                        // The phase combines skinId, mass and time, so cells pulse out of step.
                        // With glowDivisor 4, alpha stays at or below 0.25.
                        float glow = (float)Math.abs(Math.cos(mCell.skinId - mCell.mass / this.bodyRadiusDivisor + this.time * this.pulseFrequency / this.blinkSpeed)) / this.glowDivisor;
                        this.batch.setColor(1.0F, 1.0F, 1.0F, Math.min(glow, 0.75F));
                        this.batch.draw(this.bodyRegion, mCell.renderX - mSize * this.cellScale, mCell.renderY - mSize * this.cellScale, 2.0F * mSize * this.cellScale, 2.0F * mSize * this.cellScale);
                    }

                }
        }
    }

    private void drawPlayerCells() {
        for(int i = 0; i < this.world.players.size(); ++i) {
            Cell cell = this.world.players.get(i);
            if (this.batch == null || cell == null || cell.color == null || cell.cellKind == null) {
                break;
            }
            Cell mCell = cell;

            if(mCell.type == CellType.PLAYER_CELL.id) {
                mCell.interpolate();
                // A white tint leaves skin colours unchanged; the cell's colour tints the cell
                // when it has no skin or useFullColor is set.
                this.batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);

                TextureAtlas.AtlasRegion mTextureRegion = mCell.skinRegion;
                com.badlogic.gdx.graphics.Color color = mCell.color;
                    if(mTextureRegion == null) {
                        this.batch.setColor(color);
                    } else if(mCell.useFullColor) {
                        this.batch.setColor(color);
                    }

                float cellSize = mCell.size;
                if(!mCell.isSpinning) {
                    if(Settings.useFbo) {
                        // Radius becomes size × (1 − 0.04·cos(...)). For example, size 50 breathes
                        // between 48 and 52.
                        cellSize = (float)(cellSize - cellSize * this.wobbleStrength * Math.cos(mCell.skinId - mCell.mass / this.eyeSpeedDivisor + this.time * this.wobbleFrequency / this.eyeSpeedScale));
                    }

                    if(Settings.useMipmaps) {
                        double pulseValue = Math.abs(Math.cos(mCell.skinId - mCell.mass / this.eyeSpeedDivisor + this.time * this.wobbleFrequency / 2.0F / this.eyeSpeedScale));
                    }
                }

                float diameter = cellSize * 2.0F;
                if(mTextureRegion != null) {
                    // Rotates around the cell's centre (origin cellSize, cellSize) by −angle − 90
                    // degrees.
                    this.batch.draw(mTextureRegion, mCell.renderX - cellSize, mCell.renderY - cellSize, cellSize, cellSize,diameter , diameter,1.0f, 1.0f, -mCell.angle - 90.0F, true);
                }

                if(mCell.isSpinning) {
                    // The eyes share the skin's transform, so they turn with the body.
                    if(mCell.isHidden) {
                        this.batch.draw(this.eyesRegion, mCell.renderX - cellSize, mCell.renderY - cellSize, cellSize, cellSize,diameter , diameter,1.0f, 1.0f, -mCell.angle - 90.0F, true);
                    }
                    if(GameSettings.showHats && mCell.hatRegion != null && !mCell.isFollowed) {
                        this.batch.setColor(1.0F, 1.0F, 1.0F, 0.8F);
                        // The hat is 2.5 × drawSize wide and half that tall, offset from the cell
                        // centre by 0.7 × size in y, at 80% opacity.
                        this.batch.draw(mCell.hatRegion,(float)mCell.renderX - mCell.size * 2.5F, (float)mCell.renderY + mCell.size * 0.7F, (float)mCell.drawSize * 2.5F, (float)(mCell.drawSize / 2) * 2.5F);
                }

                }
            }
        }
    }

    /**
     * Resets world state only; the batch, textures and shader stay alive.
     */
    public void disposeWorld() {
        if(this.world != null) {
            this.world.reset();
        }

    }

    /**
     * Requires a non-null world. minimap.begin() is posted to the render thread inside a Runnable rather than
     * called directly.
     */
    public void updateViewScale() {
        if(this.minimap != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.minimap.begin();
                }
            });
        }

        // For symmetric bounds, for example left −640 and right 640, the pulse side is 1280, the
        // full view width.
        this.pulse.scale = Math.abs(this.world.viewPos.left) + this.world.viewPos.right;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }



}
