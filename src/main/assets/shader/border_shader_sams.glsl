#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float u_curRadius;

// Simpler border for older GPUs: a hard darker ring at the edge.
void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    float dist = distance(v_texCoords, vec2(0.5, 0.5)) * 2.0;
    float ring = dist > 0.9 ? 0.35 : 0.0;
    gl_FragColor = vec4(texel.rgb * v_color.rgb * (1.0 - ring), texel.a * v_color.a);
}
