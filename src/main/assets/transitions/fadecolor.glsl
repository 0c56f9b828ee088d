// Fades through a color. colorPhase: share of the transition spent on the color.
uniform vec4 color;
uniform float colorPhase;
vec4 transition(vec2 uv) {
  return mix(
    mix(vec4(color.rgb, 1.0), getFromColor(uv), smoothstep(1.0 - colorPhase, 0.0, progress)),
    mix(vec4(color.rgb, 1.0), getToColor(uv), smoothstep(colorPhase, 1.0, progress)),
    progress);
}
