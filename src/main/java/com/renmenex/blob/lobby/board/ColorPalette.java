/*
 * Static table of packed colors indexed by tile color index: entry 0 is the value BoardTile treats
 * as a reset, followed by 25 pairs, 51 entries in all. A static initializer rewrites every entry
 * once when the class loads, scaling HSV saturation by 0.75 and brightness by 0.97, so every
 * reader, including BoardTile.setColorIndex, only ever sees the muted values. The array reference
 * is final but its contents are changed in place by that initializer.
 */
package com.renmenex.blob.lobby.board;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.graphics.Color;

public class ColorPalette {

    public static final float palette[] =
            {
                    Color.toFloatBits(255, 255, 255, 255),

                    Color.toFloatBits(47, 44, 255, 255),
                    Color.toFloatBits(182, 181, 255, 255),

                    Color.toFloatBits(242, 49, 44, 255),
                    Color.toFloatBits(242, 174, 172, 255),

                    Color.toFloatBits(35, 108, 255, 255),
                    Color.toFloatBits(178, 203, 255, 255),

                    Color.toFloatBits(184, 13, 255, 255),
                    Color.toFloatBits(230, 170, 255, 255),

                    Color.toFloatBits(242, 199, 44, 255),
                    Color.toFloatBits(242, 226, 172, 255),

                    Color.toFloatBits(53, 255, 44, 255),
                    Color.toFloatBits(184, 255, 181, 255),

                    Color.toFloatBits(44, 255, 188, 255),
                    Color.toFloatBits(181, 255, 231, 255),

                    Color.toFloatBits(44, 255, 248, 255),
                    Color.toFloatBits(181, 255, 252, 255),

                    Color.toFloatBits(242, 44, 137, 255),
                    Color.toFloatBits(242, 172, 205, 255),

                    Color.toFloatBits(206, 255, 44, 255),
                    Color.toFloatBits(237, 255, 181, 255),

                    Color.toFloatBits(242, 104, 40, 255),
                    Color.toFloatBits(242, 193, 171, 255),

                    Color.toFloatBits(113, 255, 44, 255),
                    Color.toFloatBits(205, 255, 181, 255),

                    Color.toFloatBits(127, 44, 255, 255),
                    Color.toFloatBits(210, 181, 255, 255),

                    Color.toFloatBits(44, 186, 255, 255),
                    Color.toFloatBits(181, 230, 255, 255),

                    Color.toFloatBits(242, 44, 204, 255),
                    Color.toFloatBits(242, 172, 228, 255),

                    Color.toFloatBits(44, 255, 116, 255),
                    Color.toFloatBits(181, 255, 206, 255),

                    Color.toFloatBits(239, 13, 255, 255),
                    Color.toFloatBits(249, 170, 255, 255),

                    Color.toFloatBits(161, 255, 12, 255),
                    Color.toFloatBits(222, 255, 169, 255),

                    Color.toFloatBits(242, 11, 82, 255),
                    Color.toFloatBits(242, 161, 186, 255),

                    Color.toFloatBits(242, 155, 14, 255),
                    Color.toFloatBits(242, 211, 162, 255),

                    Color.toFloatBits(242, 240, 7, 255),
                    Color.toFloatBits(242, 241, 159, 255),

                    Color.toFloatBits(242, 7, 9, 255),
                    Color.toFloatBits(242, 159, 160, 255),

                    Color.toFloatBits(11, 255, 9, 255),
                    Color.toFloatBits(169, 255, 168, 255),

                    Color.toFloatBits(87, 7, 255, 255),
                    Color.toFloatBits(196, 168, 255, 255),

                    Color.toFloatBits(8, 7, 255, 255),
                    Color.toFloatBits(168, 168, 255, 255),
            };

    static {
        // One buffer is reused for every entry because toHsv overwrites all three slots each time.
        float[] hsvBuffer = new float[3];

        for (int i = 0; i < palette.length; ++i) {
            Color color = new Color();
            // Unpacks the ABGR float bits back into separate channels so they can be converted to
            // HSV.
            Color.abgr8888ToColor(color, palette[i]);

            // E.g. a saturation of 0.8 becomes 0.6 and a brightness of 1.0 becomes 0.97; the
            // clamps keep results within 0 to 1.
            float colorAttenuation = 0.75f;
            float brightnessAttenuation = 0.97f;

            color.toHsv(hsvBuffer);
            // Saturation
            hsvBuffer[1] = MathUtils.clamp(hsvBuffer[1] * colorAttenuation, 0, 1);
            // Brightness
            hsvBuffer[2] = MathUtils.clamp(hsvBuffer[2] * brightnessAttenuation, 0, 1);
            // Entry 0 has zero saturation, so only its brightness changes, about 255 to 247 per
            // channel.
            color.fromHsv(hsvBuffer);


            // Written back into the same slot, so the table must not be read as the literal values
            // above.
            palette[i] = color.toFloatBits();
        }
    }
}
