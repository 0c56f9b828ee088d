// Squares of the second clip appear in random order.
const vec2 size = vec2(10.0, 10.0);
const float smoothness = 0.5;
float rand(vec2 co) {
  return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 transition(vec2 p) {
  float r = rand(floor(size * p));
  float m = smoothstep(0.0, -smoothness, r - (progress * (1.0 + smoothness)));
  return mix(getFromColor(p), getToColor(p), m);
}
