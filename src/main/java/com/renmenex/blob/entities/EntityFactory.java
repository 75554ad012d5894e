/*
 * Splits the value into 5-bit red, 6-bit green and 5-bit blue, scales each to 0..1, and sets alpha
 * to 1.
 */
package com.renmenex.blob.entities;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours of the short cell packets: the 16-bit asset id is an RGB565 colour.
 */
public class EntityFactory {
    public static Color create(int assetId) {
        return new Color(((assetId >> 11) & 31) / 31f, ((assetId >> 5) & 63) / 63f, (assetId & 31) / 31f, 1f);
    }
}
