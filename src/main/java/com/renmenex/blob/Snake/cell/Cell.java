/*
 * Holds one world object (player cell, food, eject, virus and the other CellType kinds) and
 * animates it between server updates. The constructor registers the cell in scene.pool by id and
 * in scene.players, then picks its starting size, color and skin. interpolate() blends the shown
 * position, size and angle from the start values toward the targets, using the time since this
 * cell's lastUpdateTime. eatenBy() aims the cell at its eater with a target size of 0, and
 * updateEaten() keeps doing so until 140 ms after eatTime, then removes it. removeFromWorld()
 * undoes the registration. The static scene must be set before the first cell is built.
 */
package com.renmenex.blob.Snake.cell;

import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.utils.Analytics;

import com.badlogic.gdx.graphics.Color;

public class Cell implements Comparable<Cell> {
    /**
     * Palette for food cells that arrive with NO_COLOR; pickColor draws one entry at random.
     */
    private static final Color[] foodColors = {
            new Color(0.5647059f, 0.99215686f, 0.43137255f, 1.0f),
            new Color(0.32156864f, 0.8392157f, 0.1764706f, 1.0f),
            new Color(0.58431375f, 0.8392157f, 0.1764706f, 1.0f),
            new Color(0.1764706f, 0.8392157f, 0.4745098f, 1.0f),
            new Color(0.1764706f, 0.8392157f, 0.78431374f, 1.0f),
            new Color(0.8392157f, 0.5529412f, 0.1764706f, 1.0f),
            Color.LIME,
            Color.CYAN
    };
    public static com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion placeholderRegion;
    /**
     * Shared by every cell and dereferenced in the constructor, so it must be assigned before any
     * Cell is created.
     */
    static SnakeGameManager scene;
    /**
     * Computed once as max(50, 100 - zoomStep * 600). For example, zoomStep 0.05 gives 70, and
     * zoomStep 0.1 gives 40, which is raised to 50.
     */
    private static float interpolationMs;
    public int targetX;
    public int targetY;
    public int renderX;
    public int renderY;
    public Color color = ColorPalette.NO_COLOR;
    public Color foodTint;
    public String name;
    public com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion skinRegion;
    public com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hatRegion;
    public int mass = 0;
    public boolean colorSet = false;
    public boolean isMine;
    public boolean isOwnPlayer = false;
    public boolean isSpinning = false;
    public boolean isSystemCell = false;
    public boolean isHidden = false;
    public boolean isHighlighted = false;
    public boolean isDirty = false;
    public boolean isEaten = false;
    public boolean isBlinking;
    public boolean useFullColor, isVirus;
    public int skinId = 0;
    public int drawSize;
    public long lastUpdateTime;
    public long eatTime = 0B0;
    public float targetAngle;
    public float angle;
    public float prevAngle;
    public int startX;
    public int startY;
    public boolean isFollowed = false;
    /**
     * Random per-cell value in the range -0.0225 to 0.0225, fixed at creation.
     */
    public float jitter = (float) (((Math.random() * 2.0D) - 1.0D) * 0.02250000089406967D);
    private Cell eater;
    public int id;
    public boolean isSmall;
    /**
     * Raw type id from the server; cellKind is the same value mapped through CellType.fromId.
     */
    public final byte type;
    public final CellType cellKind;
    public int size;
    public int startSize;
    /**
     * Size the cell grows or shrinks toward in interpolate(), and the sort key in compareTo.
     */
    public int targetSizeBase;


    public Cell(int id, int skinId, int x, int y, int size, Color color, boolean isMine, String name, String skinName, byte type, int mass, boolean isSpinning) {
        this.mass = mass;
        this.isSpinning = isSpinning;

        // Only the first cell built sets interpolationMs, so later changes to zoomStep do not
        // affect it.
        if (interpolationMs == 0.0F) {
            interpolationMs = Math.max(50.0F, 100.0F - Settings.ZoomSettings.zoomStep * 3.0F * 200.0F);
        }

        // The cell is added to scene.pool and scene.players before any of its fields are set.
        scene.pool.put(id, this);

        scene.players.add(this);

        this.id = id;
        this.type = type;

        this.cellKind = CellType.fromId(type);

        this.skinId = skinId;
        updateSkin();
        updateVisibility();
        this.startX = x;
        this.startY = y;
        this.targetX = x;
        this.targetY = y;
        this.renderX = x;
        this.renderY = y;

        // Food and eject cells, and any cell of size 51 or less while viewState.z is above 0.13,
        // start at size 1 and grow in interpolate(). For example, a food cell sent with size 20
        // goes from 1 to 20; other cells appear at full size at once.
        if (type == CellType.FOOD.id || type == CellType.EJECT.id || (size <= 51 && scene.viewState.z > 0.13D)) {
            this.size = this.startSize = 1;
            this.targetSizeBase = size;
        } else {
            this.targetSizeBase = this.size = this.startSize = size;
        }


        // isSmall compares the color's bits with one of two fixed values, chosen by showDebug.
        // applyColor reads it for viruses and mother cells, so it must be set before applyColor
        // runs.
        if (color != null) {
            if (Settings.showDebug) {
                this.isSmall = (color.toIntBits() == -10264114);
            } else {
                this.isSmall = (color.toIntBits() == -10263602);
            }
        }

        // setMine reads this.type, which is already assigned at this point.
        setMine(isMine);

        // NO_COLOR is replaced by pickColor: a random entry from foodColors for food, WHITE for
        // everything else.
        if (color != null && color.equals(ColorPalette.NO_COLOR)) {
            applyColor(pickColor(color), type);
        } else {
            applyColor(color, type);
        }

        // A null name leaves this.name unset.
        if (name != null) {
            setName(name);
        }

        SkinCache skinCache = SkinCache.getInstance();

        // Unknown and player cells load a region by name. When showChat is on, they also fetch a
        // PREMIUM skin by skinName if smoothCamera is set, or otherwise a FREE skin by the
        // lower-cased name if that name is not empty. Every other type is marked as a system cell
        // and fetches a SYSTEM skin by its type suffix.
        if (type == CellType.UNKNOWN.id || type == CellType.PLAYER_CELL.id) {
            if (this.name != null || skinName != null) {
                SkinCache.getInstance().loadRegion(this, this.name);

                if (Settings.showChat) {
                    String downName = (this.name == null) ? null : this.name.toLowerCase();
                    if (Settings.smoothCamera) {
                        skinCache.getSkin(this, skinName, com.renmenex.blob.Snake.cell2.SkinTier.PREMIUM);
                    } else if (this.name != null && this.name.length() > 0) {
                        skinCache.getSkin(this, downName, com.renmenex.blob.Snake.cell2.SkinTier.FREE);
                    }
                }
            }
        } else {
            this.isSystemCell = true;
            String suffix = CellType.fromId(type).suffix;
            if (!suffix.isEmpty()) {
                skinCache.getSkin(this, suffix, com.renmenex.blob.Snake.cell2.SkinTier.SYSTEM);
            }

            if (this.name != null && !this.name.isEmpty()) {
            }
        }
    }

    private void checkIcon() {
        if (skinRegion != null) {

            boolean isHidden = SkinConfig.hiddenNames.contains(skinRegion.name);

        }
    }

    /**
     * The argument is ignored. FOOD gets a random foodColors entry; Math.random() is below 1, so
     * the index stays within 0 to 7. Every other kind gets WHITE.
     */
    private Color pickColor(Color color) {
        Color foodColor = Color.WHITE;

        switch (this.cellKind) {
            case FOOD -> foodColor = foodColors[(int) (Math.random() * (double) foodColors.length)];
        }

        return foodColor;
    }

    /**
     * Food, virus, mother and eject cells first get a fixed palette color. colorSet then becomes
     * true, so setColor later rejects server colors unless the cell is the own player. If no
     * palette color was applied, colorSet goes back to false and the given color is used.
     */
    private void applyColor(Color color, int type) {
        switch (CellType.fromId(type)) {
            case FOOD -> setColor(ColorPalette.getColor(3));
            case VIRUS, MOTHER_CELL -> {
                if (isSmall) {
                    setColor(ColorPalette.getColor(5));
                } else {
                    setColor(ColorPalette.getColor(4));
                }
            }
            case EJECT -> setColor(ColorPalette.getColor(6));
        }

        this.colorSet = true;
        if (this.color == null || this.color.equals(ColorPalette.NO_COLOR)) {
            this.colorSet = false;
            setColor(color);
        }
    }

    /**
     * isOwnPlayer is true only for PLAYER_CELL. An own cell of another type is isMine but still
     * has its color locked by setColor.
     */
    public void setMine(boolean isMine) {
        this.isMine = isMine;
        this.isOwnPlayer = isMine && this.type == CellType.PLAYER_CELL.id;
    }

    /**
     * elapsed is scene.lastUpdateTime minus this cell's lastUpdateTime. Position uses a 250 ms
     * duration for eject and food and 100 ms for others. Size uses interpolationMs for player
     * cells and twice that for the rest.
     */
    public void interpolate() {
        int elapsed = (int) (scene.lastUpdateTime - this.lastUpdateTime);
        // The blend fraction is clamped to 1. With interpolationMs 70, 35 ms after the last update
        // the angle is halfway between prevAngle and targetAngle.
        this.angle = com.badlogic.gdx.math.MathUtils.lerp(this.prevAngle, this.targetAngle, Math.min((float) elapsed / interpolationMs, 1.0F));

        float moveDuration = (this.type == CellType.EJECT.id || this.type == CellType.FOOD.id) ? 250.0F : 100.0F;

        this.renderX = (int) Analytics.interpolate(this.startX, this.targetX, moveDuration, elapsed);
        this.renderY = (int) Analytics.interpolate(this.startY, this.targetY, moveDuration, elapsed);
        if (this.type == CellType.PLAYER_CELL.id) {
            this.size = (int) Analytics.interpolate(this.startSize, this.targetSizeBase, interpolationMs, elapsed);
        } else {
            this.size = (int) Analytics.interpolate(this.startSize, this.targetSizeBase, interpolationMs * 2.0F, elapsed);
        }
        this.drawSize = size * 2;
    }

    public void updateSkin() {
        if (scene.seenIds.contains(this.skinId)) {

            if (Settings.Toggles.hideNames) {
            }

        }
    }

    public void updateVisibility() {
        isFollowed = scene.cellIds.contains(id);
    }

    /**
     * Orders cells by ascending targetSizeBase, and ties by descending id. For example, with two
     * cells of size 50 and ids 3 and 7, the cell with id 7 sorts first.
     */
    @Override
    public int compareTo(Cell other) {
        int result = Float.compare(this.targetSizeBase, other.targetSizeBase);

        if (result == 0) {
            return Integer.compare(other.id, this.id);
        }

        return result;
    }

    /**
     * While eaten, each call retargets the cell at the eater's current render position until more
     * than 140 ms have passed since eatTime. isEaten is cleared before removeFromWorld because
     * that method returns early while it is set.
     */
    public void updateEaten() {
        if (isEaten) {
            if ((int) (scene.lastUpdateTime - eatTime) > 140) {
                isEaten = false;
                removeFromWorld();
            } else {
                eatenBy(eater);
            }
        }
    }

    /**
     * lastUpdateTime is compared with System.currentTimeMillis() here. Only PLAYER_CELL is
     * checked; other kinds never decay in this method.
     */
    public void updateDecay() {
        long now = System.currentTimeMillis();

        switch (cellKind) {
            case PLAYER_CELL:
                // Remove old player cells if not updated for 2 seconds
                if (now - lastUpdateTime > 2000) {
                    removeFromWorld();
                }
                break;
        }
    }

    /**
     * Does nothing while isEaten is set. Otherwise it removes the cell from scene.players,
     * scene.pool, scene.ownCells and scene.cellIds.
     */
    public void removeFromWorld() {
        if (isEaten) {
            return;
        }


        // The object removed from players is whatever pool holds under this id, which is not
        // necessarily this instance.
        Cell get = scene.pool.get(id);

        scene.players.remove(get);

        scene.pool.remove(id);

        int indexOf = scene.ownCells.indexOf(this);

        // Removing an own cell also sets scene.paused.
        if (indexOf != -1) {
            scene.paused = true;
            scene.ownCells.remove(indexOf);
        }

        scene.cellIds.remove(id);
    }

    /**
     * Start values become the currently shown values, so the shrink continues from where the cell
     * is drawn; the target is the eater's render position at size 0. cell must not be null, since
     * its fields are read.
     */
    public void eatenBy(Cell cell) {
        this.isEaten = true;
        this.eater = cell;
        this.lastUpdateTime = scene.lastUpdateTime;
        this.startSize = size;
        this.startX = renderX;
        this.startY = renderY;
        this.targetX = cell.renderX;
        this.targetY = cell.renderY;
        this.targetSizeBase = 0;
    }

    /**
     * Only the red channel is tested.
     */
    public boolean isWhite() {
        return color.r > 0.97F;
    }

    public void startInterpolation(float targetAngle) {
        // Starts from the currently shown angle, so a new target does not make the angle jump.
        this.prevAngle = this.angle;
        this.targetAngle = targetAngle;
    }

    /**
     * Sets the color. Once a color is set, only the own player cell may change it.
     */
    public void setColor(Color newColor) {
        // null and NO_COLOR never replace the current color.
        if (newColor == null || newColor.equals(ColorPalette.NO_COLOR)) {
            return;
        }


        // A cell that is not the own player accepts a color only if the color differs and colorSet
        // is false; the own player cell accepts every color.
        if ((Analytics.colorsEqual(this.color, newColor) || this.colorSet) && !isOwnPlayer) {
            return;
        }

        this.color = newColor;

        // foodTint copies the first color set on a food cell; later color changes leave it as it
        // was.
        if (this.type == CellType.FOOD.id && this.foodTint == null) {
            this.foodTint = new Color(this.color);
        }

        checkIcon();
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setHatRegion(com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region) {
        this.hatRegion = region;
    }

    /**
     * Sets Skin Icon; ignored if either argument is null.
     */
    public void setIcon(com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region, String path) {
        if (region == null || path == null) {
            return;
        }
        this.skinRegion = region;
        checkIcon();
    }

}
