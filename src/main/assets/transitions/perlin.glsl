// The second clip shows through Perlin-like noise; seed varies the pattern.
uniform float scale;
uniform float smoothness;
uniform float seed;
float random(vec2 co) {
  float dt = dot(co.xy, vec2(seed, 78.233));
  float sn = mod(dt, 3.14);
  return fract(sin(sn) * 43758.5453);
}
float noise(vec2 st) {
  vec2 i = floor(st);
  vec2 f = fract(st);
  float a = random(i);
  float b = random(i + vec2(1.0, 0.0));
  float c = random(i + vec2(0.0, 1.0));
  float d = random(i + vec2(1.0, 1.0));
  vec2 u = f * f * (3.0 - 2.0 * f);
  return mix(a, b, u.x) + (c - a) * u.y * (1.0 - u.x) + (d - b) * u.x * u.y;
}
vec4 transition(vec2 uv) {
  vec4 from = getFromColor(uv);
  vec4 to = getToColor(uv);
  float n = noise(uv * scale);
  float p = mix(-smoothness, 1.0 + smoothness, progress);
  float q = smoothstep(p - smoothness, p + smoothness, n);
  return mix(from, to, 1.0 - q);
}
