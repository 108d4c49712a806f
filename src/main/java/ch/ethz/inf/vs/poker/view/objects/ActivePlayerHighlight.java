/*
 * Draws a pulsing glow quad at the position and angle last given to setPosition. The first render
 * call builds the vertex and index buffers, compiles the shader program and asks for the glow
 * texture through the event queuer. Until the load callback hands back a texture id, render draws
 * nothing. After that, each frame derives a sine-based alpha from animation time, combines
 * projection, view, translation, rotation and scale into one matrix, and issues one indexed draw
 * of two triangles.
 */
package ch.ethz.inf.vs.poker.view.objects;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.AnimationUtils;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.view.GLHelper;
import ch.ethz.inf.vs.poker.view.GLOverlayRenderer;

import com.google.inject.Inject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ActivePlayerHighlight {
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int SHORT_SIZE_BYTES = 2;
    /**
     * Each vertex is five floats (three for position, two for texture coordinates), so consecutive
     * vertices are 20 bytes apart.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * This offset counts floats, not bytes: it is used as a FloatBuffer position, where index 3 is
     * the first texture coordinate.
     */
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

    /**
     * Angle in degrees about the z axis, applied on the next render.
     */
    private float rotation;

    @Inject
    public ActivePlayerHighlight(Context ctx) {
        this.context = ctx;
    }

    /**
     * Scratch matrices are reset at the start of each render; mMatrix and scaleMatrix also hold
     * intermediate products while the final matrix is built.
     */
    private float[] mMatrix = new float[16];
    private float[] transMatrix = new float[16];
    private float[] scaleMatrix = new float[16];

    private float[] mvpMatrix = new float[16];

    private final String vertexShader =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = aTextureCoord;\n" +
                    "}\n";

    /**
     * Multiplies all four colour channels by uAlpha, so the pulse fades colour and opacity
     * together.
     */
    private final String fragmentShader =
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
     * The quad spans x from -1 to 1 and y from 0 to 1, so its base sits on the origin and a z
     * rotation pivots around the middle of the bottom edge; v is 1 at the bottom and 0 at the top.
     */
    private final float[] verticesData = {

            -1, 0, 0, 0, 1, //left bottom
            -1, 1, 0, 0, 0,//left top
            1, 1, 0, 1, 0,//right top
            1, 0, 0, 1, 1,//right bottom

    };


    /**
     * Two triangles: left top, left bottom, right bottom, then left top, right bottom, right top.
     */
    private final short[] indicesData = {1, 0, 3, 1, 3, 2};
    private FloatBuffer vertices;
    private ShortBuffer indices;

    /**
     * While this is -1, render calls init; textureId stays -1 until the asynchronous load reports
     * back.
     */
    private int program = -1;
    private int textureId = -1;

    private int uMVPMatrixHandle;

    private int aPositionHandle;
    private int aTextureHandle;

    private int uAlphaHandle;

    private Context context;

    private float x;
    private float y;

    private void init(GLOverlayRenderer.EventQueuer q) {
        vertices = ByteBuffer.allocateDirect(verticesData.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding to position 0 after put lets GL read the data from the start.
        vertices.put(verticesData).position(0);

        indices = ByteBuffer.allocateDirect(indicesData.length * SHORT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indices.put(indicesData).position(0);


        program = GLHelper.createProgram(vertexShader, fragmentShader);

        // get handle to the vertex shader's aPosition attribute
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        GLHelper.checkGlError("glGetAttribLocation aPosition");

        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLHelper.checkGlError("glGetAttribLocation aTextureCoord");

        uMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLHelper.checkGlError("glGetUniformLocation uMVPMatrix");
        // Only this lookup is checked; the other handles are used as returned.
        if (uMVPMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }

        uAlphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
        GLHelper.checkGlError("glGetUniformLocation uAlpha");

        // The texture id arrives through this callback rather than as a return value, so render
        // has to cope with textureId still being -1.
        GLHelper.loadTexture(q, context, R.drawable.glow, new GLHelper.TextureLoadedHandler() {
            @Override
            public void onLoaded(int texId) {
                ActivePlayerHighlight.this.textureId = texId;
            }
        }, false);
    }

    /**
     * The values are only stored; they take effect on the next render.
     */
    public void setPosition(float x, float y, float rotation) {
        this.x = x;
        this.y = y;

        this.rotation = rotation;

    }

    /**
     * Needs a current GL context because it issues GL calls; mProjMatrix and mVMatrix are read,
     * not changed.
     */
    public void render(GLOverlayRenderer.EventQueuer q, float[] mProjMatrix, float[] mVMatrix) {
        if (this.program == -1) {
            init(q);
        }

        if (textureId == -1)
            return;

        // Animation time divided by 300 is the sine argument, so one full pulse takes 2π·300 ≈
        // 1885 ms. Halving the sine and adding 0.5 keeps alpha in 0..1: when time/300 reaches π/2
        // alpha is 1, and at 3π/2 it is 0.
        float alpha = AnimationUtils.currentAnimationTimeMillis() / 300.f;
        alpha = (float) Math.sin(alpha) / 2.f + 0.5f;

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // glVertexAttribPointer reads from the buffer's current position, so the position must be
        // set before each pointer call: 0 for xyz, then 3 for uv.
        vertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertices);
        GLHelper.checkGlError("glVertexAttribPointer maPosition");
        vertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);

        GLES20.glEnableVertexAttribArray(aPositionHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maPositionHandle");

        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertices);
        GLHelper.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maTextureHandle");


        // MVP MATRIX TRANSFORMATION

        Matrix.setRotateM(mMatrix, 0, rotation, 0.0f, 0, 1.0f);
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, 0.2f, 0.2f, 1.0f);

        Matrix.setIdentityM(transMatrix, 0);
        Matrix.translateM(transMatrix, 0, x, y, -17f);

        // These four multiplies build P·V·T·R·S. The scale of 0.2 makes the quad 0.4 wide and 0.2
        // tall, then it is rotated about z, moved to (x, y, -17), and view and projection are
        // applied. No multiply writes into a matrix it reads from.
        Matrix.multiplyMM(mvpMatrix, 0, mMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(mMatrix, 0, transMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(scaleMatrix, 0, mVMatrix, 0, mMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, scaleMatrix, 0);


        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(uAlphaHandle, alpha);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // The six indices draw both triangles with the glow texture bound just above.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indicesData.length, GLES20.GL_UNSIGNED_SHORT, indices);
    }
}
