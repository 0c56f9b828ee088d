// A drop falls in the centre and its waves carry the first clip away.
uniform float amplitude;
uniform float speed;
vec4 transition(vec2 p) {
  vec2 dir = p - vec2(0.5);
  float dist = length(dir);
  if (dist > progress) {
    return mix(getFromColor(p), getToColor(p), progress);
  }
  vec2 offset = dir * sin(dist * amplitude - progress * speed);
  return mix(getFromColor(p + offset), getToColor(p), progress);
}
