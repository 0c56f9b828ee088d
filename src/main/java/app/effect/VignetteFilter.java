package app.effect;

/**
 * Blends a solid colour (blendColor) with a named blend mode, fading in with the distance from
 * vignetteCenter: nothing inside vignette.x, fully (times intensity) beyond vignette.y. Distances
 * and the centre are in texture coordinates (0..1).
 */
public class VignetteFilter extends ShaderProgram {
    public final String mode;

    public VignetteFilter(String mode) {
        super("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "uniform vec4 blendColor;\n"
                + "uniform float intensity;\n"
                + "uniform vec2 vignette;\n"
                + "uniform vec2 vignetteCenter;\n"
                + BlendFilter.blendFunction(mode)
                + "void main() {\n"
                + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                + "float amount = smoothstep(vignette.x, vignette.y, distance(vTextureCoord, vignetteCenter)) * intensity * blendColor.a;\n"
                + "gl_FragColor = vec4(mix(src.rgb, blendColors(src.rgb, blendColor.rgb), amount), src.a);\n"
                + "}\n");
        this.mode = mode;
    }

    @Override
    public ShaderProgram copy() {
        return new VignetteFilter(mode);
    }
}
