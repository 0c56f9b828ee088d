// Two triangles (a bow tie) grow from the side edges towards the centre line and uncover the
// second clip; adjust sets how pointed they are, reverse (1) runs the shape backwards.
uniform float adjust;
uniform int reverse;
vec4 transition(vec2 uv) {
  float t = reverse != 0 ? 1.0 - progress : progress;
  float dx = 0.5 - abs(uv.x - 0.5);
  float dy = abs(uv.y - 0.5) * 2.0;
  float front = t * (0.5 + adjust * 0.5) * 1.0001;
  float inside = step(dx + dy * adjust * 0.5, front);
  float m = reverse != 0 ? 1.0 - inside : inside;
  return mix(getFromColor(uv), getToColor(uv), m);
}
