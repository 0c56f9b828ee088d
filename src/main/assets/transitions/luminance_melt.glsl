// The first clip melts away, its pixels brighter than l_threshold first; direction 1 melts
// downwards, 0 upwards.
uniform int direction;
uniform float l_threshold;
vec4 transition(vec2 uv) {
  vec4 from = getFromColor(uv);
  float lum = dot(from.rgb, vec3(0.299, 0.587, 0.114));
  float delay = lum > l_threshold ? 0.0 : 0.25;
  float t = clamp((progress - delay) / (1.0 - delay), 0.0, 1.0);
  float shift = t * t;
  vec2 q = direction != 0 ? vec2(uv.x, uv.y + shift) : vec2(uv.x, uv.y - shift);
  float gone = (q.y < 0.0 || q.y > 1.0) ? 1.0 : 0.0;
  vec4 melted = mix(getFromColor(q), getToColor(uv), gone);
  return mix(melted, getToColor(uv), smoothstep(0.8, 1.0, progress));
}
