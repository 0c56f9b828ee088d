// A wavy dissolve.
vec2 offset(float t, float x, float theta) {
  float shifty = 0.03 * t * cos(10.0 * (t + x) + theta);
  return vec2(0.0, shifty);
}
vec4 transition(vec2 p) {
  return mix(getFromColor(p + offset(progress, p.x, 0.0)), getToColor(p + offset(1.0 - progress, p.x, 3.14)), progress);
}
