package com.renmenex.blob.game;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.g2d.f;
import com.renmenex.blob.Other.GameSettings;

import j.b.a.q.k_2;
import j.b.a.q.m_2;

public class TextureUtils {
    public static f.b createPlaceholderRegion() {
        k_2.c format = GameSettings.skinTextureFormat;
        k_2 map = new k_2(2, 2, format);
        map.E(0.84f, 0.84f, 0.84f, 1f);
        map.v(1, 1, 1);
        map.E(1f, 1f, 1f, 1f);
        // (int) (1 * 0.945) truncates to 0.
        map.v(1, 1, (int) (1 * 0.945));

        m_2 texture = new m_2(map, format, true);
        m_2.a filter = m_2.a.Linear;
        texture.v(filter, filter);
        map.g();
        f.b cachedRegion = new f.b(texture, 0, 0, texture.G(), texture.E());
        return cachedRegion;
    }

    /**
     * Runs the upload through j.b.a.g.a.o. The bitmap is recycled afterwards, so callers must not
     * use it again. The listener may be null.
     */
    public static void uploadBitmapSized(final Bitmap bitmap, final int width, final int height, final k_2.c format, final SkinManager.TextureListener listener) {
        j.b.a.g.a.o(new Runnable() {
            @Override
            public void run() {
                m_2 texture = new m_2(width, height, format);
                GLES20.glBindTexture(3553, texture.u());
                GLUtils.texImage2D(3553, 0, bitmap, 0);
                // Unbinds so that later GL calls do not act on this texture.
                GLES20.glBindTexture(3553, 0);
                bitmap.recycle();
                if (listener != null) {
                    listener.onReady(texture);
                }
            }
        });
    }

    /**
     * A null bitmap does nothing, and the listener is never called.
     */
    public static void uploadBitmapAuto(Bitmap bitmap, k_2.c format, SkinManager.TextureListener listener) {
        if (bitmap != null) {
            uploadBitmapSized(bitmap, bitmap.getWidth(), bitmap.getHeight(), format, listener);
        }
    }
}
