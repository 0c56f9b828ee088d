// Squares of the second clip open along direction.
uniform vec2 direction;
uniform float smoothness;
const vec2 squares = vec2(10.0, 10.0);
const vec2 center = vec2(0.5, 0.5);
vec4 transition(vec2 p) {
  vec2 v = normalize(direction);
  v /= abs(v.x) + abs(v.y);
  float d = v.x * center.x + v.y * center.y;
  float pr = smoothstep(-smoothness, 0.0, v.x * p.x + v.y * p.y - (d - 0.5 + progress * (1.0 + smoothness)));
  vec2 squarep = fract(p * squares);
  vec2 squaremin = vec2(pr / 2.0);
  vec2 squaremax = vec2(1.0 - pr / 2.0);
  float a = (1.0 - step(progress, 0.0)) * step(squaremin.x, squarep.x) * step(squaremin.y, squarep.y)
      * step(squarep.x, squaremax.x) * step(squarep.y, squaremax.y);
  return mix(getFromColor(p), getToColor(p), a);
}
