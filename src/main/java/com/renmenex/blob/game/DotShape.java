/*
 * Mutable static size, 16 by 16 until reassigned.
 */
package com.renmenex.blob.game;

/**
 * Size of the marker drawn over each own cell (GameContext.drawDots).
 */
public class DotShape {
    public static float width = 16f;
    public static float height = 16f;
}
