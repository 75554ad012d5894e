/*
 * Owns a rows by columns array of BoardTile objects forming the hex background and draws only a
 * window of them around the level's smoothed center. recenter turns smoothCenter into a cell and
 * sets that window, so it must run before draw; until then the bounds are all zero and nothing is
 * drawn. applyColor forwards color changes to tiles, turning animation off in a band along the
 * window edges. One texture loaded from tile.png serves both plain and scaled draws and is freed
 * by dispose.
 */
package com.renmenex.blob.lobby.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.game.WorldClient;

import com.badlogic.gdx.graphics.Texture;

public class TileGrid implements Disposable {

    /**
     * Rows and columns from min up to but not including max are drawn.
     */
    private class Bounds {
        int minRow;
        int maxRow;
        int minCol;
        int maxCol;
    }

    /**
     * Holds the center cell from recenter, x as column and y as row.
     */
    private Vector2 tmpPoint = new Vector2();

    /**
     * Negated half of the viewport width, added to both x and y of every tile; e.g. left -1000 and
     * right 1001 give -(2001)/2 = -1000 by integer division.
     */
    private final int halfExtent;

    private final BoardTile[][] tiles;

    private final WorldClient level;
    public int rows;
    public int columns;


    private final Texture tileTexture;
    private final Texture highlightTexture;

    private Bounds visibleBounds = new Bounds();

    public TileGrid(WorldClient level, int tilesX, int tilesY) {
        this.level = level;
        this.columns = tilesX;
        this.rows = tilesY;


        this.halfExtent = -(int) (Math.abs(level.viewport.left) + Math.abs(level.viewport.right)) / 2;


        this.tileTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("tile.png"));
        this.tileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The same Texture object as tileTexture, so the second setFilter repeats the first and
        // dispose frees both at once.
        this.highlightTexture = this.tileTexture;
        this.highlightTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        // The shared empty color must be set before createTiles so new tiles start with it.
        BoardTile.emptyColor = GameSettings.darkMode ? BoardTile.GRAY : BoardTile.WHITE;
        // Each row array is then replaced by a fresh one of the same length, giving rows by
        // tilesX.
        this.tiles = new BoardTile[this.rows][tilesX];
        for (int i = 0; i < tiles.length; ++i) {
            this.tiles[i] = new BoardTile[tilesX];
        }

        createTiles();
    }


    /**
     * True when the row is within two of minRow or maxRow, or the column within two of minCol or
     * maxCol; e.g. with rows 10 to 38, row 12 is true, while row 20 with column 30 in columns 2 to
     * 58 is false.
     */
    private boolean isNearPlayer(int col, int row) {
        if (
                visibleBounds.minRow != row
                        && visibleBounds.maxRow != row
                        && visibleBounds.minCol != col
                        && visibleBounds.maxCol != col
                        && (visibleBounds.minRow + 1) != row
                        && (visibleBounds.maxRow - 1) != row
                        && (visibleBounds.minCol + 1) != col
                        && (visibleBounds.maxCol - 1) != col
                        && (visibleBounds.minRow + 2) != row
                        && (visibleBounds.maxRow - 2) != row
                        && (visibleBounds.minCol + 2) != col
                        && (visibleBounds.maxCol - 2) != col

        ) {
            return false;
        }

        return true;
    }


    private void updateVisibleBounds() {
        // The window reaches 14 rows and 28 columns on each side of tmpPoint, clamped to the grid;
        // e.g. center row 5 gives rows 0 to 19.
        int halfRows = 14;
        int halfCols = 28;

        this.visibleBounds.minRow = (int) Math.max(tmpPoint.y - halfRows, 0);
        this.visibleBounds.maxRow = (int) Math.min(tmpPoint.y + halfRows, this.rows);
        this.visibleBounds.minCol = (int) Math.max(tmpPoint.x - halfCols, 0);
        this.visibleBounds.maxCol = (int) Math.min(tmpPoint.x + halfCols, this.columns);
    }

    @Override
    public void dispose() {
        if (this.tileTexture != null) {
            this.tileTexture.dispose();
        }
    }

    /**
     * Tiles at rest draw the empty color at full cell size and any other color scaled to 0.9 about
     * the cell center; animating tiles draw fromValue under the same rule and then toValue scaled
     * by getScale on top.
     */
    public void draw(SpriteBatch spriteBatch) {
        long newTime = System.currentTimeMillis();

        for (int row = visibleBounds.minRow; row < visibleBounds.maxRow; ++row) {
            for (int col = visibleBounds.minCol; col < visibleBounds.maxCol; ++col) {
                BoardTile tile = tiles[row][col];

                if (!tile.isAnimating(newTime)) {
                    spriteBatch.setPackedColor(tile.currentColor);
                    if (tile.currentColor == BoardTile.emptyColor) {
                        spriteBatch.draw(tileTexture, tile.position.x, tile.position.y, BoardTile.hexColumnWidth, BoardTile.hexCellHeight);
                    } else {
                        // Draw under part for animated texture + current color texture
                        spriteBatch.draw(highlightTexture,
                                tile.position.x,
                                tile.position.y,
                                BoardTile.hexColumnWidth / 2,
                                BoardTile.hexCellHeight / 2,
                                BoardTile.hexColumnWidth,
                                BoardTile.hexCellHeight,
                                0.9f,
                                0.9f, 0.0f, 0, 0, tileTexture.getWidth(), tileTexture.getHeight(), false, false);

                    }
                } else {
                    // Scaling up and down
                    float scale = tile.getScale(newTime);

                    // Bottom rendering - use color
                    spriteBatch.setPackedColor(tile.fromValue);

                    if (tile.fromValue == BoardTile.emptyColor) {
                        spriteBatch.draw(tileTexture, tile.position.x, tile.position.y, BoardTile.hexColumnWidth, BoardTile.hexCellHeight);
                    } else {
                        // Draw under part for animated texture + current color texture
                        spriteBatch.draw(highlightTexture,
                                tile.position.x,
                                tile.position.y,
                                BoardTile.hexColumnWidth / 2,
                                BoardTile.hexCellHeight / 2,
                                BoardTile.hexColumnWidth,
                                BoardTile.hexCellHeight,
                                0.9f,
                                0.9f, 0.0f, 0, 0, tileTexture.getWidth(), tileTexture.getHeight(), false, false);
                    }
                    // Top rendering - use texture
                    spriteBatch.setPackedColor(tile.toValue);

                    spriteBatch.draw(highlightTexture,
                            tile.position.x,
                            tile.position.y,
                            BoardTile.hexColumnWidth / 2,
                            BoardTile.hexCellHeight / 2,
                            BoardTile.hexColumnWidth,
                            BoardTile.hexCellHeight,
                            scale,
                            scale,
                            0.0f, 0, 0, tileTexture.getWidth(), tileTexture.getHeight(), false, false);

                }
            }
        }
    }

    public void createTiles() {
        // Replaces every tile, so all colors return to emptyColor and every tile's animation timer
        // restarts.
        for (int row = 0; row < tiles.length; ++row) {
            for (int col = 0; col < tiles[row].length; ++col) {
                tiles[row][col] = new BoardTile(col, row, this.halfExtent);
            }
        }
    }

    public BoardTile getTile(int col, int row) {
        // Arguments are (column, row) but the array is indexed [row][column].
        return this.tiles[row][col];
    }

    public void recenter() {
        // smoothCenter is in world units; screenToCell turns it into a clamped cell before the
        // window is rebuilt.
        BoardTile.screenToCell(this.level.smoothCenter.x, this.level.smoothCenter.y, this.columns, this.rows, tmpPoint);
        updateVisibleBounds();
    }

    public void applyColor(int column, int row, int colorIndex, int reserved) {
        BoardTile tile = this.tiles[row][column];

        // Tiles in the edge band change color at once; all others may animate according to
        // setColorIndex.
        if (isNearPlayer(column, row)) {
            tile.setColorIndex(colorIndex, false);
        } else {
            tile.setColorIndex(colorIndex, true);
        }
    }
}
