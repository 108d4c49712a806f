package ch.ethz.inf.vs.poker.view.objects;

import android.opengl.GLES20;

import ch.ethz.inf.vs.poker.view.GLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL state shared by all chip stacks (bets and pots): one program and the square quad buffers.
 * Each PotObject brings its own texture, drawn from the chip image and its count.
 */
public class PotObjectResources {
    static final int FLOAT_SIZE_BYTES = 4;
    static final int SHORT_SIZE_BYTES = 2;

    public PotObjectResources() {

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
     * No alpha uniform: chips are always drawn fully opaque where their texture is.
     */
    final String fragmentShader =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

    /**
     * A square 4 wide and 4 tall for the square 128 x 128 chip texture; PotObject scales it to a
     * tenth. The u coordinate runs from right to left because the table camera looks along +z,
     * which mirrors x on screen (cards show their faces at -180 degrees for the same reason), so
     * the chip count reads the right way round.
     */
    final float[] verticesData = {

            -2, -2, 0, 1, 1, //left bottom
            -2, 2, 0, 1, 0,//left top
            2, 2, 0, 0, 0,//right top
            2, -2, 0, 0, 1,//right bottom

    };

    /* triangles of the quad block face */
    final short[] indicesData = {1, 0, 3, 1, 3, 2};
    FloatBuffer vertices;
    ShortBuffer indices;

    int program = -1;

    int uMVPMatrixHandle;

    int aPositionHandle;

    int aTextureHandle;

    /**
     * Runs only while program is -1, so calling it again does nothing. Must run on the GL thread.
     */
    public void init() {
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
            if (uMVPMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uMVPMatrix");
            }
        }
    }


}
