package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.glutils.o_2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renmenex.blob.Other.GameSettings;

public class ShaderLoader {

    public static o_2 loadShader() {
        o_2.v = false;

        final String vertexShader = j.b.a.g.c.a("shader/vertex.glsl").n();
        final String fragmentShader = j.b.a.g.c.a("shader/" + (GameSettings.useBorderShader ? "border_shader.glsl" : "no_border_shader.glsl")).n();

        o_2 shader = new o_2(vertexShader, fragmentShader);

        // On failure, it retries with the alternate border shader. Without borders, both attempts
        // use the same file, and a second failure throws.
        if (!shader.K()) {
            System.out.println("Shader: " + shader.H().replace("\n", ""));

            System.out.println("TRYING OLD SHADER");

            final String oldfragmentShader = j.b.a.g.c.a("shader/" + (GameSettings.useBorderShader ? "border_shader_sams.glsl" : "no_border_shader.glsl")).n();
            shader = new o_2(vertexShader, oldfragmentShader);
            if (!shader.K()) {
                System.err.println(shader.H().replace("\n", ""));
                throw new GdxRuntimeException("Couldn't compile shader: " + shader.H().replace("\n", ""));
            }
        }

        return shader;
    }

}
