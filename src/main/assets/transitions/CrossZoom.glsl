// A zoom blur towards a moving centre while the clips blend.
uniform float strength;
const float PI = 3.141592653589793;
float linearEase(float begin, float change, float duration, float time) {
  return change * time / duration + begin;
}
float exponentialEaseInOut(float begin, float change, float duration, float time) {
  if (time == 0.0) {
    return begin;
  } else if (time == duration) {
    return begin + change;
  }
  time = time / (duration / 2.0);
  if (time < 1.0) {
    return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;
  }
  return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;
}
float sinusoidalEaseInOut(float begin, float change, float duration, float time) {
  return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;
}
float rand(vec2 co) {
  return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);
}
vec3 crossFade(vec2 uv, float dissolve) {
  return mix(getFromColor(uv).rgb, getToColor(uv).rgb, dissolve);
}
vec4 transition(vec2 uv) {
  vec2 center = vec2(linearEase(0.25, 0.5, 1.0, progress), 0.5);
  float dissolve = exponentialEaseInOut(0.0, 1.0, 1.0, progress);
  float s = sinusoidalEaseInOut(0.0, strength, 0.5, progress);
  vec3 color = vec3(0.0);
  float total = 0.0;
  vec2 toCenter = center - uv;
  float offset = rand(uv);
  for (float t = 0.0; t <= 40.0; t += 1.0) {
    float percent = (t + offset) / 40.0;
    float weight = 4.0 * (percent - percent * percent);
    color += crossFade(uv + toCenter * percent * s, dissolve) * weight;
    total += weight;
  }
  return vec4(color / total, 1.0);
}
