// A soft edge wipes along direction.
uniform vec2 direction;
uniform float smoothness;
vec4 transition(vec2 uv) {
  const vec2 center = vec2(0.5, 0.5);
  vec2 v = normalize(direction);
  v /= abs(v.x) + abs(v.y);
  float d = v.x * center.x + v.y * center.y;
  float m = (1.0 - step(progress, 0.0)) * (1.0 - smoothstep(-smoothness, 0.0, v.x * uv.x + v.y * uv.y - (d - 0.5 + progress * (1.0 + smoothness))));
  return mix(getFromColor(uv), getToColor(uv), m);
}
