// Pinwheel blades sweep in the second clip.
uniform float speed;
vec4 transition(vec2 uv) {
  float circPos = atan(uv.y - 0.5, uv.x - 0.5) + progress * speed;
  float modPos = mod(circPos, 3.1415 / 4.0);
  float sgn = sign(progress - modPos);
  return mix(getToColor(uv), getFromColor(uv), step(sgn, 0.5));
}
