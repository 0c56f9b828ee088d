// The first clip opens like two doors onto the second, which comes forward from depth.
uniform float perspective;
uniform float depth;
uniform float reflection;
const vec4 black = vec4(0.0, 0.0, 0.0, 1.0);
bool inBounds(vec2 p) {
  return all(lessThan(vec2(0.0), p)) && all(lessThan(p, vec2(1.0)));
}
vec2 project(vec2 p) {
  return p * vec2(1.0, -1.2) + vec2(0.0, -0.02);
}
vec4 bgColor(vec2 p, vec2 pto) {
  vec4 c = black;
  pto = project(pto);
  if (inBounds(pto)) {
    c += mix(black, getToColor(pto), reflection * mix(1.0, 0.0, pto.y));
  }
  return c;
}
vec4 transition(vec2 p) {
  vec2 pfr = vec2(-1.0);
  vec2 pto = vec2(-1.0);
  float middleSlit = 2.0 * abs(p.x - 0.5) - progress;
  if (middleSlit > 0.0) {
    pfr = p + (p.x > 0.5 ? -1.0 : 1.0) * vec2(0.5 * progress, 0.0);
    float d = 1.0 / (1.0 + perspective * progress * (1.0 - middleSlit));
    pfr.y -= d / 2.0;
    pfr.y *= d;
    pfr.y += d / 2.0;
  }
  float size = mix(1.0, depth, 1.0 - progress);
  pto = (p + vec2(-0.5, -0.5)) * vec2(size, size) + vec2(0.5, 0.5);
  if (inBounds(pfr)) {
    return getFromColor(pfr);
  } else if (inBounds(pto)) {
    return getToColor(pto);
  }
  return bgColor(p, pto);
}
