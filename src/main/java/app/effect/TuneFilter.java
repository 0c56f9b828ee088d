/*
 * Grades an external (video) texture with one fixed fragment shader whose adjustments are all
 * uniforms. After the program is linked, setupUniforms looks up the locations of the twelve
 * adjustment uniforms. On every frame, with the program current, onDraw reads each value from the
 * TuneFilterValues object and uploads it. Slider changes need no relink this way.
 */
package app.effect;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Colour adjustments (shadows, highlights, exposure, contrast, warmth, saturation, fade,
 * vignette and the two tints) read from values on every draw, so changing values or the object
 * behind it takes effect on the next frame.
 */
public class TuneFilter extends BaseFilter {
    /**
     * Steps run in this order: shadow and highlight curves, exposure, contrast, saturation,
     * warmth, luminance-weighted tints, fade, then vignette. The colour is clamped at the end, and
     * the source alpha is kept. Example: shadows 2 at lum 0.25 gives pow(0.25, 0.5) = 0.5, and
     * (0.5 - 0.25) * 0.75 adds 0.1875 to every channel; a value of 1 leaves a curve unchanged.
     * Exposure 1 doubles the colour. Saturation 0 gives grey. Warmth 1 adds 0.1 to red and takes
     * 0.1 from blue. Fade 1 lifts black to 0.25. The vignette starts darkening at distance 0.3
     * from the centre and is full by 0.75.
     */
    public static final String SOURCE =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "uniform float shadows;\n"
                    + "uniform float highlights;\n"
                    + "uniform float exposure;\n"
                    + "uniform float contrast;\n"
                    + "uniform float warmth;\n"
                    + "uniform float vignette;\n"
                    + "uniform float fadeAmount;\n"
                    + "uniform float saturation;\n"
                    + "uniform vec3 tintShadowsColor;\n"
                    + "uniform float tintShadowsIntensity;\n"
                    + "uniform vec3 tintHighlightsColor;\n"
                    + "uniform float tintHighlightsIntensity;\n"
                    + "const vec3 W = vec3(0.2126, 0.7152, 0.0722);\n"
                    + "void main() {\n"
                    + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                    + "vec3 c = src.rgb;\n"
                    + "float lum = dot(c, W);\n"
                    + "c += (pow(lum, 1.0 / shadows) - lum) * (1.0 - lum);\n"
                    + "c += (pow(lum, 1.0 / highlights) - lum) * lum;\n"
                    + "c *= pow(2.0, exposure);\n"
                    + "c = (c - 0.5) * contrast + 0.5;\n"
                    + "c = mix(vec3(dot(c, W)), c, saturation);\n"
                    + "c += vec3(0.1, 0.0, -0.1) * warmth;\n"
                    + "lum = clamp(dot(c, W), 0.0, 1.0);\n"
                    + "c = mix(c, tintShadowsColor, tintShadowsIntensity * (1.0 - lum) * 0.5);\n"
                    + "c = mix(c, tintHighlightsColor, tintHighlightsIntensity * lum * 0.5);\n"
                    + "c = c * (1.0 - 0.25 * fadeAmount) + 0.25 * fadeAmount;\n"
                    + "c *= 1.0 - vignette * smoothstep(0.3, 0.75, distance(vTextureCoord, vec2(0.5)));\n"
                    + "gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
                    + "}\n";

    /**
     * When null, onDraw uploads nothing, and the program keeps the values it last received (zero
     * after linking).
     */
    public TuneFilterValues values;

    /**
     * Each handle stays -1 until setupUniforms runs. GL ignores glUniform calls at location -1, so
     * a uniform the shader compiler dropped causes no error.
     */
    public int shadowsHandle = -1;
    public int highlightsHandle = -1;
    public int exposureHandle = -1;
    public int contrastHandle = -1;
    public int warmthHandle = -1;
    public int vignetteHandle = -1;
    public int fadeAmountHandle = -1;
    public int saturationHandle = -1;
    public int tintShadowsColorHandle = -1;
    public int tintShadowsIntensityHandle = -1;
    public int tintHighlightsColorHandle = -1;
    public int tintHighlightsIntensityHandle = -1;

    public TuneFilter(TuneFilterValues values) {
        this.values = values;
    }

    @Override
    public String getSource() {
        return SOURCE;
    }

    @Override
    public void setupUniforms(int program) {
        super.setupUniforms(program);
        // The names looked up here must match the uniform names declared in SOURCE. Renaming one
        // side alone leaves the handle at -1, and that adjustment silently stops working.
        shadowsHandle = GLES20.glGetUniformLocation(program, "shadows");
        highlightsHandle = GLES20.glGetUniformLocation(program, "highlights");
        exposureHandle = GLES20.glGetUniformLocation(program, "exposure");
        contrastHandle = GLES20.glGetUniformLocation(program, "contrast");
        warmthHandle = GLES20.glGetUniformLocation(program, "warmth");
        vignetteHandle = GLES20.glGetUniformLocation(program, "vignette");
        fadeAmountHandle = GLES20.glGetUniformLocation(program, "fadeAmount");
        saturationHandle = GLES20.glGetUniformLocation(program, "saturation");
        tintShadowsColorHandle = GLES20.glGetUniformLocation(program, "tintShadowsColor");
        tintShadowsIntensityHandle = GLES20.glGetUniformLocation(program, "tintShadowsIntensity");
        tintHighlightsColorHandle = GLES20.glGetUniformLocation(program, "tintHighlightsColor");
        tintHighlightsIntensityHandle = GLES20.glGetUniformLocation(program, "tintHighlightsIntensity");
    }

    @Override
    public void onDraw(long presentationTimeUs, float[] texMatrix) {
        // The base uniforms are uploaded first. The values field is then read once into a local,
        // so every upload in this frame comes from the same object.
        super.onDraw(presentationTimeUs, texMatrix);
        TuneFilterValues v = values;
        if (v == null) {
            return;
        }
        GLES20.glUniform1f(shadowsHandle, v.getShadowsValue());
        GLES20.glUniform1f(highlightsHandle, v.getHighlightsValue());
        GLES20.glUniform1f(exposureHandle, v.getExposureValue());
        GLES20.glUniform1f(contrastHandle, v.getContrastValue());
        GLES20.glUniform1f(warmthHandle, v.getWarmthValue());
        GLES20.glUniform1f(vignetteHandle, v.getVignetteValue());
        GLES20.glUniform1f(fadeAmountHandle, v.getFadeValue());
        GLES20.glUniform1f(saturationHandle, v.getSaturationValue());
        uploadColor(tintShadowsColorHandle, v.getTintShadowsColor());
        GLES20.glUniform1f(tintShadowsIntensityHandle, v.getTintShadowsIntensityValue());
        uploadColor(tintHighlightsColorHandle, v.getTintHighlightsColor());
        GLES20.glUniform1f(tintHighlightsIntensityHandle, v.getTintHighlightsIntensityValue());
    }

    /**
     * Keeps only the RGB bytes of an ARGB int, so alpha is dropped. For example, 0xFFFF8000 gives
     * (1.0, 128/255 ≈ 0.502, 0.0).
     */
    public static void uploadColor(int location, int color) {
        GLES20.glUniform3f(location, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
    }
}
