/*
 * Turns pixel data into libGDX textures: a small generated placeholder region, and Android bitmaps
 * uploaded on the render thread and handed to a SkinManager.TextureListener. uploadBitmapAuto only
 * supplies the bitmap's own size and passes the work to uploadBitmapSized.
 */
package com.renmenex.blob.game;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renmenex.blob.Other.GameSettings;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class TextureUtils {
    public static TextureAtlas.AtlasRegion createPlaceholderRegion() {
        Pixmap.Format format = GameSettings.CellTextArbitraryFormat;
        Pixmap map = new Pixmap(2, 2, format);
        map.setColor(0.84f, 0.84f, 0.84f, 1f);
        map.fillCircle(1, 1, 1);
        map.setColor(1f, 1f, 1f, 1f);
        // The inner radius is (int)(1 * 0.945), which truncates to 0.
        map.fillCircle(1, 1, (int) (1 * 0.945));

        // Mipmaps are requested here, unlike the skin textures. The pixmap can be disposed right
        // after, because the constructor has already uploaded its pixels.
        Texture texture = new Texture(map, format, true);
        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
        texture.setFilter(filter, filter);
        map.dispose();
        TextureAtlas.AtlasRegion cachedRegion = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
        return cachedRegion;
    }

    /**
     * Runs the upload through Gdx.app.postRunnable. The bitmap is recycled afterwards, so callers
     * must not use it again. The listener may be null.
     */
    public static void uploadBitmapSized(final Bitmap bitmap, final int width, final int height, final Pixmap.Format format, final SkinManager.TextureListener listener) {
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The texture is created at the given size, then GLUtils.texImage2D replaces level
                // 0 with the bitmap's own pixels and dimensions.
                Texture texture = new Texture(width, height, format);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // Unbinding leaves no texture bound once libGDX resumes drawing.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                bitmap.recycle();
                if (listener != null) {
                    listener.onReady(texture);
                }
            }
        });
    }

    public static void uploadBitmapAuto(Bitmap bitmap, Pixmap.Format format, SkinManager.TextureListener listener) {
        // A null bitmap is ignored, so the listener is never called.
        if (bitmap != null) {
            uploadBitmapSized(bitmap, bitmap.getWidth(), bitmap.getHeight(), format, listener);
        }
    }
}
