/*
 * A plain holder of four edges that stay 0 until set.
 */
package com.renmenex.blob.Models;

/**
 * Edges of the game map as the server sends them.
 */
public class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
