#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float u_curRadius;

// Textured cell with a darker ring at its edge; u_curRadius widens the ring for big cells.
void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    float dist = distance(v_texCoords, vec2(0.5, 0.5)) * 2.0;
    float ring = smoothstep(0.9 - 0.02 * clamp(u_curRadius / 100.0, 0.0, 3.0), 0.95, dist);
    float shimmer = 0.04 * sin(u_time * 3.0 + v_texCoords.x * 6.2832);
    vec3 color = texel.rgb * v_color.rgb * (1.0 - 0.35 * ring) + shimmer;
    gl_FragColor = vec4(color, texel.a * v_color.a);
}
