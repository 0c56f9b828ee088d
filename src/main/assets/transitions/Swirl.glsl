// The picture swirls around the centre while the clips blend.
vec4 transition(vec2 uv) {
  const float radius = 1.0;
  float t = progress;
  uv -= vec2(0.5, 0.5);
  float dist = length(uv);
  if (dist < radius) {
    float percent = (radius - dist) / radius;
    float a = (t <= 0.5) ? mix(0.0, 1.0, t / 0.5) : mix(1.0, 0.0, (t - 0.5) / 0.5);
    float theta = percent * percent * a * 8.0 * 3.14159;
    float s = sin(theta);
    float c = cos(theta);
    uv = vec2(dot(uv, vec2(c, -s)), dot(uv, vec2(s, c)));
  }
  uv += vec2(0.5, 0.5);
  return mix(getFromColor(uv), getToColor(uv), t);
}
