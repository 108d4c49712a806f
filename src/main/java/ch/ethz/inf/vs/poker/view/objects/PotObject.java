/*
 * Shows a poker pot as a textured square with a chip picture and the chip count, and slides it
 * between positions. setChips stores the count and hands a texture rebuild to the queuer; until
 * that rebuild has set textureId, render draws nothing. Each render call first advances any
 * running position animation, then binds the shared program, geometry and indices from
 * PotObjectResources. The MVP matrix is rebuilt from x and y on every frame.
 */
package ch.ethz.inf.vs.poker.view.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.AnimationUtils;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.view.GLHelper;
import ch.ethz.inf.vs.poker.view.GLOverlayRenderer;

public class PotObject {
	private Context context;
    private PotObjectResources resources;

    /**
     * -1 means no texture has been built yet, and render returns early while it stays -1.
     */
    private int textureId = -1;

    private float x, y;

    /**
     * Start and end points and times of the current slide; only valid while animatingPos is true.
     */
    private boolean animatingPos;
    private float startX, startY, endX, endY;
    private long startT, endT;

    private int chips;
    /**
     * Scratch matrices reused on every frame, so render allocates no arrays.
     */
    private float[] transMatrix = new float[16];
    private float[] scaleMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    public PotObject(Context context, PotObjectResources resources) {
        this.context = context;
        this.resources = resources;
    }

	public void setResources(PotObjectResources res) {
		this.resources = res;
	}

    public int getChips() {
        return chips;
    }

    /**
     * The count is stored at once, but the texture is rebuilt only when the queued Runnable runs.
     * Until then render keeps drawing the old number.
     */
    public void setChips(GLOverlayRenderer.EventQueuer queuer, int chips) {
        this.chips = chips;
        queuer.queueEvent(new Runnable() {
			@Override
			public void run() {
				updateTexture();
			}
        });
    }

    private void updateTexture() {
		// Paints a 128 by 128 image: the chip bitmap at the top left corner, with the count
		// centred horizontally at x 57 and baseline y 65.
		textureId = GLHelper.drawToTexture(new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				Paint textPaint = new Paint();
				textPaint.setTextSize(30);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textPaint.setColor(0xFFFFFFFF);
				textPaint.setAntiAlias(true);
				textPaint.setStrokeWidth(4);
				// The number is drawn twice, first as a 4 pixel white stroke and then as a red
				// fill on top, which gives an outlined label.
				textPaint.setStyle(Paint.Style.STROKE);
				canvas.drawBitmap(((BitmapDrawable)context.getResources()
						.getDrawable(R.drawable.chip)).getBitmap(), 0f, 0f, null);
				canvas.drawText(Integer.toString(chips), 57, 65, textPaint);
				textPaint.setColor(0xFFDB1B20);
				textPaint.setStyle(Paint.Style.FILL);
				canvas.drawText(Integer.toString(chips), 57, 65, textPaint);
			}

			@Override
			public void setAlpha(int alpha) {}
			@Override
			public void setColorFilter(ColorFilter cf) {}
			@Override
			public int getOpacity() {return 0;}
		}, 128, 128);
        
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The start point is the current position, so starting a new slide mid-animation continues
     * from wherever the pot is now. The start argument delays the slide by that many milliseconds.
     */
    public void animateTo(float x, float y, long start, long milis) {
    	this.animatingPos = true;
    	this.startT = AnimationUtils.currentAnimationTimeMillis() + start;
    	this.endT = this.startT + milis;
    	this.startX = this.x;
    	this.startY = this.y;
    	this.endX = x;
    	this.endY = y;
    }

    public void animateTo(float x, float y, long milis) {
		animateTo(x, y, 0, milis);
    }
    
    private void processAnimation() {
		if(this.animatingPos) {
            // Fraction of the slide that has elapsed. It is negative during the delay, and 1 or
            // more once the slide is over, which clamps it and ends the animation.
            float t = (float)(AnimationUtils.currentAnimationTimeMillis() - this.startT) / (this.endT - this.startT);
            if(t < 0) return;
            if(t >= 1) {
                t = 1f;
                this.animatingPos = false;
            }
            // Sine easing maps 0 to 0 and 1 to 1, slow at both ends; for example a raw 0.25
            // becomes 0.5 + sin(-0.25π)/2 ≈ 0.146.
            t = (float)(0.5 + Math.sin((t - 0.5) * Math.PI) / 2);
            this.x = (this.startX * (1 - t)) + (this.endX * t);
            this.y = (this.startY * (1 - t)) + (this.endY * t);
		}
    }

    public void render(GLOverlayRenderer.EventQueuer queuer, float[] projMatrix, float[] viewMatrix) {
    	if(this.textureId == -1)
    		return;
        processAnimation();
        GLES20.glUseProgram(this.resources.program);

        //maps the texture (sampler2D) to the active texture with the normal
        //identifier GLES20.GL_TEXTURE0 (0x84C0) (counting starts at zero)
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
        // Vertices are interleaved with a stride of 5 floats (20 bytes): 3 position floats, then 2
        // texture floats starting at float offset 3.
        this.resources.vertices.position(0);
         GLES20.glVertexAttribPointer(this.resources.aPositionHandle, 3, GLES20.GL_FLOAT, false,
                          5 * Float.SIZE / 8, this.resources.vertices);

        GLHelper.checkGlError("glVertexAttribPointer maPosition");
        this.resources.vertices.position(3);
        GLES20.glEnableVertexAttribArray(this.resources.aPositionHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maPositionHandle");
        GLES20.glVertexAttribPointer(this.resources.aTextureHandle, 2, GLES20.GL_FLOAT, false,
                5 * Float.SIZE / 8, this.resources.vertices);
        GLHelper.checkGlError("glVertexAttribPointer maTextureHandle");

        GLES20.glEnableVertexAttribArray(this.resources.aTextureHandle);
        GLHelper.checkGlError("glEnableVertexAttribArray maTextureHandle");

        // The quad is shrunk to 0.1 in x and y, then moved to (x, y, -17); the result is proj ×
        // view × translate × scale.
        Matrix.setIdentityM(this.scaleMatrix, 0);
        
        Matrix.scaleM(this.scaleMatrix, 0, 0.1f, 0.1f, 1);
        Matrix.setIdentityM(this.transMatrix, 0);
        Matrix.translateM(this.transMatrix, 0, this.x, this.y, -17f);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.transMatrix,0, this.scaleMatrix, 0);
        // transMatrix is reused here as scratch space to hold view × model.
        Matrix.multiplyMM(this.transMatrix, 0, viewMatrix, 0, this.mvpMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, projMatrix, 0, this.transMatrix, 0);

        GLES20.glUniformMatrix4fv(this.resources.uMVPMatrixHandle, 1, false, this.mvpMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.resources.indicesData.length,
                GLES20.GL_UNSIGNED_SHORT, this.resources.indices);
    }
}
