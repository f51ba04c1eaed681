#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;

void main() {
	// round drops: leave out the corners of the point sprite
	vec2 d = gl_PointCoord - vec2(0.5);
	if (dot(d, d) > 0.25)
		discard;
	gl_FragColor = v_color;
}
