/*
 * Holds one font and a SpriteBatch whose projection covers the screen in pixels. begin() must run
 * again after the screen size changes. draw() then places each qualifying name above its cell,
 * working from the view centre and the scale.
 */
package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Snake.render.GameScreen;
import com.renmenex.blob.Snake.render.Settings;

/**
 * Screen-space labels over the world: each snake head that has no name texture gets its name
 * above it, the player's own head in green. begin() rebuilds the batch for the current screen size.
 */
public class Hud implements Disposable {
    private final GameScreen screen;
    private final BitmapFont font = new BitmapFont();
    private SpriteBatch batch;

    public Hud(GameScreen screen) {
        this.screen = screen;
        begin();
    }

    public void begin() {
        // The previous batch is disposed before it is replaced, so repeated calls do not leak it.
        if (batch != null) {
            batch.dispose();
        }
        batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, screen.screenWidth, screen.screenHeight);
    }

    /**
     * x and y are the view centre in world units and scale the world-to-screen factor; the world's
     * y axis points down, the batch's up. Runs under the world's players lock.
     */
    public void draw(float x, float y, float scale, Cell own) {
        if (Settings.Toggles.hideNames) {
            return;
        }
        batch.begin();
        for (Cell cell : screen.world.players) {
            // Only spinning player cells that have a name and no hatRegion get a label.
            if (cell.type != CellType.PLAYER_CELL.id || !cell.isSpinning || cell.name == null || cell.hatRegion != null) {
                continue;
            }
            font.setColor(cell == own ? Color.GREEN : Color.WHITE);
            // Screen y flips the world's y and uses the cell's top edge plus 10 px. A cell at the
            // view centre with size 20 and scale 1 is drawn at screenHeight / 2 + 30.
            font.draw(batch, cell.name, screen.screenWidth / 2f + (cell.renderX - x) * scale,
                    screen.screenHeight / 2f - (cell.renderY - cell.size - y) * scale + 10);
        }
        batch.end();
    }

    @Override
    public void dispose() {
        batch.dispose();
        font.dispose();
    }
}
