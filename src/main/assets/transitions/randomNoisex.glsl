// Pixels switch to the second clip in random order.
float random(vec2 co) {
  return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 transition(vec2 uv) {
  float m = floor(random(uv) + progress);
  return mix(getFromColor(uv), getToColor(uv), m);
}
