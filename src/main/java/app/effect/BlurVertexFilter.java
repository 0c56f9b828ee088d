/*
 * Replaces only the vertex stage of ShaderProgram. Any fragment shader that declares the matching
 * texCoord[9] varying can read a pixel's neighbours without computing offsets per fragment. copy
 * reuses the same fragment source.
 */
package app.effect;

/**
 * A ShaderProgram whose vertex shader hands the fragment shader the 3x3 pixel neighbourhood of
 * each texture coordinate as texCoord[0..8] (row by row, texCoord[4] is the centre), one pixel
 * apart through samplerSteps.
 */
public class BlurVertexFilter extends ShaderProgram {
    /**
     * Offsets are added after uTexMatrix has transformed the coordinate. For a 1920x1080 frame,
     * samplerSteps of (1/1920, 1/1080) put each neighbour one texel away; texCoord[0] is c minus
     * one step on both axes.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "uniform vec2 samplerSteps;\n"
                    + "varying vec2 texCoord[9];\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vec2 c = (uTexMatrix * aTextureCoord).xy;\n"
                    + "    texCoord[0] = c - samplerSteps;\n"
                    + "    texCoord[1] = c + vec2(0.0, -samplerSteps.y);\n"
                    + "    texCoord[2] = c + vec2(samplerSteps.x, -samplerSteps.y);\n"
                    + "    texCoord[3] = c + vec2(-samplerSteps.x, 0.0);\n"
                    + "    texCoord[4] = c;\n"
                    + "    texCoord[5] = c + vec2(samplerSteps.x, 0.0);\n"
                    + "    texCoord[6] = c + vec2(-samplerSteps.x, samplerSteps.y);\n"
                    + "    texCoord[7] = c + vec2(0.0, samplerSteps.y);\n"
                    + "    texCoord[8] = c + samplerSteps;\n"
                    + "}\n";

    public BlurVertexFilter(String fragmentSource) {
        super(fragmentSource);
    }

    @Override
    public String getVertexSource() {
        return VERTEX_SHADER;
    }

    @Override
    public ShaderProgram copy() {
        return new BlurVertexFilter(fragmentSource);
    }
}
