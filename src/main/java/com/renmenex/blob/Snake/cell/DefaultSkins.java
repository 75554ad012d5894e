/*
 * Builds a tiny fallback skin region in code: a 2x2 pixmap gets a grey filled circle, then a white
 * one, and is uploaded as a mipmapped texture that the returned region covers entirely.
 */
package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renmenex.blob.Snake.render.Settings;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class DefaultSkins {
    public static TextureAtlas.AtlasRegion createPlaceholderRegion() {
        Pixmap pixmap = new Pixmap(2, 2, Settings.textureFormat);
        pixmap.setColor(0.84f, 0.84f, 0.84f, 1.0f);
        pixmap.fillCircle(1, 1, 1);

        pixmap.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // (int) (1 * 0.945) truncates to 0, so this second fill uses radius 0.
        pixmap.fillCircle(1, 1, (int) (1 * 0.945));

        Texture tex = new Texture(pixmap, Settings.textureFormat, true);
        pixmap.dispose();
        return new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());
    }

}
