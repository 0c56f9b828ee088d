// The clips swap places, one moving back while the other comes forward.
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
vec4 bgColor(vec2 p, vec2 pfr, vec2 pto) {
  vec4 c = black;
  pfr = project(pfr);
  if (inBounds(pfr)) {
    c += mix(black, getFromColor(pfr), reflection * mix(1.0, 0.0, pfr.y));
  }
  pto = project(pto);
  if (inBounds(pto)) {
    c += mix(black, getToColor(pto), reflection * mix(1.0, 0.0, pto.y));
  }
  return c;
}
vec4 transition(vec2 p) {
  float size = mix(1.0, depth, progress);
  float persp = perspective * progress;
  vec2 pfr = (p + vec2(0.0, -0.5)) * vec2(size / (1.0 - perspective * progress), size / (1.0 - size * persp * p.x)) + vec2(0.0, 0.5);
  size = mix(1.0, depth, 1.0 - progress);
  persp = perspective * (1.0 - progress);
  vec2 pto = (p + vec2(-1.0, -0.5)) * vec2(size / (1.0 - perspective * (1.0 - progress)), size / (1.0 - size * persp * (0.5 - p.x))) + vec2(1.0, 0.5);
  if (progress < 0.5) {
    if (inBounds(pfr)) {
      return getFromColor(pfr);
    }
    if (inBounds(pto)) {
      return getToColor(pto);
    }
  }
  if (inBounds(pto)) {
    return getToColor(pto);
  }
  if (inBounds(pfr)) {
    return getFromColor(pfr);
  }
  return bgColor(p, pfr, pto);
}
