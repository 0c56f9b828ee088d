// A sideways motion blur, strongest halfway, while the clips blend.
vec4 transition(vec2 uv) {
  float strength = sin(progress * 3.14159265) * 0.1;
  vec4 c = vec4(0.0);
  for (float i = 0.0; i < 10.0; i += 1.0) {
    vec2 p = uv + vec2((i / 9.0 - 0.5) * strength, 0.0);
    c += mix(getFromColor(p), getToColor(p), progress);
  }
  return c / 10.0;
}
