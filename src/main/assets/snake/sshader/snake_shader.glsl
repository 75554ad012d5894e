#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// radius of the safe zone, in texture units of the zone quad (0.5 = the whole quad)
uniform float u_curRadius;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    // outside the shrinking zone the quad is shaded
    float d = distance(v_texCoords, vec2(0.5, 0.5));
    if (u_curRadius > 0.0 && d > u_curRadius) {
        color = vec4(color.rgb * 0.5, color.a);
    }
    gl_FragColor = color;
}
