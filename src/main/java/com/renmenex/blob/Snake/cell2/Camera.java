package com.renmenex.blob.Snake.cell2;

import com.badlogic.gdx.graphics.glutils.o_2;
import com.badlogic.gdx.math.g;

public class Camera {
    /**
     * scale starts at 0. It must be set before setViewTarget, setCameraTarget or setRadius, which
     * divide by it.
     */
    public float scale = 0.0f;
    public float radius;
    public boolean changed = false;
    public final g viewTarget = new g();
    public final g cameraTarget = new g();
    public final g viewMatrix = new g();
    public final g cameraMatrix = new g();
    public final j.b.a.q.b fadeColor = new j.b.a.q.b(j.b.a.q.b.e);

    static {
        // Builds and discards one instance when the class loads.
        new Camera();
    }

    public Camera() {
        fadeColor.d = 0.95f;
    }

    public void setViewTarget(float x, float y) {
        viewTarget.e(x, y);
        viewMatrix.f(viewTarget);
        viewMatrix.d(1f / scale);
        viewMatrix.a(0.5f, 0.5f);
    }

    public void setRadius(float f) {
        float scale2 = this.scale;
        // radius is stored in scaled units, so f = 10 with scale = 2 gives 5.
        radius = f / scale2;
    }

    public void setCameraTarget(float x, float y) {
        cameraTarget.e(x, y);
        cameraMatrix.f(cameraTarget);
        cameraMatrix.d(1f/scale);
        cameraMatrix.a(0.5f, 0.5f);
    }

    public void applyShader(o_2 shader, float scale, boolean isMainWorld) {
        shader.Q("u_curRadius", radius);
    }

    public void reset(short ontick) {
    }
}
