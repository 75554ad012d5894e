package com.renmenex.blob.game;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.glutils.p;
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
import com.renmenex.blob.util.Toaster;
import com.squareup.picasso.x;

import j.b.a.b;

import java.net.URISyntaxException;

/**
 * Owns the renderer state for one game session. k() builds textures, the batch and the world; l()
 * redoes size-dependent state; m() draws one frame; g() tears down. m() and g() both lock
 * gameWorld.cellList, so teardown never overlaps a frame's world update and cell drawing.
 */
public class GameContext extends b {

    private WorldListener listener;
    public GameWorld gameWorld;
    private PointerRenderer pointerRenderer;
    public Minimap minimap;
    private SecondaryPointer secondaryPointer;

    public ViewCamera viewCamera = new ViewCamera();
    private final j.b.a.q.b yellowTint = new j.b.a.q.b(1.0f, 0.87058824f, 0.30980393f, 0.85f);
    private final j.b.a.q.b redTint = new j.b.a.q.b(1.0f, 0.29411766f, 0.29411766f, 0.85f);
    private final j.b.a.q.b whiteTint = new j.b.a.q.b(1.0f, 1.0f, 1.0f, 0.85f);

    private float time = 0.0f;
    private FpsOverlay fpsOverlay;

    public int screenWidth;
    public int screenHeight;

    private f.b virusTexture;
    private f.b halloweenTexture1;
    private f.b halloweenTexture2;
    /**
     * Indexed directly by hatId, so every hat id must be below 5. Only the four hats loaded in k()
     * get a texture here.
     */
    private f.b[] hatTextures = new f.b[5];
    private com.badlogic.gdx.graphics.glutils.o_2 fboFrameBuffer;
    private Matrix4 viewMatrix;
    private Matrix4 tmpMatrix;

    public e batch;
    private p shapeRenderer;
    private f.b glowMaskTexture;

    private j.b.a.q.b clearColor;
    private j.b.a.q.b gridColor;
    private j.b.a.q.b highlightColor;
    private j.b.a.q.b outlineColor;

    private j.b.a.q.m_2 backgroundTexture;
    private j.b.a.q.m_2 depthTexture;

    public GameContext(WorldListener worldListener) {
        this.listener = worldListener;
    }

    /**
     * l() calls this on every resize, so g() runs on the old batch before it is replaced.
     * tmpMatrix is rebuilt from viewMatrix each frame in m().
     */
    private void createBatch() {
        if (batch != null) {
            batch.g();
        }

        batch = new e();

        // The ShaderLoader result is kept in fboFrameBuffer so drawTiles can put it back. With
        // useCustomShader off it stays null.
        if (GameSettings.useCustomShader) {
            fboFrameBuffer = ShaderLoader.create();
            batch.K(fboFrameBuffer);
        }

        viewMatrix = batch.B().a();
        tmpMatrix = viewMatrix.a();
    }

    private void drawBackground() {
        if (!((GameSettings.BackgroundOptions)null).backgroundEnabled || backgroundTexture == null) return;

        batch.G(1.0f, 1.0f, 1.0f, 0.85f);

        Bounds viewport = gameWorld.viewport;
        float x = (viewport.left * 1.0f);
        float y = (viewport.top * 1.0f);
        // Width and height are twice the right and bottom bounds, measured from left and top. For
        // example right = 7000 gives a width of 14000.
        int width = (int)(viewport.right * 2.0f * 1.0f);
        int height = (int)(viewport.bottom * 2.0f * 1.0f);

        // The repeat branch passes the area size as the source size so the texture tiles across
        // it. That only tiles when setBackgroundTexture set the wrap to Repeat. The other branch
        // passes the texture's own size, so the image is stretched once over the area.
        if (((GameSettings.BackgroundOptions)null).backgroundRepeat) {
            batch.v(backgroundTexture, x, y, 0.0f, 0.0f, width, height, 1, 1, 0, 0, 0, width, height, false, true);
        } else {
            batch.v(backgroundTexture, x, y, 0, 0, width, height, 1, 1, 0,
                0, 0, backgroundTexture.G(), backgroundTexture.E(), false, true);
        }
    }

    private void drawDots() {
        j.b.a.g.d.d(3042);
        j.b.a.g.d.P(770, 771);

        if (shapeRenderer.y()) {
            shapeRenderer.w();
        }

        shapeRenderer.I(camera.f);
        shapeRenderer.s(p.a.Filled);
        // Nothing is drawn when the player has no own cells.
        if (gameWorld.ownCells.size() == 0) return;

        shapeRenderer.G(outlineColor.a, outlineColor.b, outlineColor.c, ((GameSettings.EffectOptions) null).markerAlpha);

        for(Cell cell : gameWorld.ownCells) {
            // While spectating, only tracked cells get a marker. Otherwise every own cell does.
            if (!AppController.isSpectating || (AppController.isSpectating && cell.isTracked())) {
                // camera.m is 1 / cZ, so at scale 2 with markerScale 1 the last argument is 1.0.
                shapeRenderer.C(cell.drawX, cell.drawY, DotShape.width, DotShape.height, camera.m * 2.0f * ((GameSettings.EffectOptions) null).markerScale);
            }
        }

        shapeRenderer.w();
    }

    /**
     * Cells missing a color or type are skipped, and so is everything when batch is null. Alpha
     * writes to cell.color.d persist on the cell and carry into later frames.
     */
    private void drawCells() {
        for (int i = 0; i < gameWorld.cellList.size(); i++) {
            Cell cell = gameWorld.cellList.get(i);
            if (batch == null
                    || cell == null
                    || cell.color == null
                    || cell.type == null)
                continue;

            cell.update();
            batch.H(j.b.a.q.b.e);

            // Below quality 5 every cell goes through drawCellBasic. The name tint, clan and hat
            // steps below still run.
            if (AppController.renderQuality >= 5) {
                switch (cell.type) {
                    case EJECT:
                    case UNKNOWN:
                    case FOOD: {
                        cell.color.d = 0.75f;
                        batch.H(cell.color);
                        // Draw this cell
                        batch.w(
                            Cell.defaultTexture,
                            cell.drawX - cell.radius,
                            cell.drawY - cell.radius,
                            cell.size,
                            cell.size
                        );
                        break;
                    }

                    case COIN_CELL: {
                        // continue, not break: a coin without a skin also skips its name tint,
                        // clan tag and hat.
                        if (cell.skin == null) continue;

                        // The glow quad is twice the cell size and offset by 2 * radius, so it
                        // stays centred. For radius 10 that is a 40 x 40 square around drawX,
                        // drawY.
                        cell.glowColor.d =  PulseTimer.getPulseValue();
                        batch.H(cell.glowColor);
                        // Draw the glow behind the coin
                        batch.w(
                            glowMaskTexture,
                            cell.drawX - cell.radius * 2,
                           cell.drawY - cell.radius * 2,
                            cell.size * 2,
                            cell.size * 2
                        );

                        batch.H(cell.color);
                        // Draw this cell
                        batch.w(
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
                        // A virus with no skin draws nothing here.
                        if (cell.isVirus) {
                            if (cell.skin != null) {
                                f.b skinTexture = cell.skin;
                                if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                                    // Above mass 149 the second Halloween texture is used. These
                                    // textures are only loaded in k() during the Halloween event,
                                    // and this check matches that.
                                    skinTexture = cell.mass > 149 ? halloweenTexture2 : halloweenTexture1;
                                    batch.H(j.b.a.q.b.e);
                                } else {
                                    batch.H(cell.color);
                                }

                                batch.w(skinTexture,
                                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                                    cell.size, cell.size);
                            }
                            break;
                        }

                        // For non-virus cells of these types, Halloween draws the cell's own skin
                        // if it has one. Otherwise the shared virusTexture is tinted with the cell
                        // color.
                        if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                            batch.H(j.b.a.q.b.e);
                            if (cell.skin != null) {
                                batch.w(cell.skin,
                                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                                    cell.size, cell.size);
                            }
                        } else {
                            batch.H(cell.color);
                            // Draw default virus
                            batch.w(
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
                        if (cell.virusLook) {
                            cell.color.d = 1.0f;
                            batch.H(cell.color);
                            batch.w(
                                virusTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius,
                                cell.size,
                                cell.size
                            );
                            break;
                        }

                        if (cell.skin == null) {
                            cell.color.d = 0.75f;
                            batch.H(cell.color);
                            // Draw this cell
                            batch.w(
                                Cell.defaultTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius,
                                cell.size,
                                cell.size
                            );
                        } else {
                            f.b skinTexture = cell.skin;
                            // Switch to the default texture for other players' cells
                            if (GameSettings.hideOtherSkins) {
                                // Own and teammate skins always stay visible, even with
                                // hideOtherSkins on.
                                if (!cell.isMine && !cell.isTeammate) {
                                    cell.color.d = 0.75f;
                                    skinTexture = Cell.defaultTexture;
                                }
                            }

                            // u_time is time * 2. Because time wraps in m(), this stays below
                            // about 12.55.
                            if (GameSettings.animatedPremium && cell.isPremium && !AppController.isSpectating) {
                                cell.color.d = 0.80f;
                                batch.C().Q("u_time", time * 2.0f);
                            }

                            batch.H(cell.color);
                            if (skinTexture == Cell.defaultTexture) {
                                cell.color.d = 0.75f;
                            }

                            batch.w(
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
                        // continue, like the coin case: a booster without a skin gets no tint,
                        // clan tag or hat.
                        if (cell.skin == null) continue;
                        batch.H(j.b.a.q.b.e);
                        batch.w(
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
            j.b.a.q.b indictorColor = cell.isStaff ? redTint : (cell.isPremium ? yellowTint : whiteTint);
            batch.H(indictorColor);

            // Render clan
            if (GameSettings.showClanTags && cell.clanName != null && cell.showClan) {
                if (cell.clanTexture != null) {
                    if (GameSettings.highlightOwnClan && cell.isMine) {
                        batch.H(highlightColor);
                    }

                    // With zoomFixed the tag is three times the cell size and centred higher. For
                    // size 40 and radius 20 it is 120 x 60, starting 60 left and 70 below drawX,
                    // drawY.
                    if (gameWorld.zoomFixed) {
                        // The clan color is copied from the cell color once at full alpha and kept
                        // on the cell. Later changes to cell.color do not reach it.
                        if (cell.clanColor == null) {
                            cell.clanColor = new j.b.a.q.b(cell.color);
                            cell.clanColor.d = 1.0f;
                        }

                        batch.H(cell.clanColor);
                        batch.w(
                            cell.clanTexture,
                            cell.drawX - cell.radius * 3.0f,
                            cell.drawY - cell.radius * 3.5f,
                            cell.size * 3.0f,
                            cell.size / 2 * 3.0f);
                    } else {
                        if (cell.isStaff || cell.isPremium) {
                            batch.w(
                                cell.clanTexture,
                                cell.drawX - cell.radius,
                                cell.drawY + cell.radius * 0.15f,
                                cell.size, cell.size / 2);
                        } else {
                            batch.w(
                                cell.clanTexture,
                                cell.drawX - cell.radius,
                                cell.drawY - cell.radius / 2,
                                cell.size, cell.size / 2);
                        }
                    }
                }
            }

            // Render hat
            if (cell.hatId != HatType.NO_HAT.id) {
                batch.G(1.0f, 1.0f, 1.0f, 0.85f);

                // The pirate hat uses its own offsets
                if (cell.hatId == HatType.HAT_PIRATE.id) {
                    // Pirate offsets for radius 36: x = drawX - 10 - 36, y = drawY - size / 1.1.
                    batch.w(
                        hatTextures[HatType.HAT_PIRATE.id],
                        cell.drawX - cell.radius / 3.6f - cell.radius,
                        cell.drawY - cell.size / 1.1f,
                        cell.size / 1.0f, cell.size / 1.0f
                    );
                } else {
                    batch.w(
                        hatTextures[cell.hatId],
                        cell.drawX - cell.radius / 2.8f,
                        cell.drawY - cell.size / 0.95f,
                        cell.size / 1.0f, cell.size / 1.0f
                    );
                }
            }
        }
    }

    private void drawGrid() {
        if (shapeRenderer.y()) {
            shapeRenderer.w();
        }

        // Grid lines are laid out in screen units divided by the camera scale. 1920 px at scale 2
        // gives 960, which tmpMatrix (viewMatrix scaled by cZ) maps back to the screen.
        float width = screenWidth / gameWorld.cameraState.scale;
        float height = screenHeight / gameWorld.cameraState.scale;

        shapeRenderer.I(tmpMatrix);
        shapeRenderer.s(p.a.Line);
        shapeRenderer.H(gridColor);

        j.b.a.g.d.d(3042);
        j.b.a.g.d.P(770, 771);

        float gridSize = 200;
        // The Java remainder keeps the sign of the dividend, so the start can be negative and the
        // first line then begins off screen. Example: camera x 450, width 1000 gives (−450 + 500)
        // % 200 − 0.5 = 49.5, then 249.5, and so on.
        float startX = (-gameWorld.cameraState.x + width / 2) % gridSize + (-0.5f);
        float startY = (gameWorld.cameraState.y + height / 2) % gridSize + (-0.5f);

        for (float stx = startX; stx < width; stx += gridSize) {
            shapeRenderer.z(stx, 0, stx, height);
        }

        for (float sty = startY; sty < height; sty += gridSize) {
            shapeRenderer.z(0, sty, width, sty);
        }

        shapeRenderer.w();
        j.b.a.g.d.D(3042);
    }

    private void drawTrails() {
        j.b.a.g.d.d(3042);
        j.b.a.g.d.P(770, 771);

        shapeRenderer.I(camera.f);
        if (shapeRenderer.y()) {
            shapeRenderer.w();
        }

        shapeRenderer.s(p.a.Filled);

        for (int i = 0; i < gameWorld.cellList.size(); i++) {
            Cell cell = gameWorld.cellList.get(i);
            if (cell.color == null) continue;

            shapeRenderer.G(cell.color.a, cell.color.b, cell.color.c, GameSettings.darkTheme ? 0.85f : 0.6f);

            // A trail needs at least two points. Each point is joined to the one before it, so n
            // points give n − 1 segments.
            if (cell.trail != null && cell.trail.size() >= 2) {
                for (int j = 1; j < cell.trail.size(); j++) {
                    com.badlogic.gdx.math.g point = cell.trail.get(j);
                    shapeRenderer.E(point, cell.trail.get(j - 1), 55);
                }
            }
        }

        shapeRenderer.w();
        j.b.a.g.d.D(3042);
    }

    /**
     * Only reached with zoomFixed. The ShaderLoader value is cleared from the batch while tiles
     * draw and put back afterwards, or null when useCustomShader is off.
     */
    private void drawTiles() {
        if (gameWorld.tiles != null) {
            batch.K(null);
            batch.s();
            gameWorld.tiles.s(batch);
            batch.z();
            batch.K(fboFrameBuffer);
        }
    }

    private void setBackgroundTexture(j.b.a.q.m_2 tex) {
        backgroundTexture = tex;
        // The Repeat wrap is set only when the repeat option is on, matching the tiling branch in
        // drawBackground.
        if (((GameSettings.BackgroundOptions)null).backgroundRepeat) {
            tex.w(j.b.a.q.m_2.b.Repeat, j.b.a.q.m_2.b.Repeat);
        }
    }

    private void setDepthTexture(j.b.a.q.m_2 texture) {
        depthTexture = texture;
    }

    private void drawCellBasic(Cell cell) {
        if (cell.isVirus) {
            f.b skinTexture = cell.skin;
            if (GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                // Same mass threshold of 149 as in drawCells.
                skinTexture = cell.mass > 149 ? halloweenTexture2 : halloweenTexture1;
            }

            batch.H(cell.color);
            // Draw skin
            batch.w(
                skinTexture,
                cell.drawX - cell.radius,
                cell.drawY - cell.radius,
                cell.size, cell.size
            );
        } else {
            if (cell.skin != null) {
                batch.H(cell.color);
                batch.w(cell.skin,
                    cell.drawX - cell.radius, cell.drawY - cell.radius,
                    cell.size, cell.size
                );
            } else {
                cell.color.d = 0.75f;
                batch.H(cell.color);
                batch.w(
                    Cell.defaultTexture,
                    cell.drawX - cell.radius,
                    cell.drawY - cell.radius,
                    cell.size,
                    cell.size
                );
            }
        }
    }

    private void initWorld() {
        try {
            gameWorld = new GameWorld(this);

            if (listener != null) {
                listener.onWorldCreated(gameWorld);
            }

            if (GameSettings.showMinimap) {
                minimap = new Minimap(this, gameWorld.mapInfo);
            }

            // Pointer renderers exist only outside minimal mode. Every use checks them for null.
            if (!GameSettings.minimalMode) {
                secondaryPointer = new SecondaryPointer(this);
                pointerRenderer = new PointerRenderer(this);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    public void onModeChanged(GameMode gameMode) {
        if (gameMode == GameMode.HEXA) {
            // zoomFixed is what turns on tiles, trails and the enlarged clan tags.
            gameWorld.zoomFixed = true;
            if (GameSettings.darkTheme) {
                clearColor = new j.b.a.q.b(67f / 255f, 67f / 255f, 67f / 255f, 1f);
            }

            if (gameWorld.context.pointerRenderer != null) {
                gameWorld.context.pointerRenderer.setMode(3);
            }

            ((GameSettings.EffectOptions) null).effectScale = 1.0f;
            ((GameSettings.EffectOptions) null).particleCount = 35;
            ((GameSettings.EffectOptions) null).particleLifetime = 35;
            if (GameActivity.instance != null) {
                // The HUD belongs to the Android view hierarchy, so it is refreshed on the UI
                // thread, not the render thread.
                GameActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.instance.hud.refresh();
                    }
                });
            }
        }
    }

    public void onClose() {
        System.out.println("close");
    }

    @Override
    public void g() {
        if (gameWorld == null) return;
        // Holds the same lock as m(), so no frame is updating or drawing cells while resources go
        // away.
        synchronized (gameWorld.cellList) {
            System.out.println("dispose");
            gameWorld.release();

            if (batch != null) {
                batch.g();
            }

            if (fpsOverlay != null) {
                fpsOverlay.g();
            }

            virusTexture = null;
            glowMaskTexture = null;

            SkinManager.getInstance().clear();
            if (Cell.defaultTexture != null)
                Cell.defaultTexture.d().g();

            if (minimap != null)
                minimap.g();

            if (pointerRenderer != null)
                pointerRenderer.g();

            if (secondaryPointer != null)
                secondaryPointer.g();
        }

        if (shapeRenderer != null) shapeRenderer.g();
        if (gameWorld.tiles != null) {
            gameWorld.tiles.g();
        }

        // Background textures
        if (backgroundTexture != null) {
            backgroundTexture.g();
        }
    }

    @Override
    public void k() {
        screenWidth = j.b.a.g.b.getWidth();
        screenHeight = j.b.a.g.b.getHeight();

        shapeRenderer = new p();

        // Background
        if (((GameSettings.BackgroundOptions)null).backgroundEnabled) {
            try {
                Bitmap.Config bitmapConfig = ((GameSettings.BackgroundOptions)null).backgroundHighQuality
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;

                x request = com.squareup.picasso.t.p(AppController.getInstance())
                        .k(((GameSettings.BackgroundOptions)null).backgroundImage);

                request.b(bitmapConfig);

                // drawBackground checks backgroundTexture for null, so drawing works before this
                // texture is assigned.
                TextureUtils.loadTexture(request.e(), j.b.a.q.k_2.c.RGB565, texture -> setBackgroundTexture(texture));
            } catch (Exception e) {
                ((GameSettings.BackgroundOptions)null).backgroundEnabled = false;
                e.printStackTrace();
                Toaster.show(e.getMessage());
            }
        }

        // Depth
        if (GameSettings.depthImage.enabled) {
            try {
                Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                x request = com.squareup.picasso.t.p(AppController.getInstance())
                        .k(GameSettings.depthImage.url);

                request.b(bitmapConfig);

                TextureUtils.loadTexture(request.e(), j.b.a.q.k_2.c.RGB565, texture -> setDepthTexture(texture));
            } catch (Exception e) {
                GameSettings.depthImage.enabled = false;
                e.printStackTrace();
                Toaster.show(e.getMessage());
            }
        }

        fpsOverlay = new FpsOverlay(GameSettings.darkTheme ? j.b.a.q.b.e : j.b.a.q.b.i);
        SkinManager.getInstance();
        // The default texture, virus, hat and glow regions must exist before createBatch and
        // initWorld. The first frame draws with them.
        Cell.defaultTexture = TextureUtils.createDefaultTexture();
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
        createBatch();

        // clearColor must be set before m() runs. onModeChanged may replace it for HEXA with the
        // dark theme.
        clearColor = ColorPalette.getColor(1);

        gridColor = ColorPalette.getColor(2);
        highlightColor = ColorPalette.getColor(7);
        outlineColor = ColorPalette.getColor(8);
        initWorld();
    }

    @Override
    public void f() {
    }

    @Override
    public void j() {
    }

    @Override
    public void l(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        createBatch(); // Refresh also the batch
        // fpsOverlay is created in k(), so k() must run before the first l().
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

            gameWorld.inputHandler.resize(width, height);
        }

        // 1280 / height is integer division. Height 720 gives 1, so the camera is 1280 x 720.
        // camera is only created here, so l() must run before m().
        camera = new j.b.a.q.j_2(1280, (float) height * ((int) 1280 / height));
        camera.b(true);
    }

    private j.b.a.q.j_2 camera;

    @Override
    public void m() {
        if (gameWorld == null) {
            return;
        }

        j.b.a.g.d.c(clearColor.a, clearColor.b, clearColor.c, 1);
        j.b.a.g.d.I(16384);

        time += j.b.a.g.b.d();
        // Wraps time into [0, 6.2725472). A running total of 6.3 becomes about 0.0275.
        time = (float) (time % 6.2725472);

        Cell mainOwnCell = null;
        float cX, cY, cZ;
        // World update, camera and drawing all happen under the lock. cX, cY and cZ are copied out
        // for the minimap and pointers, which run after it is released.
        synchronized (gameWorld.cellList) {
            gameWorld.update();
            if (gameWorld.ownCells.size() > 0) {
                // The main own cell is just the first one the ownCells iterator yields.
                mainOwnCell = gameWorld.ownCells.iterator().next();
            } else {
                // With no own cells and an empty cell list, the frame ends after the clear.
                // Nothing else is drawn.
                if (gameWorld.cellList.size() == 0) {
                    return;
                }
            }

            cX = (gameWorld.cameraState.x);
            cY = (gameWorld.cameraState.y);
            cZ = (gameWorld.cameraState.scale);

            if (viewMatrix != null) {
                Matrix4 transformationMatrix = tmpMatrix;
                transformationMatrix.j(viewMatrix);
                transformationMatrix.i(cZ, cZ, 0);
            }

            // A world scale of 2 gives camera.m = 0.5.
            camera.m = 1f / cZ;
            camera.a.j(cX, cY, 0);
            camera.e();

            // The grid is drawn only when no background image is enabled.
            if (GameSettings.showGrid && !((GameSettings.BackgroundOptions)null).backgroundEnabled) {
                drawGrid();
            }

            batch.J(camera.f);

            if (gameWorld.zoomFixed) {
                drawTiles();
                drawTrails();

            }

            if (viewCamera.active) {
                batch.C().t();
                viewCamera.apply(batch.C(), 0.0016F ,false);
            }

            // drawBackground, drawCells, the in-world pointer and the view camera square must stay
            // between s() and z().
            batch.s();
            drawBackground();
            drawCells();
            if (secondaryPointer != null) {
                if (GameSettings.inWorldPointers && GameSettings.showPointers) {
                    secondaryPointer.render(batch, depthTexture);
                }
            }

            if (viewCamera.active) {
                batch.H(viewCamera.color);
                batch.w(virusTexture, -viewCamera.size / 2f, -viewCamera.size / 2f,
                    viewCamera.size, viewCamera.size);
            }

            batch.z();

            if (GameSettings.showCellMarkers && !GameSettings.minimalMode) {
                // Runs after z(), still inside the lock, because it iterates ownCells.
                drawDots();
            }
        }

        if (((GameSettings.DebugOptions) null).logRenderStats) {
            System.out.println(batch.z + " | " + batch.x);
        }

        if (minimap != null) {
            minimap.render(cX, cY, mainOwnCell != null);
        }

        if (pointerRenderer != null) {
            if (!GameSettings.inWorldPointers && GameSettings.showPointers) {
                pointerRenderer.render(cX, cY, cZ, mainOwnCell, depthTexture);
            }
        }

        if (((GameSettings.EffectOptions)null).showFps) {
            fpsOverlay.prepare();
            fpsOverlay.drawStats(gameWorld.statsText);
        }
    }

    public void resetGame() {
        if (gameWorld != null) gameWorld.reset();
    }

    public interface WorldListener {
        void onWorldCreated(GameWorld gameWorld);
    }

    public void refreshMinimap() {
        if (minimap != null)
            j.b.a.g.a.o(new Runnable() {
                @Override
                public void run() {
                    minimap.rebuild();
                }
            });
        // gameWorld must exist here. For a viewport from left −7000 to right 7000, the size is
        // 14000.
        viewCamera.size = Math.abs(gameWorld.viewport.left) + gameWorld.viewport.right;
    }
}
