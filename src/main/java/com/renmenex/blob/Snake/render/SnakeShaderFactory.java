/*
 * Loads the vertex and snake fragment shader sources from internal files and compiles them,
 * throwing with the compile log if compilation fails.
 */
package com.renmenex.blob.Snake.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.Gdx;

public class SnakeShaderFactory {

    public static ShaderProgram createSnakeShader() {

        // Non-pedantic mode stops libGDX from throwing when a uniform is set that the shader does
        // not declare.
        ShaderProgram.pedantic = false;
        String vertex = Gdx.files.internal("snake/sshader/vertex.glsl").readString();
        String snakeFrag = Gdx.files.internal("snake/sshader/snake_shader.glsl").readString();

        ShaderProgram snake = new ShaderProgram(vertex, snakeFrag);
        if (!snake.isCompiled())
            throw new GdxRuntimeException("Couldn't compile sshader: " + snake.getLog());

        return snake;
    }
}
