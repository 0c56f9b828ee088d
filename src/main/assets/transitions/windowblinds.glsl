// Horizontal blinds turn to the second clip.
vec4 transition(vec2 uv) {
  float t = progress;
  if (mod(floor(uv.y * 100.0 * progress), 2.0) == 0.0) {
    t *= 2.0 - 0.5;
  }
  return mix(getFromColor(uv), getToColor(uv), mix(t, progress, smoothstep(0.8, 1.0, progress)));
}
