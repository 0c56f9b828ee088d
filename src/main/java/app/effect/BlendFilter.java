/*
 * Builds one fragment shader per blend mode. buildSource splices the GLSL function chosen by
 * blendFunction into a fixed program. The constructor passes that source to ShaderProgram and
 * keeps the mode, so copy can rebuild an equal filter. Each pixel keeps its own alpha; its colour
 * moves toward the blended colour by intensity times the blend colour's alpha.
 */
package app.effect;

/**
 * Blends a solid colour (uniform vec4 blendColor, alpha included) over the picture with a named
 * blend mode, by intensity (0..1).
 */
public class BlendFilter extends ShaderProgram {
    /**
     * Kept exactly as given; copy runs it through buildSource again, so lower-casing happens there
     * each time.
     */
    public final String mode;

    public BlendFilter(String mode) {
        super(buildSource(mode));
        this.mode = mode;
    }

    @Override
    public ShaderProgram copy() {
        return new BlendFilter(mode);
    }

    public static String buildSource(String mode) {
        // With intensity 0.5 and blendColor alpha 1.0 a pixel ends half source, half blend result;
        // with blendColor alpha 0 the source colour comes through unchanged whatever the
        // intensity.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "uniform vec4 blendColor;\n"
                + "uniform float intensity;\n"
                + blendFunction(mode)
                + "void main() {\n"
                + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                + "gl_FragColor = vec4(mix(src.rgb, blendColors(src.rgb, blendColor.rgb), intensity * blendColor.a), src.a);\n"
                + "}\n";
    }

    /**
     * GLSL for vec3 blendColors(vec3 base, vec3 over) in the given mode (case-insensitive); an
     * unknown or null mode gives "mix", which returns the blend colour itself.
     */
    public static String blendFunction(String mode) {
        // Locale.ROOT keeps the lower-casing independent of the device language. Null becomes an
        // empty string because a switch on a null String throws.
        String m = mode == null ? "" : mode.toLowerCase(java.util.Locale.ROOT);
        String body;
        switch (m) {
            case "multiply":
                body = "return base * over;";
                break;
            case "screen":
                body = "return 1.0 - (1.0 - base) * (1.0 - over);";
                break;
            case "overlay":
                body = "return mix(2.0 * base * over, 1.0 - 2.0 * (1.0 - base) * (1.0 - over), step(0.5, base));";
                break;
            case "hardlight":
                body = "return mix(2.0 * base * over, 1.0 - 2.0 * (1.0 - base) * (1.0 - over), step(0.5, over));";
                break;
            case "softlight":
                body = "return mix(2.0 * base * over + base * base * (1.0 - 2.0 * over),"
                        + " sqrt(base) * (2.0 * over - 1.0) + 2.0 * base * (1.0 - over), step(0.5, over));";
                break;
            case "darken":
                body = "return min(base, over);";
                break;
            case "lighten":
                body = "return max(base, over);";
                break;
            // Two names share this body; the sum is clamped to 1.0 per channel.
            case "add":
            case "lineardodge":
                body = "return min(base + over, vec3(1.0));";
                break;
            case "subtract":
                body = "return max(base - over, vec3(0.0));";
                break;
            case "linearburn":
                body = "return max(base + over - 1.0, vec3(0.0));";
                break;
            case "difference":
                body = "return abs(base - over);";
                break;
            case "exclude":
            case "exclusion":
                body = "return base + over - 2.0 * base * over;";
                break;
            case "colorburn":
                // The 0.001 floor keeps the divisor above zero; colorburn, colordodge and divide
                // then clamp the large quotient with min instead of dividing by zero.
                body = "return 1.0 - min(vec3(1.0), (1.0 - base) / max(over, vec3(0.001)));";
                break;
            case "colordodge":
                body = "return min(vec3(1.0), base / max(1.0 - over, vec3(0.001)));";
                break;
            case "divide":
                body = "return min(vec3(1.0), base / max(over, vec3(0.001)));";
                break;
            default:
                body = "return over;";
                break;
        }
        return "vec3 blendColors(vec3 base, vec3 over) {\n" + body + "\n}\n";
    }
}
