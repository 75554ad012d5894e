/*
 * Stores the current and next zone centres and radii through its setters. apply uploads them as
 * shader uniforms scaled into drawing units, skipping any uniform the shader lacks. draw does the
 * same for another shader. active, color and size are plain public fields this class never reads.
 */
package com.renmenex.blob.Models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The safe zone the server shrinks: where it is now and where it goes next, each with a radius.
 * active turns on once the server sends a zone that changes; size is the map's width.
 */
public class ViewCamera {
    public boolean active = false;
    /**
     * A translucent red; apply does not pass it to the shader.
     */
    public final Color color = new Color(1f, 0f, 0f, 0.25f);
    public float size;
    private float x, y, radius;
    private float nextX, nextY, nextRadius;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setNextPosition(float x, float y) {
        this.nextX = x;
        this.nextY = y;
    }

    public void setRadius(float r) {
        this.radius = r;
    }

    public void setNextRadius(float r) {
        this.nextRadius = r;
    }

    /**
     * Hands the zone to the shader (uniforms u_curPos, u_curRadius, u_nextPos, u_nextRadius it has),
     * in world units times scale; low detail leaves out the next zone.
     */
    public void apply(ShaderProgram shader, float scale, boolean lowDetail) {
        // Each uniform is set only if the shader declares it, because libGDX's pedantic mode
        // throws on a missing uniform.
        if (shader.hasUniform("u_curPos")) shader.setUniformf("u_curPos", x * scale, y * scale);
        if (shader.hasUniform("u_curRadius")) shader.setUniformf("u_curRadius", radius * scale);
        if (shader.hasUniform("u_nextPos")) shader.setUniformf("u_nextPos", nextX * scale, nextY * scale);
        // Low detail sends a next radius of 0 in place of the real one; radius 100 at scale 0.5
        // otherwise sends 50.
        if (shader.hasUniform("u_nextRadius")) shader.setUniformf("u_nextRadius", lowDetail ? 0f : nextRadius * scale);
    }

    /**
     * The same for the minimap's shader.
     */
    public void draw(ShaderProgram shader, float scale, boolean lowDetail) {
        apply(shader, scale, lowDetail);
    }
}
