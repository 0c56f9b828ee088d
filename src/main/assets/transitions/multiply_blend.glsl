// Passes through the product of both pictures.
vec4 transition(vec2 uv) {
  vec4 from = getFromColor(uv);
  vec4 to = getToColor(uv);
  vec4 blended = from * to;
  if (progress < 0.5) {
    return mix(from, blended, 2.0 * progress);
  }
  return mix(blended, to, 2.0 * progress - 1.0);
}
