#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float u_curRadius;

// Plain textured cell; u_time makes animated skins shimmer a little.
void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    float shimmer = 0.04 * sin(u_time * 3.0 + v_texCoords.x * 6.2832);
    gl_FragColor = vec4(texel.rgb * v_color.rgb + shimmer, texel.a * v_color.a);
}
