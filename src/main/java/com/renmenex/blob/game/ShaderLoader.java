/*
 * Builds the cell shader program from the internal vertex shader and a fragment shader chosen by
 * GameSettings.showCellBorder. If compilation fails it logs the error and retries with an
 * alternative border shader; in the no-border case it retries the same file. If the retry also
 * fails it throws a GdxRuntimeException.
 */
package com.renmenex.blob.game;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renmenex.blob.Other.GameSettings;

public class ShaderLoader {

    public static ShaderProgram loadShader() {
        // Turns off pedantic checking, so setting a uniform the shader does not use does not
        // throw.
        ShaderProgram.pedantic = false;

        final String vertexShader = com.badlogic.gdx.Gdx.files.internal("shader/vertex.glsl").readString();
        final String fragmentShader = com.badlogic.gdx.Gdx.files.internal("shader/" + (GameSettings.showCellBorder ? "border_shader.glsl" : "no_border_shader.glsl")).readString();

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);

        if (!shader.isCompiled()) {
            System.out.println("Shader: " + shader.getLog().replace("\n", ""));

            System.out.println("TRYING OLD SHADER");

            final String oldfragmentShader = com.badlogic.gdx.Gdx.files.internal("shader/" + (GameSettings.showCellBorder ? "border_shader_sams.glsl" : "no_border_shader.glsl")).readString();
            shader = new ShaderProgram(vertexShader, oldfragmentShader);
            if (!shader.isCompiled()) {
                System.err.println(shader.getLog().replace("\n", ""));
                throw new GdxRuntimeException("Couldn't compile shader: " + shader.getLog().replace("\n", ""));
            }
        }

        return shader;
    }

}
