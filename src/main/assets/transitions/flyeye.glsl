// A fly-eye lens distortion with split color channels.
uniform float size;
uniform float zoom;
uniform float colorSeparation;
vec4 transition(vec2 p) {
  float inv = 1.0 - progress;
  vec2 disp = size * vec2(cos(zoom * p.x), sin(zoom * p.y));
  vec4 texTo = getToColor(p + inv * disp);
  vec4 texFrom = vec4(
    getFromColor(p + progress * disp * (1.0 - colorSeparation)).r,
    getFromColor(p + progress * disp).g,
    getFromColor(p + progress * disp * (1.0 + colorSeparation)).b,
    1.0);
  return texTo * progress + texFrom * inv;
}
