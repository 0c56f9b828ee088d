// A circle opens (opening = 1) or closes (opening = 0) over the image.
uniform int opening;
uniform float smoothness;
vec4 transition(vec2 uv) {
  float x = opening != 0 ? progress : 1.0 - progress;
  float m = smoothstep(-smoothness, 0.0, 0.7071 * x - distance(vec2(0.5), uv) * (1.0 - smoothness));
  return mix(getFromColor(uv), getToColor(uv), opening != 0 ? m : 1.0 - m);
}
