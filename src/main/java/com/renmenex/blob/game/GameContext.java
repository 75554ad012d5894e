/*
 * Draws the game world each frame on libGDX's render thread and owns the GPU resources that
 * drawing needs. create() loads the shape renderer, the optional background and depth images, the
 * atlas regions, the sprite batch and the palette colors, then builds the WorldClient and its
 * helper renderers. resize() rebuilds the batch, the helpers and the orthographic camera. render()
 * clears the screen, then, under a lock on gameWorld.cellList, updates the world camera and draws
 * the grid, tiles, trails, background, cells, pointer and markers; outside the lock it draws the
 * minimap, the screen pointer and the FPS text. The camera, batch and tmpMatrix are shared fields
 * that resize() writes and each frame reads, so create() and then resize() must both run before
 * the first render().
 */
package com.renmenex.blob.game;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.SeasonalEvent;
import com.renmenex.blob.Models.ViewCamera;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.PulseTimer;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.utils.Toaster;
import com.squareup.picasso.RequestCreator;

import com.badlogic.gdx.ApplicationAdapter;

import java.net.URISyntaxException;

/**
 * Owns the renderer state for one game session. create() builds textures, the batch and the world;
 * resize() redoes size-dependent state; render() draws one frame; dispose() tears down. render()
 * and dispose() both lock
 * gameWorld.cellList, so teardown never overlaps a frame's world update and cell drawing.
 */
public class GameContext extends ApplicationAdapter {

    /**
     * Receives the WorldClient as soon as initWorld builds it; when it is null, no callback is
     * made.
     */
    private WorldListener listener;
    /**
     * Both names refer to the same WorldClient and are assigned together in initWorld. If its
     * constructor throws, both stay null, and render() and dispose() return at once.
     */
    public WorldClient gameWorld, world;
    private PointerRenderer pointerRenderer;
    /**
     * Only created when GameSettings.showMinimap is set at initWorld time; every use in this class
     * null-checks it first.
     */
    public ParticleRenderer minimap;
    /**
     * Drawn inside the batch pass in render() when the pointer floats; it stays null in minimal
     * mode.
     */
    private SecondaryPointer secondaryPointer;

    /**
     * When active, its shader setup runs before batch.begin() and its square is drawn with
     * virusTexture. refreshMinimap sets its size from the viewport.
     */
    public ViewCamera viewCamera = new ViewCamera();
    /**
     * Name tints picked per cell in drawCells: this one for premium cells, redTint for staff and
     * whiteTint for all others, each at alpha 0.85.
     */
    private final com.badlogic.gdx.graphics.Color yellowTint = new com.badlogic.gdx.graphics.Color(1.0f, 0.87058824f, 0.30980393f, 0.85f);
    private final com.badlogic.gdx.graphics.Color redTint = new com.badlogic.gdx.graphics.Color(1.0f, 0.29411766f, 0.29411766f, 0.85f);
    private final com.badlogic.gdx.graphics.Color whiteTint = new com.badlogic.gdx.graphics.Color(1.0f, 1.0f, 1.0f, 0.85f);

    /**
     * Seconds summed from frame deltas, wrapped in render() to stay in [0, 6.2725472); it feeds
     * the u_time uniform for animated premium skins.
     */
    private float time = 0.0f;
    /**
     * Created in create() with white text in dark mode and black text otherwise.
     */
    private FpsOverlay fpsOverlay;

    /**
     * Set in create() and then by each resize(); drawGrid divides them by the world zoom to get
     * the visible span.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * The default virus art, also reused for tinted player cells and for the view camera square.
     */
    private TextureAtlas.AtlasRegion virusTexture;
    private TextureAtlas.AtlasRegion halloweenTexture1;
    private TextureAtlas.AtlasRegion halloweenTexture2;
    /**
     * Indexed directly by hatId, so every hat id must be below 5. Only the four hats loaded in create()
     * get a texture here.
     */
    private TextureAtlas.AtlasRegion[] hatTextures = new TextureAtlas.AtlasRegion[5];
    private com.badlogic.gdx.graphics.glutils.ShaderProgram customShader;
    /**
     * drawGrid uses tmpMatrix as its projection, so its lines are laid out in screen pixels scaled
     * by the world zoom, not through the world camera.
     */
    private Matrix4 viewMatrix;
    private Matrix4 tmpMatrix;

    public SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    /**
     * Drawn behind each coin at twice the coin's quad, with alpha pulsing from PulseTimer.
     */
    private TextureAtlas.AtlasRegion glowMaskTexture;

    /**
     * Palette colors read in create(). clearColor feeds glClearColor in render(), gridColor is
     * used by drawGrid, highlightColor by the local player's clan tag and outlineColor by
     * drawDots.
     */
    private com.badlogic.gdx.graphics.Color clearColor;
    private com.badlogic.gdx.graphics.Color gridColor;
    private com.badlogic.gdx.graphics.Color highlightColor;
    private com.badlogic.gdx.graphics.Color outlineColor;

    /**
     * Both are set through upload callbacks started in create(). Either stays null when its option
     * is off or loading fails, and depthTexture is then handed to the pointers as null.
     */
    private com.badlogic.gdx.graphics.Texture backgroundTexture;
    private com.badlogic.gdx.graphics.Texture depthTexture;

    public GameContext(WorldListener worldListener) {
        this.listener = worldListener;
    }

    /**
     * resize() calls this every time, so dispose() runs on the old batch before it is replaced.
     * tmpMatrix is rebuilt from viewMatrix each frame in render().
     */
    private void createBatch() {
        // Null on the very first call from create(); the first resize() then disposes the batch
        // that create() has just made.
        if (batch != null) {
            batch.dispose();
        }

        batch = new SpriteBatch();

        // The ShaderLoader result is kept in customShader so drawTiles can put it back. With
        // useCustomShader off it stays null.
        if (GameSettings.useCustomShader) {
            customShader = ShaderLoader.loadShader();
            batch.setShader(customShader);
        }

        // Copied before any world scaling, so each frame can start again from the unscaled
        // projection instead of piling one frame's zoom on top of the last.
        viewMatrix = batch.getProjectionMatrix().cpy();
        tmpMatrix = viewMatrix.cpy();
    }

    private void drawBackground() {
        // Skipped when the setting is off or the image never loaded; create() also turns the
        // setting off when loading throws.
        if (!GameSettings.BackgroundOptions.backgroundEnabled || backgroundTexture == null) return;

        batch.setColor(1.0f, 1.0f, 1.0f, 0.85f);

        // The quad starts at the viewport's left and top and is sized at twice right and bottom,
        // e.g. right 7000 and bottom 7000 give a 14000 by 14000 quad. The int cast drops any
        // fraction.
        Bounds viewport = gameWorld.viewport;
        float x = viewport.left;
        float y = viewport.top;
        int width = (int)(viewport.right * 2.0f);
        int height = (int)(viewport.bottom * 2.0f);

        if (GameSettings.BackgroundOptions.backgroundRepeat) {
            // With repeat on, the source rectangle equals the quad size in texels, so the Repeat
            // wrap set in setBackgroundTexture tiles the image. flipY true matches the y-down
            // camera.
            batch.draw(backgroundTexture, x, y, 0.0f, 0.0f, width, height, 1, 1, 0, 0, 0, width, height, false, true);
        } else {
            // Without repeat, the whole image is stretched once across the quad.
            batch.draw(backgroundTexture, x, y, 0, 0, width, height, 1, 1, 0,
                0, 0, backgroundTexture.getWidth(), backgroundTexture.getHeight(), false, true);
        }
    }

    private void drawDots() {
        // Blending is enabled so markerAlpha actually makes the dots translucent.
        com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
        com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // ShapeRenderer throws if begin() is called while a pass is open, so any open pass is
        // closed first.
        if (shapeRenderer.isDrawing()) {
            shapeRenderer.end();
        }

        // Uses the world camera, so each dot sits at its cell's draw position.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        if (gameWorld.ownCells.size() == 0) return;

        shapeRenderer.setColor(outlineColor.r, outlineColor.g, outlineColor.b, GameSettings.EffectOptions.markerAlpha);

        for(Cell cell : gameWorld.ownCells) {
            // The condition reduces to this: draw every own cell when not spectating, and only
            // visible ones when spectating.
            if (!AppController.isSpectating || (AppController.isSpectating && cell.isVisible)) {
                // camera.zoom is 1 / cZ, so at scale 2 with markerScale 1 the last argument is 1.0.
                shapeRenderer.ellipse(cell.drawX, cell.drawY, DotShape.width, DotShape.height, camera.zoom * 2.0f * GameSettings.EffectOptions.markerScale);
            }
        }

        shapeRenderer.end();
    }

    /**
     * Cells missing a color or type are skipped, and so is everything when batch is null. Alpha
     * writes to cell.color.a persist on the cell and carry into later frames.
     */
    private void drawCells() {
        // Index loop over the shared list, run inside render()'s lock on this same list.
        for (int i = 0; i < gameWorld.cellList.size(); i++) {
            Cell cell = gameWorld.cellList.get(i);
            if (batch == null
                    || cell == null
                    || cell.color == null
                    || cell.type == null)
                continue;

            // Runs before radius and size are read below. Every quad starts at drawX minus radius,
            // so a cell at drawX 300 with radius 50 starts at x 250.
            cell.updateSize();
            // Reset for each cell so no tint from the previous cell's body or name carries over.
            batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);

            // renderQuality 5 and above uses per-type drawing; below that, every cell goes through
            // drawCellBasic.
            if (AppController.renderQuality >= 5) {
                switch (cell.type) {
                    case EJECT:
                    case UNKNOWN:
                    // Food, ejected mass and unknown types all share the placeholder texture,
                    // tinted with the cell color.
                    case FOOD: {
                        cell.color.a = 0.75f;
                        batch.setColor(cell.color);
                        // Draw this cell
                        batch.draw(
                            Cell.defaultTexture,
                            cell.drawX - cell.radius,
                            cell.drawY - cell.radius,
                            cell.size,
                            cell.size
                        );
                        break;
                    }

                    case COIN_CELL: {
                        // continue moves on to the next cell, so a coin without a skin also gets
                        // no name tint, clan tag or hat.
                        if (cell.skin == null) continue;

                        // Only the glow's alpha pulses; the coin itself is tinted with cell.color.
                        // The glow starts two radii left of and above the centre, at twice the
                        // cell's quad size.
                        cell.coinTint.a =  PulseTimer.getPulseValue();
                        batch.setColor(cell.coinTint);
                        // Draw the glow behind the coin
                        batch.draw(
                            glowMaskTexture,
                            cell.drawX - cell.radius * 2,
                           cell.drawY - cell.radius * 2,
                            cell.size * 2,
                            cell.size * 2
                        );

                        batch.setColor(cell.color);
                        // Draw this cell
                        batch.draw(
                            cell.skin,
                            cell.drawX - cell.radius,
                            cell.drawY - cell.radius,
                            cell.size,
                            cell.size
                        );
                        break;
                    }

                    case MOTHER_CELL:
                    case VIRUS: {
                        // Special mother cells and viruses draw their skin; when the skin is
                        // missing nothing is drawn, and the break also skips the default virus
                        // art.
                        if (cell.isSpecial) {
                            if (cell.skin != null) {
                                TextureAtlas.AtlasRegion skinTexture = cell.skin;
                                if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                                    // Above mass 149 the second Halloween texture is used. These
                                    // textures are only loaded in create() during the Halloween event,
                                    // and this check matches that.
                                    skinTexture = cell.getScore() > 149 ? halloweenTexture2 : halloweenTexture1;
                                    batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                                } else {
                                    batch.setColor(cell.color);
                                }

                                batch.draw(skinTexture,
                                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                                    cell.size, cell.size);
                            }
                            break;
                        }

                        // During Halloween, non-special viruses draw cell.skin untinted and draw
                        // nothing when it is null. At other times the shared virus texture is
                        // tinted with the cell color.
                        if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                            batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                            if (cell.skin != null) {
                                batch.draw(cell.skin,
                                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                                    cell.size, cell.size);
                            }
                        } else {
                            batch.setColor(cell.color);
                            // Draw default virus
                            batch.draw(
                                virusTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius,
                                cell.size,
                                cell.size
                            );
                        }
                        break;
                    }
                    case PLAYER_CELL: {
                        // Tinted player cells are drawn with the virus art at full alpha instead
                        // of their skin.
                        if (cell.isTinted) {
                            cell.color.a = 1.0f;
                            batch.setColor(cell.color);
                            batch.draw(
                                virusTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius,
                                cell.size,
                                cell.size
                            );
                            break;
                        }

                        // Player cells without a skin fall back to the placeholder at alpha 0.75.
                        if (cell.skin == null) {
                            cell.color.a = 0.75f;
                            batch.setColor(cell.color);
                            // Draw this cell
                            batch.draw(
                                Cell.defaultTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius,
                                cell.size,
                                cell.size
                            );
                        } else {
                            TextureAtlas.AtlasRegion skinTexture = cell.skin;
                            // Switch to the default texture for other players' cells
                            if (GameSettings.hideOtherSkins) {
                                if (!cell.isLocalPlayer && !cell.isHighlighted) {
                                    cell.color.a = 0.75f;
                                    skinTexture = Cell.defaultTexture;
                                }
                            }

                            // u_time is time * 2. Because time wraps in render(), this stays below
                            // about 12.55.
                            if (GameSettings.useCustomShader && GameSettings.animatedPremium && cell.isPremium && !AppController.isSpectating) {
                                // Premium cells get alpha 0.80 while the animated shader runs; if
                                // any condition is false, they keep whatever alpha their color
                                // already carries.
                                cell.color.a = 0.80f;
                                batch.getShader().setUniformf("u_time", time * 2.0f);
                            }

                            // setColor copies the color's values, so the 0.75 written just after
                            // this call affects the cell's next frame, not this draw.
                            batch.setColor(cell.color);
                            if (skinTexture == Cell.defaultTexture) {
                                cell.color.a = 0.75f;
                            }

                            batch.draw(
                                skinTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius, cell.size, cell.size);
                        }

                        break;
                    }

                    case MERGE_BOOSTER:
                    case VIRUS_BOOSTER:
                    case SPEED_BOOSTER:
                    case SIZE_BOOSTER:
                        // A booster without a skin skips its name tint, clan tag and hat, the same
                        // way a coin does.
                        if (cell.skin == null) continue;
                        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                        batch.draw(
                            cell.skin,
                            cell.drawX - cell.radius,
                            cell.drawY - cell.radius,
                            cell.size, cell.size
                        );
                }
            } else {
                drawCellBasic(cell);
            }

            // Name tint
            com.badlogic.gdx.graphics.Color nameTint = cell.isStaff ? redTint : (cell.isPremium ? yellowTint : whiteTint);
            batch.setColor(nameTint);

            // Render clan
            if (GameSettings.showClanTags && cell.name != null && cell.showInList) {
                if (cell.clanTexture != null) {
                    if (GameSettings.highlightOwnClan && cell.isLocalPlayer) {
                        batch.setColor(highlightColor);
                    }

                    // In fixed-zoom mode the tag is drawn three times as large, offset 3 radii
                    // left and 3.5 radii up. Its color is copied once from the cell at full alpha,
                    // cached in clanColor, and overrides both the name tint and the highlight.
                    if (gameWorld.zoomFixed) {
                        if (cell.clanColor == null) {
                            cell.clanColor = new com.badlogic.gdx.graphics.Color(cell.color);
                            cell.clanColor.a = 1.0f;
                        }

                        batch.setColor(cell.clanColor);
                        batch.draw(
                            cell.clanTexture,
                            cell.drawX - cell.radius * 3.0f,
                            cell.drawY - cell.radius * 3.5f,
                            cell.size * 3.0f,
                            cell.size / 2 * 3.0f);
                    } else {
                        // Staff and premium tags start 0.15 radius below the centre, while other
                        // tags start half a radius above it; y grows downward with this camera.
                        if (cell.isStaff || cell.isPremium) {
                            batch.draw(
                                cell.clanTexture,
                                cell.drawX - cell.radius,
                                cell.drawY + cell.radius * 0.15f,
                                cell.size, cell.size / 2);
                        } else {
                            batch.draw(
                                cell.clanTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius / 2,
                                cell.size, cell.size / 2);
                        }
                    }
                }
            }

            // Render hat
            if (cell.hatType != HatType.NO_HAT.id) {
                // Hats are drawn untinted at alpha 0.85 over the top of the cell.
                batch.setColor(1.0f, 1.0f, 1.0f, 0.85f);

                // The pirate hat uses its own offsets
                if (cell.hatType == HatType.HAT_PIRATE.id) {
                    batch.draw(
                        hatTextures[HatType.HAT_PIRATE.id],
                        cell.drawX - cell.radius / 3.6f - cell.radius,
                        cell.drawY - cell.size / 1.1f,
                        cell.size / 1.0f, cell.size / 1.0f
                    );
                } else {
                    batch.draw(
                        hatTextures[cell.hatType],
                        cell.drawX - cell.radius / 2.8f,
                        cell.drawY - cell.size / 0.95f,
                        cell.size / 1.0f, cell.size / 1.0f
                    );
                }
            }
        }
    }

    private void drawGrid() {
        if (shapeRenderer.isDrawing()) {
            shapeRenderer.end();
        }

        // The visible span in grid units is screen pixels divided by zoom, e.g. a 1080-pixel width
        // at zoom 0.5 spans 2160.
        float width = screenWidth / gameWorld.smoothCenter.z;
        float height = screenHeight / gameWorld.smoothCenter.z;

        shapeRenderer.setProjectionMatrix(tmpMatrix);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(gridColor);

        com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
        com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // The first line's offset is minus the centre plus half the span, taken modulo 200, less
        // half a unit. Centre x 1000 with width 2160 gives 80 % 200 = 80, so lines fall at 79.5,
        // 279.5 and so on.
        float gridSize = 200;
        float startX = (-gameWorld.smoothCenter.x + width / 2) % gridSize + (-0.5f);
        float startY = (gameWorld.smoothCenter.y + height / 2) % gridSize + (-0.5f);

        for (float stx = startX; stx < width; stx += gridSize) {
            shapeRenderer.line(stx, 0, stx, height);
        }

        for (float sty = startY; sty < height; sty += gridSize) {
            shapeRenderer.line(0, sty, width, sty);
        }

        shapeRenderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawTrails() {
        com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
        com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.setProjectionMatrix(camera.combined);
        if (shapeRenderer.isDrawing()) {
            shapeRenderer.end();
        }

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Runs only in fixed-zoom mode, from inside render()'s lock.
        for (int i = 0; i < gameWorld.cellList.size(); i++) {
            Cell cell = gameWorld.cellList.get(i);
            if (cell.color == null) continue;

            // Dark mode raises trail alpha from 0.6 to 0.85.
            shapeRenderer.setColor(cell.color.r, cell.color.g, cell.color.b, GameSettings.darkMode ? 0.85f : 0.6f);

            // Each pair of consecutive points becomes one filled segment 55 units wide, so three
            // points give two segments.
            if (cell.trailPoints != null && cell.trailPoints.size() >= 2) {
                for (int j = 1; j < cell.trailPoints.size(); j++) {
                    com.badlogic.gdx.math.Vector2 point = cell.trailPoints.get(j);
                    shapeRenderer.rectLine(point, cell.trailPoints.get(j - 1), 55);
                }
            }
        }

        shapeRenderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawTiles() {
        // Tiles are drawn with the default shader in their own begin/end pass, so this must run
        // outside the main batch pass. Afterward customShader is restored; when custom shaders are
        // off it is null, which means the default shader again.
        if (gameWorld.map != null) {
            batch.setShader(null);
            batch.begin();
            gameWorld.map.draw(batch);
            batch.end();
            batch.setShader(customShader);
        }
    }

    private void setBackgroundTexture(com.badlogic.gdx.graphics.Texture tex) {
        // The wrap is set only if repeat is on when the texture arrives, and drawBackground's
        // repeat branch depends on it.
        backgroundTexture = tex;
        if (GameSettings.BackgroundOptions.backgroundRepeat) {
            tex.setWrap(com.badlogic.gdx.graphics.Texture.TextureWrap.Repeat, com.badlogic.gdx.graphics.Texture.TextureWrap.Repeat);
        }
    }

    /**
     * Kept only so render() can pass it on to whichever pointer draws.
     */
    private void setDepthTexture(com.badlogic.gdx.graphics.Texture texture) {
        depthTexture = texture;
    }

    /**
     * The lower-quality path used below renderQuality 5, with no per-type handling, glow, booster
     * or virus art.
     */
    private void drawCellBasic(Cell cell) {
        // A special cell whose skin has not come yet is drawn as a plain cell.
        if (cell.isSpecial && cell.skin != null) {
            TextureAtlas.AtlasRegion skinTexture = cell.skin;
            if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                skinTexture = cell.getScore() > 149 ? halloweenTexture2 : halloweenTexture1;
            }

            batch.setColor(cell.color);
            // Draw skin
            batch.draw(
                skinTexture,
                cell.drawX - cell.radius,
                cell.drawY - cell.radius,
                cell.size, cell.size
            );
        } else {
            // Non-special cells use their skin, tinted with cell.color, whenever one is set.
            if (cell.skin != null) {
                batch.setColor(cell.color);
                batch.draw(cell.skin,
                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                    cell.size, cell.size
                );
            } else {
                cell.color.a = 0.75f;
                batch.setColor(cell.color);
                batch.draw(
                    Cell.defaultTexture,
                    cell.drawX - cell.radius,
                    cell.drawY - cell.radius,
                    cell.size,
                    cell.size
                );
            }
        }
    }

    /**
     * A URISyntaxException from the constructor is only printed; gameWorld then stays null and
     * render() returns at once.
     */
    private void initWorld() {
        try {
            world = gameWorld = new WorldClient(this);

            // The listener hears about the world before the minimap and pointers are created, so
            // at that moment they are still unset.
            if (listener != null) {
                listener.onWorldCreated(gameWorld);
            }

            // Each helper takes this context, and resize() calls its rebuild().
            if (GameSettings.showMinimap) {
                minimap = new ParticleRenderer(this, gameWorld.messages);
            }

            if (!GameSettings.minimalMode) {
                secondaryPointer = new SecondaryPointer(this);
                pointerRenderer = new PointerRenderer(this);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only HEXA changes anything: it fixes zoom, which turns on tiles and trails in render(), sets
     * a dark clear color in dark mode, sets pointer mode 3, fixes the effect settings and hides
     * the action buttons. Nothing here reverts these for other modes.
     */
    public void onModeChanged(GameMode gameMode) {
        if (gameMode == GameMode.HEXA) {
            gameWorld.zoomFixed = true;
            if (GameSettings.darkMode) {
                clearColor = new com.badlogic.gdx.graphics.Color(67f / 255f, 67f / 255f, 67f / 255f, 1f);
            }

            if (gameWorld.screen.pointerRenderer != null) {
                gameWorld.screen.pointerRenderer.setMode(3);
            }

            GameSettings.EffectOptions.effectScale = 1.0f;
            GameSettings.EffectOptions.particleCount = 35;
            GameSettings.EffectOptions.particleLifetime = 35;
            if (GameActivity.instance != null) {
                // Android views may only be changed on the UI thread, hence runOnUiThread.
                GameActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.instance.renderer.hideActionButtons();
                    }
                });
            }
        }
    }

    public void onClose() {
        System.out.println("close");
    }

    @Override
    public void dispose() {
        // Returns early when the world was never built.
        if (gameWorld == null) return;
        // Outside the lock: a close the server answers runs GameSocket.onClose, which holds the socket and waits for this lock.
        gameWorld.disconnect();
        // Holds the same lock as render(), so no frame is updating or drawing cells while resources go
        // away.
        synchronized (gameWorld.cellList) {
            System.out.println("dispose");

            if (batch != null) {
                batch.dispose();
            }

            if (fpsOverlay != null) {
                fpsOverlay.dispose();
            }

            // Only the references are dropped for these two regions.
            virusTexture = null;
            glowMaskTexture = null;

            // Cell.defaultTexture is static, so freeing its texture affects every user of that
            // placeholder, not just this instance.
            SkinManager.getInstance().clear();
            if (Cell.defaultTexture != null)
                Cell.defaultTexture.getTexture().dispose();

            if (minimap != null)
                minimap.dispose();

            if (pointerRenderer != null)
                pointerRenderer.dispose();

            if (secondaryPointer != null)
                secondaryPointer.dispose();
        }

        // These disposals run after the lock has been released.
        if (shapeRenderer != null) shapeRenderer.dispose();
        if (gameWorld.map != null) {
            gameWorld.map.dispose();
        }

        // Background textures
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
    }

    @Override
    public void create() {
        // Screen size is read directly here; resize() keeps it current afterward.
        screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();

        shapeRenderer = new ShapeRenderer();

        // Background
        if (GameSettings.BackgroundOptions.backgroundEnabled) {
            try {
                // High quality decodes at ARGB_8888; otherwise RGB_565 uses half the memory per
                // pixel. Both upload as RGB565.
                Bitmap.Config bitmapConfig = GameSettings.BackgroundOptions.backgroundHighQuality
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;

                // Picasso's get() loads synchronously on this thread. Any failure turns the option
                // off for later sessions and passes the message to Toaster.
                RequestCreator request = com.squareup.picasso.Picasso.with(AppController.getInstance())
                        .load(GameSettings.BackgroundOptions.backgroundImage);

                request.config(bitmapConfig);

                // setBackgroundTexture also applies the repeat wrap when the texture is handed
                // over.
                TextureUtils.uploadBitmapAuto(request.get(), com.badlogic.gdx.graphics.Pixmap.Format.RGB565, texture -> setBackgroundTexture(texture));
            } catch (Exception e) {
                GameSettings.BackgroundOptions.backgroundEnabled = false;
                e.printStackTrace();
                Toaster.show(e.getMessage());
            }
        }

        // Depth
        if (GameSettings.DepthOptions.depthEnabled) {
            try {
                // The depth image always decodes at ARGB_8888 and uploads as RGB565, just like the
                // background.
                Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                RequestCreator request = com.squareup.picasso.Picasso.with(AppController.getInstance())
                        .load(GameSettings.DepthOptions.depthImage);

                request.config(bitmapConfig);

                TextureUtils.uploadBitmapAuto(request.get(), com.badlogic.gdx.graphics.Pixmap.Format.RGB565, texture -> setDepthTexture(texture));
            } catch (Exception e) {
                GameSettings.DepthOptions.depthEnabled = false;
                e.printStackTrace();
                Toaster.show(e.getMessage());
            }
        }

        fpsOverlay = new FpsOverlay(GameSettings.darkMode ? com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.BLACK);
        SkinManager.getInstance();
        // This static placeholder is what drawCells and drawCellBasic fall back to, and dispose()
        // frees its texture.
        Cell.defaultTexture = TextureUtils.createPlaceholderRegion();
        // Load all default images here
        virusTexture = SkinManager.getInstance().getRegion("_virus");
        hatTextures[HatType.HAT_PIRATE.id] = SkinManager.getInstance().getRegion(HatType.HAT_PIRATE.suffix);
        hatTextures[HatType.HAT_CROWN_G.id] = SkinManager.getInstance().getRegion(HatType.HAT_CROWN_G.suffix);
        hatTextures[HatType.HAT_CROWN_S.id] = SkinManager.getInstance().getRegion(HatType.HAT_CROWN_S.suffix);
        hatTextures[HatType.HAT_CROWN_BLOOD.id] = SkinManager.getInstance().getRegion(HatType.HAT_CROWN_BLOOD.suffix);
        glowMaskTexture = SkinManager.getInstance().getRegion("_glow_mask");

        if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
            halloweenTexture1 = SkinManager.getInstance().getRegion(SkinConfig.mcNames[0]);
            halloweenTexture2 = SkinManager.getInstance().getRegion(SkinConfig.mcNames[1]);
        }
        // Runs after the regions load and before any frame; resize() calls it again.
        createBatch();

        // clearColor must be set before render() runs. onModeChanged may replace it for HEXA with the
        // dark theme.
        clearColor = ColorPalette.getColor(1);

        gridColor = ColorPalette.getColor(2);
        highlightColor = ColorPalette.getColor(7);
        outlineColor = ColorPalette.getColor(8);
        // The world is built last, after the batch, colors and textures are in place.
        initWorld();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
        // These fields are read by drawGrid on the next frame.
        screenWidth = width;
        screenHeight = height;
        createBatch(); // Refresh also the batch
        // fpsOverlay is created in create(), so create() must run before the first resize().
        fpsOverlay.resize(width, height);

        if (gameWorld != null) {
            if (minimap != null) {
                minimap.rebuild();
            }

            if (pointerRenderer != null) {
                pointerRenderer.rebuild();
            }

            if (secondaryPointer != null) {
                secondaryPointer.rebuild();
            }

            // The new size is also forwarded to the socket thread.
            gameWorld.socketThread.setSize(width, height);
        }

        // The camera is 1280 wide with the screen's aspect, so 1920x1080 gives 1280 x 720.
        // camera is only created here, so resize() must run before render().
        camera = new com.badlogic.gdx.graphics.OrthographicCamera(1280, (float) height * (1280f / width));
        // setToOrtho(true) makes y grow downward and recentres the camera, though render()
        // overwrites its position every frame.
        camera.setToOrtho(true);
    }

    private com.badlogic.gdx.graphics.OrthographicCamera camera;

    @Override
    public void render() {
        // Without a world there is no frame at all, not even a clear.
        if (gameWorld == null) {
            return;
        }

        com.badlogic.gdx.Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1);
        com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Deltas accumulate and wrap, e.g. 6.2 + 0.1 = 6.3 wraps to about 0.0275.
        time += com.badlogic.gdx.Gdx.graphics.getDeltaTime();
        time = (float) (time % 6.2725472);

        Cell mainOwnCell = null;
        float cX, cY, cZ;
        // If there are no own cells and no cells at all, the frame ends after the clear, and the
        // minimap, pointer and FPS are skipped too.
        synchronized (gameWorld.cellList) {
            gameWorld.updateCamera();
            if (gameWorld.ownCells.size() > 0) {
                // The first own cell in iteration order serves as the main cell for the minimap
                // and the screen pointer.
                mainOwnCell = gameWorld.ownCells.iterator().next();
            } else {
                if (gameWorld.cellList.size() == 0) {
                    return;
                }
            }

            cX = (gameWorld.smoothCenter.x);
            cY = (gameWorld.smoothCenter.y);
            cZ = (gameWorld.smoothCenter.z);

            // tmpMatrix becomes the original projection scaled by zoom in x and y, with a z scale
            // of 0 that flattens depth; drawGrid reads it.
            if (viewMatrix != null) {
                Matrix4 transformationMatrix = tmpMatrix;
                transformationMatrix.set(viewMatrix);
                transformationMatrix.scale(cZ, cZ, 0);
            }

            // A world scale of 2 gives camera.zoom = 0.5.
            camera.zoom = 1f / cZ;
            // The camera is centred on the smoothed world centre each frame.
            camera.position.set(cX, cY, 0);
            camera.update();

            // The grid only draws without a background image, in screen-pixel space via tmpMatrix,
            // before the batch pass opens.
            if (GameSettings.showGrid && !GameSettings.BackgroundOptions.backgroundEnabled) {
                drawGrid();
            }

            // Set while the batch is not drawing, and before drawTiles uses the same batch.
            batch.setProjectionMatrix(camera.combined);

            if (gameWorld.zoomFixed) {
                drawTiles();
                drawTrails();

            }

            if (viewCamera.active) {
                // The program must be bound before viewCamera.apply sets uniforms outside a
                // begin/end pass.
                batch.getShader().bind();
                viewCamera.apply(batch.getShader(), 0.0016F ,false);
            }

            // drawBackground, drawCells, the in-world pointer and the view camera square must stay
            // between batch.begin() and batch.end().
            batch.begin();
            drawBackground();
            drawCells();
            if (secondaryPointer != null) {
                if (GameSettings.floatingDirectionPointer && GameSettings.showDirectionPointer) {
                    secondaryPointer.render(batch, depthTexture);
                }
            }

            if (viewCamera.active) {
                batch.setColor(viewCamera.color);
                // A square centred on the world origin, with side viewCamera.size, tinted with the
                // view camera's color.
                batch.draw(virusTexture, -viewCamera.size / 2f, -viewCamera.size / 2f,
                    viewCamera.size, viewCamera.size);
            }

            batch.end();

            if (GameSettings.showCellMarkers && !GameSettings.minimalMode) {
                // Runs after batch.end(), still inside the lock, because it iterates ownCells.
                drawDots();
            }
        }

        if (GameSettings.DebugOptions.logRenderStats) {
            System.out.println(batch.renderCalls + " | " + batch.totalRenderCalls);
        }

        // Runs outside the lock, using the centre values copied inside it.
        if (minimap != null) {
            minimap.render(cX, cY, mainOwnCell != null);
        }

        if (pointerRenderer != null) {
            // At most one pointer variant draws per frame: the floating one inside the batch pass,
            // or this one after it.
            if (!GameSettings.floatingDirectionPointer && GameSettings.showDirectionPointer) {
                pointerRenderer.render(cX, cY, cZ, mainOwnCell, depthTexture);
            }
        }

        if (GameSettings.ExtraSettings.showFps) {
            fpsOverlay.prepare();
            fpsOverlay.drawFps(0);
        }
    }

    /**
     * Both methods do nothing before the world exists.
     */
    public void restartGame() {
        if (gameWorld != null) gameWorld.resetGame();
    }

    public void stopGame() {
        if (gameWorld != null) gameWorld.disconnect();
    }

    public interface WorldListener {
        void onWorldCreated(WorldClient gameWorld);
    }

    public void refreshMinimap() {
        // rebuild is posted to the render thread, so it runs before a later frame rather than on
        // the caller's thread.
        if (minimap != null)
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    minimap.rebuild();
                }
            });
        // Runs even when minimap is null and needs gameWorld to exist; left -7000 with right 7000
        // gives a size of 14000.
        viewCamera.size = Math.abs(gameWorld.viewport.left) + gameWorld.viewport.right;
    }
}
