/*
 * Three public floats, all 0 until set.
 */
package com.renmenex.blob.Models;

/**
 * A camera point: x and y in the world, z the zoom.
 */
public class Vector3F {
    public float x;
    public float y;
    public float z;
}
