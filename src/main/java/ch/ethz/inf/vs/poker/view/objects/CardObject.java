/*
 * Represents one card drawn as a textured quad that can slide, flip about its vertical axis and
 * fade out. The shader program, buffers and one texture come from a shared CardObjectResources
 * instance; the card itself only queues the loading of its own drawable. Each animation method
 * records start and end times in animation-clock milliseconds and sets one of three flags, and
 * every render advances the active animation before drawing. render reports whether an animation
 * is still running, so a caller can keep requesting frames.
 */
package ch.ethz.inf.vs.poker.view.objects;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.AnimationUtils;

import ch.ethz.inf.vs.poker.view.GLHelper;
import ch.ethz.inf.vs.poker.view.GLOverlayRenderer;

public class CardObject {
    private Context context;
    private CardObjectResources resources;

    /**
     * A value of -1 means the card has no drawable of its own, and nothing is loaded for it.
     */
    private final int resourceDrawable;


    private float x;
    private float y;
    private float z;
    private float angle;

    /**
     * Set once the load has been requested, not when it finishes, so initResource runs only once.
     */
    private boolean textureLoaded;

    public CardObject(Context context, int resourceDrawable, CardObjectResources r) {
        this.context = context;
        this.resourceDrawable = resourceDrawable;

        this.resources = r;
    }

    public void setResources(CardObjectResources r) {
        this.resources = r;
    }


    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    /**
     * Filled in by the load callback; stays -1 until then, and stays -1 for good when
     * resourceDrawable is -1.
     */
    private int textureIdBack = -1;

    private void initResource(GLOverlayRenderer.EventQueuer q) {

        if (resourceDrawable != -1) {
            GLHelper.loadTexture(q, context, resourceDrawable, new GLHelper.TextureLoadedHandler() {
                @Override
                public void onLoaded(int texId) {
                    textureIdBack = texId;
                }
            }, true);
        }

        textureLoaded = true;
    }

    /**
     * Timing shared by all three animation kinds, in AnimationUtils milliseconds; the methods
     * below set at most one of the three flags at a time.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private long startT;
    private long endT;
    private boolean animatingPos;

    private boolean animatingRot;
    private boolean fadingOut;

    private float targetAngle;

    /**
     * When set, a finished slide starts a 1000 ms fade.
     */
    private boolean fadeOutAfterAnimation;

    private float[] mMatrix = new float[16];
    private float[] transMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    /**
     * Drawing stops once this reaches 0, and nothing in this class raises it again.
     */
    private float alpha = 1f;

    /**
     * Ignored while any animation is running or still waiting for its start offset. Otherwise the
     * slide starts from the current position startOffset ms from now and lasts milis ms.
     */
    public void animateTo(float x, float y, long startOffset, long milis, boolean fadeOut) {
        if (animatingPos || animatingRot || fadingOut)
            return;

        animatingPos = true;
        startT = AnimationUtils.currentAnimationTimeMillis() + startOffset;
        endT = startT + milis;
        startX = this.x;
        startY = this.y;
        this.endX = x;
        this.endY = y;
        this.fadeOutAfterAnimation = fadeOut;
        animatingRot = false;
        fadingOut = false;
    }

    public void animateTo(float x, float y, long startOffset, long milis) {
        animateTo(x, y, startOffset, milis, false);
    }

    public void animateTo(float x, float y, long milis, boolean fadeOut) {
        animateTo(x, y, 0, milis, fadeOut);
    }

    public void animateTo(float x, float y, long milis) {
        animateTo(x, y, 0, milis, false);
    }

    /**
     * The target is taken relative to where the card is now; while an animation runs, the call is
     * ignored anyway.
     */
    public void animateToDelta(float deltaX, float deltaY, long startOffset, long milis) {
        animateTo(x + deltaX, y + deltaY, startOffset, milis);
    }

    public boolean isAnimating() {
        return animatingPos || animatingRot || fadingOut;
    }

    /**
     * Flips between 0 and -180 degrees: an angle of exactly 0 targets -180, and any other angle
     * targets 0. Unlike animateTo and fadeOut it does not wait; it cancels a running slide or
     * fade, leaving the card where it is.
     */
    public void rotate(long startOffset, long milis) {
        if(angle == 0) {
            targetAngle = -180;
        } else {
            targetAngle = 0;
        }

        startT = AnimationUtils.currentAnimationTimeMillis() + startOffset;
        endT = startT + milis;
        animatingRot = true;
        animatingPos = false;
        fadingOut = false;
    }

    /**
     * Like animateTo, this is ignored while another animation runs.
     */
    public void fadeOut(long startOffset, long milis) {
        if (isAnimating()) {
            return;
        }

        startT = AnimationUtils.currentAnimationTimeMillis() + startOffset;
        endT = startT + milis;
        fadingOut = true;
        animatingRot = false;
        animatingPos = false;
    }

    public void rotate(long milis) {
        rotate(0, milis);
    }

    /**
     * Advances whichever flag is set, checking slide first, then flip, then fade. Progress p is
     * elapsed time divided by duration; a negative p means the start offset has not passed yet, so
     * the card is left unchanged.
     */
    private void processAnimation() {
        if (animatingPos) {
            float p = (float) (AnimationUtils.currentAnimationTimeMillis() - startT) / (endT - startT);

            if (p < 0) {
                return;
            } else if (p >= 1) {
                p = 1;
                animatingPos = false;
                if (fadeOutAfterAnimation) {
                    fadingOut = true;
                    // The fade starts at once and lasts one second, reusing startT and endT.
                    startT = AnimationUtils.currentAnimationTimeMillis();
                    endT = AnimationUtils.currentAnimationTimeMillis() + 1000;
                }
            }

            //fake easing
            p = (float) Math.sin((p - 0.5) * Math.PI) / 2 + 0.5f;

            // The sine easing maps 0 to 0, 0.25 to about 0.146, 0.5 to 0.5 and 1 to 1, so motion
            // starts and ends slowly. The linear blend then lands exactly on the target at p = 1.
            x = startX * (1 - p) + endX * p;
            y = startY * (1 - p) + endY * p;
        } else if (animatingRot) {
            float p = (float) (AnimationUtils.currentAnimationTimeMillis() - startT) / (endT - startT);

            if (p < 0) {
                return;
            } else if (p >= 1) {
                p = 1;
                animatingRot = false;
            }

            //fake easing
            p = (float) Math.sin((p - 0.5) * Math.PI) / 2 + 0.5f;

            // Start and end come from the target, not from the current angle, so a flip begun from
            // a midway angle first jumps to the opposite end.
            float startA = targetAngle == -180 ? 0 : -180;
            float endA = targetAngle == -180 ? -180 : 0;

            angle = startA * (1 - p) + endA * p;

        } else if (fadingOut) {
            float p = (float) (AnimationUtils.currentAnimationTimeMillis() - startT) / (endT - startT);
            // Before startT the card stays as it is.
            if (p < 0) {
                return;
            }
            // Alpha falls as the square of the remaining fraction; for example, p = 0.5 gives
            // 0.25. Once p passes 1, alpha is clamped to 0 and the fade flag is cleared.
            alpha = 1 - p;
            if (alpha < 0) {
                alpha = 0;
                fadingOut = false;//on next iteration do not do anything
            } else {
                alpha = alpha * alpha;
            }
        }
    }

    /**
     * Returns false without drawing while the shared texture id is -1 or the card has faded out.
     * Otherwise it draws and returns true while an animation remains active.
     */
    public boolean render(GLOverlayRenderer.EventQueuer q, float[] mProjMatrix, float[] mVMatrix) {
        if (!textureLoaded)
            initResource(q);

        if (resources.textureId == -1 || alpha <= 0) {
            return false;
        }

        processAnimation();

        GLES20.glUseProgram(resources.program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Positions count floats, 0 for xyz and then 3 for uv, because glVertexAttribPointer reads
        // from the buffer's current position.
        resources.vertices.position(CardObjectResources.TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(resources.aPositionHandle, 3, GLES20.GL_FLOAT, false, CardObjectResources.TRIANGLE_VERTICES_DATA_STRIDE_BYTES, resources.vertices);
        GLHelper.checkGlError("glVertexAttribPointer maPosition");
        resources.vertices.position(CardObjectResources.TRIANGLE_VERTICES_DATA_UV_OFFSET);

        GLES20.glEnableVertexAttribArray(resources.aPositionHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maPositionHandle");

        GLES20.glVertexAttribPointer(resources.aTextureHandle, 2, GLES20.GL_FLOAT, false, CardObjectResources.TRIANGLE_VERTICES_DATA_STRIDE_BYTES, resources.vertices);
        GLHelper.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(resources.aTextureHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Rotation is about the y axis, so changing angle flips the card sideways; the final
        // matrix is P·V·T·R, with the translation to (x, y, z).
        Matrix.setRotateM(mMatrix, 0, angle, 0.0f, 1.0f, 0);

        Matrix.setIdentityM(transMatrix, 0);
        Matrix.translateM(transMatrix, 0, x, y, z);

        Matrix.multiplyMM(mvpMatrix, 0, transMatrix, 0, mMatrix, 0);
        Matrix.multiplyMM(mMatrix, 0, mVMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mMatrix, 0);

        GLES20.glUniformMatrix4fv(resources.uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(resources.uAlphaHandle, alpha);

        // Within ±90 degrees the shared resources texture is bound, and beyond that this card's
        // own texture; for example, an angle of -120 binds textureIdBack.
        if (Math.abs(angle) < 90) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources.textureId);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdBack);
        }

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, resources.indicesData.length, GLES20.GL_UNSIGNED_SHORT, resources.indices);

        // Evaluated after processAnimation, so the frame that completes an animation returns false
        // unless a follow-up fade has just started.
        return animatingRot || animatingPos || fadingOut;
    }
}
