/*
 * Pairs an external OES texture on unit 0 with a filter chain and a matrix that starts as
 * identity. The id 0 form serves as a holder before a GL surface exists.
 */
package app.background.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.callback.GlUtil;
import app.effect.FilterChain;
import com.otaliastudios.opengl.texture.GlTexture;

public class TextureHolder {
    public GlTexture texture;
    public FilterChain options = new FilterChain(false);
    public float[] matrix;

    public TextureHolder(int texId) {
        matrix = GlUtil.IDENTITY_MATRIX.clone();
        texture = new GlTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
    }
}
