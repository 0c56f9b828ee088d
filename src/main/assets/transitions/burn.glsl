// The clips burn through color.
uniform vec4 color;
vec4 transition(vec2 uv) {
  return mix(
    getFromColor(uv) + vec4(progress * color.rgb, 1.0),
    getToColor(uv) + vec4((1.0 - progress) * color.rgb, 1.0),
    progress);
}
