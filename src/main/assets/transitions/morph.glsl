// The pictures push each other's pixels by their colors; strength sets how far.
uniform float strength;
vec4 transition(vec2 p) {
  vec4 ca = getFromColor(p);
  vec4 cb = getToColor(p);
  vec2 oa = ((ca.rg + ca.b) * 0.5) * 2.0 - 1.0;
  vec2 ob = ((cb.rg + cb.b) * 0.5) * 2.0 - 1.0;
  vec2 oc = mix(oa, ob, 0.5) * strength;
  float w0 = progress;
  float w1 = 1.0 - w0;
  return mix(getFromColor(p + oc * w0), getToColor(p - oc * w1), progress);
}
