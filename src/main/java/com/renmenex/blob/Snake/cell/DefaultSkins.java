package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.graphics.g2d.f;
import com.renmenex.blob.Snake.render.Settings;

import j.b.a.q.k_2;
import j.b.a.q.m_2;

public class DefaultSkins {
    public static f.b createPlaceholderRegion() {
        // A 2x2 pixmap in the configured texture format. The region spans the whole texture.
        k_2 pixmap = new k_2(2, 2, Settings.textureFormat);
        pixmap.E(0.84f, 0.84f, 0.84f, 1.0f);
        pixmap.v(1, 1, 1);

        pixmap.E(1.0f, 1.0f, 1.0f, 1.0f);
        // (int) (1 * 0.945) truncates to 0.
        pixmap.v(1, 1, (int) (1 * 0.945));

        m_2 tex = new m_2(pixmap, Settings.textureFormat, true);
        pixmap.g();
        return new f.b(tex, 0, 0, tex.G(), tex.E());
    }

}
