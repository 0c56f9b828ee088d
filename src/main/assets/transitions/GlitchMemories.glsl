// Blocky glitches that split the color channels while the clips blend.
vec4 transition(vec2 p) {
  vec2 block = floor(p / vec2(16.0));
  vec2 uvNoise = block / vec2(64.0);
  uvNoise += floor(vec2(progress) * vec2(1200.0, 3500.0)) / vec2(64.0);
  vec2 dist = progress > 0.0 ? (fract(uvNoise) - 0.5) * 0.3 * (1.0 - progress) : vec2(0.0);
  vec2 red = p + dist * 0.2;
  vec2 green = p + dist * 0.3;
  vec2 blue = p + dist * 0.5;
  return vec4(
    mix(getFromColor(red), getToColor(red), progress).r,
    mix(getFromColor(green), getToColor(green), progress).g,
    mix(getFromColor(blue), getToColor(blue), progress).b,
    1.0);
}
