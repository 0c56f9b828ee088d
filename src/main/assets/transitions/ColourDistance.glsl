// Pixels change in order of their color distance from the second clip.
uniform float power;
vec4 transition(vec2 p) {
  vec4 fTex = getFromColor(p);
  vec4 tTex = getToColor(p);
  float m = step(distance(fTex, tTex), progress);
  return mix(mix(fTex, tTex, m), tTex, pow(progress, power));
}
