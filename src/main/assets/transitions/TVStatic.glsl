// TV static between the clips.
const float offset = 0.05;
float noise(vec2 co) {
  float dt = dot(co.xy * progress, vec2(12.9898, 78.233));
  float sn = mod(dt, 3.14);
  return fract(sin(sn) * 43758.5453);
}
vec4 transition(vec2 p) {
  if (progress < offset) {
    return getFromColor(p);
  } else if (progress > (1.0 - offset)) {
    return getToColor(p);
  }
  return vec4(vec3(noise(p)), 1.0);
}
