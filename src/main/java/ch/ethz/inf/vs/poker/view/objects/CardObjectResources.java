/*
 * Holds GL state shared by cards: a centred quad's vertex and index buffers, a shader program with
 * its attribute and uniform handles, and one texture loaded from the cardback drawable. init
 * builds all of this once, guarded by program still being -1. CardObject reads the package-private
 * fields directly when it draws.
 */
package ch.ethz.inf.vs.poker.view.objects;

import android.content.Context;
import android.opengl.GLES20;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.view.GLHelper;
import ch.ethz.inf.vs.poker.view.GLOverlayRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CardObjectResources {
    static final int FLOAT_SIZE_BYTES = 4;
    static final int SHORT_SIZE_BYTES = 2;
    static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Offsets count floats and are used as FloatBuffer positions; consecutive five-float vertices
     * are 20 bytes apart.
     */
    static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

    public CardObjectResources() {

    }

    final String vertexShader =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = aTextureCoord;\n" +
                    "}\n";

    /**
     * Scales every channel, alpha included, by uAlpha.
     */
    final String fragmentShader =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;" +
                    "uniform float uAlpha;\n" +
                    "void main() {\n" +
                    "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                    " color = vec4(uAlpha, uAlpha, uAlpha, uAlpha) * color;\n" +
                    " gl_FragColor = color; \n" +
                    "}\n";

    /**
     * The quad is 2 wide and 3 tall and centred on the origin, so a y-axis rotation flips it about
     * its middle. u runs only up to 48/72 (about 0.667), so the right third of the texture width
     * is never sampled.
     */
    final float[] verticesData = {

            -1, -1.5f, 0, 0, 1, //left bottom
            -1, 1.5f, 0, 0, 0,//left top
            1, 1.5f, 0, 48f/72f, 0,//right top
            1, -1.5f, 0, 48f/72f, 1,//right bottom


    };

    /* triangles of the quad block face!!! */
    final short[] indicesData = {1, 0, 3, 1, 3, 2};
    FloatBuffer vertices;
    ShortBuffer indices;

    /**
     * Stays -1 until init has run; after that, further calls to init do nothing.
     */
    int program = -1;

    /**
     * Set asynchronously by the load callback; CardObject draws nothing while it is -1.
     */
    int textureId = -1;
    int uMVPMatrixHandle;

    int aPositionHandle;

    int aTextureHandle;

    int uAlphaHandle;

    /**
     * Needs a current GL context. Only the first call does any work, so a different Context passed
     * later is ignored.
     */
    public void init(GLOverlayRenderer.EventQueuer q, Context context) {
        if (this.program == -1) {
            vertices = ByteBuffer.allocateDirect(verticesData.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            vertices.put(verticesData).position(0);

            indices = ByteBuffer.allocateDirect(indicesData.length * SHORT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            indices.put(indicesData).position(0);


            program = GLHelper.createProgram(vertexShader, fragmentShader);

            aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            GLHelper.checkGlError("glGetAttribLocation aPosition");

            aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
            GLHelper.checkGlError("glGetAttribLocation aTextureCoord");

            uMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            GLHelper.checkGlError("glGetUniformLocation uMVPMatrix");
            // Only the matrix uniform lookup is checked; the other handles are used as returned.
            if (uMVPMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uMVPMatrix");
            }

            uAlphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
            GLHelper.checkGlError("glGetUniformLocation uAlpha");

            GLHelper.loadTexture(q, context, R.drawable.cardback, new GLHelper.TextureLoadedHandler() {
                @Override
                public void onLoaded(int texId) {
                    textureId = texId;
                }
            }, true);
        }
    }


}
