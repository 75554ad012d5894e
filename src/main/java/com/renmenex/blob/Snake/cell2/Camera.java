/*
 * Holds camera state for a shader: each setter stores a world point and derives a copy divided by
 * scale and shifted by 0.5, so with scale 1000 a target x of 500 becomes 1.0. scale starts at 0
 * and must be set first, or the derived values become infinite or NaN.
 */
package com.renmenex.blob.Snake.cell2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

public class Camera {
    public float scale = 0.0f;
    public float radius;
    public boolean changed = false;
    public final Vector2 viewTarget = new Vector2();
    public final Vector2 cameraTarget = new Vector2();
    public final Vector2 viewMatrix = new Vector2();
    public final Vector2 cameraMatrix = new Vector2();
    public final com.badlogic.gdx.graphics.Color fadeColor = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.WHITE);

    static {
        new Camera();
    }

    public Camera() {
        fadeColor.a = 0.95f;
    }

    public void setViewTarget(float x, float y) {
        viewTarget.set(x, y);
        viewMatrix.set(viewTarget);
        viewMatrix.scl(1f / scale);
        viewMatrix.add(0.5f, 0.5f);
    }

    /**
     * The radius is divided by scale in the same way, but without the 0.5 shift.
     */
    public void setRadius(float f) {
        radius = f / scale;
    }

    public void setCameraTarget(float x, float y) {
        cameraTarget.set(x, y);
        cameraMatrix.set(cameraTarget);
        cameraMatrix.scl(1f/scale);
        cameraMatrix.add(0.5f, 0.5f);
    }

    public void applyShader(ShaderProgram shader, float scale, boolean isMainWorld) {
        shader.setUniformf("u_curRadius", radius);
    }

    public void reset(short bias) {
    }
}
