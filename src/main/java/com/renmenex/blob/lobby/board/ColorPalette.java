package com.renmenex.blob.lobby.board;

import com.badlogic.gdx.math.MathUtils;

import j.b.a.q.b;

/**
 * Index 0 is the reset entry. The rest come in pairs of a strong colour followed by a lighter one.
 * Tiles compare these floats with ==, so the values adjusted at load are the ones that match.
 */
public class ColorPalette {

    public static final float palette[] =
            {
                    b.n(255, 255, 255, 255),

                    b.n(47, 44, 255, 255),
                    b.n(182, 181, 255, 255),

                    b.n(242, 49, 44, 255),
                    b.n(242, 174, 172, 255),

                    b.n(35, 108, 255, 255),
                    b.n(178, 203, 255, 255),

                    b.n(184, 13, 255, 255),
                    b.n(230, 170, 255, 255),

                    b.n(242, 199, 44, 255),
                    b.n(242, 226, 172, 255),

                    b.n(53, 255, 44, 255),
                    b.n(184, 255, 181, 255),

                    b.n(44, 255, 188, 255),
                    b.n(181, 255, 231, 255),

                    b.n(44, 255, 248, 255),
                    b.n(181, 255, 252, 255),

                    b.n(242, 44, 137, 255),
                    b.n(242, 172, 205, 255),

                    b.n(206, 255, 44, 255),
                    b.n(237, 255, 181, 255),

                    b.n(242, 104, 40, 255),
                    b.n(242, 193, 171, 255),

                    b.n(113, 255, 44, 255),
                    b.n(205, 255, 181, 255),

                    b.n(127, 44, 255, 255),
                    b.n(210, 181, 255, 255),

                    b.n(44, 186, 255, 255),
                    b.n(181, 230, 255, 255),

                    b.n(242, 44, 204, 255),
                    b.n(242, 172, 228, 255),

                    b.n(44, 255, 116, 255),
                    b.n(181, 255, 206, 255),

                    b.n(239, 13, 255, 255),
                    b.n(249, 170, 255, 255),

                    b.n(161, 255, 12, 255),
                    b.n(222, 255, 169, 255),

                    b.n(242, 11, 82, 255),
                    b.n(242, 161, 186, 255),

                    b.n(242, 155, 14, 255),
                    b.n(242, 211, 162, 255),

                    b.n(242, 240, 7, 255),
                    b.n(242, 241, 159, 255),

                    b.n(242, 7, 9, 255),
                    b.n(242, 159, 160, 255),

                    b.n(11, 255, 9, 255),
                    b.n(169, 255, 168, 255),

                    b.n(87, 7, 255, 255),
                    b.n(196, 168, 255, 255),

                    b.n(8, 7, 255, 255),
                    b.n(168, 168, 255, 255),
            };

    static {
        float[] hsvBuffer = new float[3];

        // Each entry's saturation is scaled by 0.75 and brightness by 0.97, clamped to [0,1]. e.g.
        // saturation 1.0 becomes 0.75 and brightness 1.0 becomes 0.97.
        for (int i = 0; i < palette.length; ++i) {
            b color = new b();
            b.a(color, palette[i]);

            float colorAttenuation = 0.75f;
            float brightnessAttenuation = 0.97f;

            color.o(hsvBuffer);
            // Saturation
            hsvBuffer[1] = MathUtils.a(hsvBuffer[1] * colorAttenuation, 0, 1);
            // Brightness
            hsvBuffer[2] = MathUtils.a(hsvBuffer[2] * brightnessAttenuation, 0, 1);
            color.f(hsvBuffer);


            palette[i] = color.l();
        }
    }
}
