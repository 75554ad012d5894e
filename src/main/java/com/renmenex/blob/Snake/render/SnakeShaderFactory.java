package com.renmenex.blob.Snake.render;

import com.badlogic.gdx.graphics.glutils.o_2;
import com.badlogic.gdx.utils.GdxRuntimeException;

import j.b.a.g;

public class SnakeShaderFactory {

    public static o_2 createSnakeShader() {

        o_2.v = false;
        String vertex = g.c.a("snake/sshader/vertex.glsl").n();
        String snakeFrag = g.c.a("snake/sshader/snake_shader.glsl").n();

        o_2 snake = new o_2(vertex, snakeFrag);
        // Throws with the compile log text instead of returning a program that failed to compile.
        if (!snake.K())
            throw new GdxRuntimeException("Couldn't compile sshader: " + snake.H());

        return snake;
    }
}
