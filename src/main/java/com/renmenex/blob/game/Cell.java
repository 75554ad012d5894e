/*
 * Represents one blob on the client. On construction it registers itself in the shared world,
 * stores a start and a target position and size for per-frame interpolation, and picks a color and
 * atlas skin from its type, name and skin name. The static world reference must be set before any
 * Cell is built, because the constructor writes into its maps at once. destroy removes the cell
 * from the same collections. Cells sort by current size.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.SeasonalEvent;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.HalloweenHelper;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.lobby.board.BoardTile;
import com.renmenex.blob.utils.Analytics;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

public class Cell implements Comparable<Cell> {
    public int hatType = HatType.NO_HAT.id;
    public String name;

    public int id;

    public int ownerId;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;

    public int drawX;

    public int drawY;

    public Color color;
    public Color glowTint;
    public TextureAtlas.AtlasRegion skin;
    public TextureAtlas.AtlasRegion clanTexture;
    public Color coinTint;
    public String label;
    public Color clanColor;
    public float radius;
    public boolean isPremium;
    public boolean isStaff;
    public int size;
    public int fromSize;
    public int toSize;
    public final int typeId;
    public final CellType type;
    public boolean isTinted;
    public boolean isVisible = false;
    public boolean isSpecial;
    public boolean isLocalPlayer = false;
    public long spawnTime;
    public boolean isRecent = false;
    public boolean hasSkin = false;
    public boolean textured = false;
    public boolean showInList = true;
    public ArrayList<com.badlogic.gdx.math.Vector2> trailPoints;
    public byte flags;
    public boolean isHighlighted = false;

    public int renderSize;
    public boolean isPinned = false;
    /**
     * Shared factor for how long size changes take to animate. The first cell built after a reset
     * computes it lazily, and 0 means it has not been computed yet.
     */
    private static float baseScale = 0f;
    private com.badlogic.gdx.math.Vector2 screenPos = null;
    public static TextureAtlas.AtlasRegion defaultTexture;
    /**
     * Set by the WorldClient constructor. Every constructor and most methods dereference it.
     */
    static WorldClient world;

    public Cell(int id, int ownerId, int x, int y, int size, Color tint, boolean special, String name, String skinName, int typeId) {
        if (baseScale == 0f) {
            // Example: with sizeAnimSpeed 0.1 this gives 100 - 60 = 40, which is raised to the
            // floor of 50.
            baseScale = Math.max(50f, 100f - GameSettings.ExtraSettings.sizeAnimSpeed * 3f * 200f);
        }
        world.cellsById.put(id, this);
        world.cellList.add(this);
        this.id = id;
        this.typeId = typeId;
        this.type = CellType.fromId(typeId);
        this.ownerId = ownerId;
        updateVisibility();
        this.fromX = x;
        this.toX = x;
        this.drawX = x;
        this.fromY = y;
        this.toY = y;
        this.drawY = y;

        // Cells larger than 38 appear at full size, and so does every cell unless the camera zoom
        // factor exceeds 0.13. Otherwise the cell grows from 1 toward its given size.
        if (size > 38 || !(world.smoothCenter.z > 0.13)) {
            this.toSize = size;
            this.size = size;
            this.fromSize = size;
        } else {
            this.size = 1;
            this.fromSize = 1;
            this.toSize = size;
        }

        if (tint != null) {
            // Compares the packed color bits against a different fixed value for each palette
            // setting.
            isTinted = GameSettings.altColors ? (tint.toIntBits() == -10264114) : (tint.toIntBits() == -10263602);
        }
        // Must run before the skin steps, because isLocalPlayer decides whether setSkin overwrites
        // the color and whether the special branch below applies.
        setSpecial(special);
        setInitialSkin(tint, typeId);
        if (name != null) {
            setName(name);
        }
        label = skinName;
        isPremium = skinName != null;
        SkinManager sm = SkinManager.getInstance();

        // Special cells of other players get the seasonal skin or the "_virus" system atlas, plus
        // a texture looked up by name.
        if (isSpecial && !isLocalPlayer) {
            if (GameSettings.skinsEnabled && GameSettings.seasonalEvent == SeasonalEvent.HALLOWEEN) {
                HalloweenHelper.applyHalloweenSkin(this);
            } else {
                sm.requestAtlas(this, "_virus", SkinCategory.SYSTEM);
            }
            SkinManager.getInstance().requestTexture(this, this.name);
        } else if (typeId != CellType.UNKNOWN.id && typeId != CellType.PLAYER_CELL.id) {
            textured = true;
            String suffix = CellType.fromId(typeId).suffix;
            if (!suffix.isEmpty()) {
                sm.requestAtlas(this, suffix, SkinCategory.SYSTEM);
            }
            if (this.name != null && !this.name.isEmpty()) {
                SkinManager.getInstance().requestTexture(this, this.name);
            }
        } else if (this.name != null || skinName != null) {
            SkinManager.getInstance().requestTexture(this, this.name);
            if (GameSettings.skinsEnabled) {
                String lowerName = this.name != null ? this.name.toLowerCase() : null;
                // A premium skin atlas takes precedence over a name-based one.
                if (skinName != null) {
                    sm.requestAtlas(this, skinName, SkinCategory.PREMIUM);
                } else if (this.name != null && this.name.length() > 0) {
                    sm.requestAtlas(this, lowerName, SkinCategory.FREE);
                }
            }
        }
    }

    /**
     * Sets the color alpha to 0.95 only when a skin region is present and its name is not in
     * hiddenNames.
     */
    private void updateTextureTint() {
        if (skin != null && !SkinConfig.hiddenNames.contains(skin.name)) {
            if (color != null) {
                color.a = 0.95f;
            }
        }
    }

    public static void resetBaseScale() {
        baseScale = 0f;
    }

    /**
     * The type selects a palette color while hasSkin is still false, so setSkin accepts it.
     * hasSkin then stays true, which blocks later color changes for any cell that is not the local
     * player. When no case set a color, hasSkin is cleared and the server tint is used instead.
     */
    private void setInitialSkin(Color skin, int typeId) {
        switch (CellType.fromId(typeId)) {
            case FOOD:
                setSkin(ColorPalette.getColor(3));
                break;
            case SPEED_BOOSTER:
            case MERGE_BOOSTER:
            case VIRUS_BOOSTER:
            case SIZE_BOOSTER:
                // A fresh copy, because updateTextureTint later changes the alpha of whatever
                // color is stored.
                Color c = new Color(Color.WHITE);
                c.a = 1f;
                setSkin(c);
                break;
            case VIRUS:
            case MOTHER_CELL:
                if (isTinted) {
                    setSkin(ColorPalette.getColor(5));
                } else {
                    setSkin(ColorPalette.getColor(4));
                }
                break;
            case EJECT:
                setSkin(ColorPalette.getColor(6));
                break;
        }
        hasSkin = true;
        if (color == null) {
            hasSkin = false;
            setSkin(skin);
        }
    }

    public void updateVisibility() {
        // True only when the owner is in hiddenIds, the mode is not TS2v2 and hideOthers is off.
        isVisible = world.hiddenIds.contains(ownerId) && AppController.gameMode != GameMode.TS2v2 && !GameSettings.ThemeOptions.hideOthers;
    }

    @Override
    public int compareTo(Cell o) {
        // Ascending by current size, so the largest cells end up last in a sorted list.
        return Float.compare(size, o.size);
    }

    /**
     * Removes the cell registered under this id from the list, then drops the id from the maps.
     * Leaving the own-cell set marks the world dirty.
     */
    public void destroy() {
        Cell old = world.cellsById.get(id);
        world.cellList.remove(old);
        world.cellsById.remove(id);
        if (world.ownCells.remove(this)) {
            world.dirty = true;
        }
        world.cellIdSet.remove(id);
        if (trailPoints != null) {
            trailPoints.clear();
        }
    }

    public int getScore() {
        // Integer mass from size squared. Example: size 50 gives 2500 / 100 = 25.
        return size * size / 100;
    }

    public boolean isOpaque() {
        return (color != null) && (color.r > 0.97f);
    }

    /**
     * Runs only while a map exists and zoom is fixed. It lazily allocates the buffers and converts
     * the camera center to tile coordinates. show appends the current draw position only when that
     * tile exists, and hiding clears the trail.
     */
    public void updateTrail(boolean show) {
        if (world.map != null && world.zoomFixed) {
            if (screenPos == null) {
                screenPos = new com.badlogic.gdx.math.Vector2();
                trailPoints = new ArrayList<com.badlogic.gdx.math.Vector2>();
            }
            BoardTile.screenToCell(world.smoothCenter.x, world.smoothCenter.y, world.map.columns, world.map.rows, screenPos);
            BoardTile tile = world.map.getTile((int) screenPos.x, (int) screenPos.y);
            if (show) {
                if (tile != null) {
                    trailPoints.add(new com.badlogic.gdx.math.Vector2(drawX, drawY));
                }
            } else {
                trailPoints.clear();
            }
        }
    }

    public void setSkin(Color skin) {
        // Null and the palette's NO_COLOR sentinel are ignored.
        if (skin == null || skin.equals(ColorPalette.NO_COLOR)) {
            return;
        }
        // Takes a different color only while no skin color is locked in, and always for the local
        // player. A coin cell keeps a copy of its first accepted color in coinTint.
        if ((!Analytics.isSameColor(color, skin) && !hasSkin) || isLocalPlayer) {
            color = skin;
            if (typeId == CellType.COIN_CELL.id) {
                if (coinTint == null) {
                    coinTint = new Color(color);
                }
            }
            updateTextureTint();
        }
    }

    @Override
    public String toString() {
        return "Cell{" +
                "type=" + type +
                ", pID=" + ownerId +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", texture=" + skin +
                ", size=" + size +
                '}';
    }

    public void setName(String value) {
        name = value;
    }

    public void setOverlayTexture(TextureAtlas.AtlasRegion texture) {
        clanTexture = texture;
    }

    public void setTexture(TextureAtlas.AtlasRegion value, String name) {
        if (value != null && name != null) {
            skin = value;
            // Both a region and a name are required. Reserved names mark the cell as textured.
            textured = NameRenderer.isReserved(name);
            updateTextureTint();
        }
    }

    public void setFlagged(boolean value) {
        // Sets or clears bit value 64, which addOwnCell reads in older modes. Example: flags 0
        // with true becomes 64.
        flags = (byte) (value ? flags | 64 : flags & ~64);
    }

    public void setSpecial(boolean value) {
        isSpecial = value;
        // Only a special cell of player type counts as the local player.
        isLocalPlayer = value && (typeId == CellType.PLAYER_CELL.id);
    }

    /**
     * Elapsed time is measured from spawnTime on the world clock. Positions use a timing argument
     * of 100, and size uses twice baseScale. renderSize is double the size and radius is half of
     * it.
     */
    public void updateSize() {
        int elapsed = (int) (world.lastUpdateTime - spawnTime);
        drawX = (int) Analytics.interpolate(fromX, toX, 100.0f, elapsed);
        drawY = (int) Analytics.interpolate(fromY, toY, 100.0f, elapsed);
        size = (int) Analytics.interpolate(fromSize, toSize, baseScale * 2f, elapsed);
        renderSize = size * 2;
        radius = size / 2f;
    }
}
