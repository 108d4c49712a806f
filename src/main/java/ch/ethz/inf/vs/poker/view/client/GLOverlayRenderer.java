/*
 * Renders a player's two cards with OpenGL ES 2.0, drawn only on demand: receiveCards, flipCards
 * and fadeOutCards set up card animations and request a render, and onDrawFrame keeps requesting
 * frames while either card's render call returns true. setView must be called before any of these,
 * since every path uses the view. The synchronized methods stop the GL thread and callers from
 * reading and replacing the two card objects at the same time.
 */
package ch.ethz.inf.vs.poker.view.client;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.util.CardResourceResolver;
import ch.ethz.inf.vs.poker.view.objects.CardObject;
import ch.ethz.inf.vs.poker.view.objects.CardObjectResources;

import com.google.inject.Inject;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLOverlayRenderer implements GLSurfaceView.Renderer {
	
	@Inject private CardResourceResolver resourceResolver;
	
	private Context context;
	private GLOverlayView view;

	private final float[] viewMatrix = new float[16];
	private final float[] projMatrix = new float[16];

	private CardObject c1, c2;
	private float ratio;
	private CardObjectResources resources;

	@Inject
	public GLOverlayRenderer(Context context) {
		this.context = context;
	}

	public void setView(GLOverlayView view) {
		this.view = view;
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// Clear screen
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);

		// Enable blending
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		boolean requestNextFrame = false;
		if (c2 != null && c1 != null) {
			
			// The draw order swaps once the first card's angle passes -90, so the overlap between
			// the two cards changes during the flip.
			if (c1.getAngle() > -90) {
				requestNextFrame |= c1.render(view, projMatrix, viewMatrix);
				requestNextFrame |= c2.render(view, projMatrix, viewMatrix);
			} else {
				requestNextFrame |= c2.render(view, projMatrix, viewMatrix);
				requestNextFrame |= c1.render(view, projMatrix, viewMatrix);
			}
		}
		if (requestNextFrame) {
			view.requestRender();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// The frustum spans -ratio to ratio horizontally and -1 to 1 vertically so shapes keep
		// their aspect, e.g. 1280 by 720 gives a ratio of about 1.78.
		ratio = (float) width / height;

		// This projection matrix is applied to object coordinates
		// in the onDrawFrame() method
		Matrix.frustumM(projMatrix, 0, -ratio, ratio, -1, 1, 3, 100);
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set the camera position (View matrix)
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, -10, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		// Resources are rebuilt on each surface creation and handed to any cards that already
		// exist.
		resources = new CardObjectResources();
		resources.init(view, context);
		if (c1 != null) {
			c1.setResources(resources);
		}
		if (c2 != null) {
			c2.setResources(resources);
		}
	}
	
	public synchronized void receiveCards(Card a, Card b) {
		this.c1 = new CardObject(context, resourceResolver.getResource(a), resources);
		this.c2 = new CardObject(context, resourceResolver.getResource(b), resources);

		// Both cards start at y 10 and are animated toward their target positions.
		c1.setPosition(-0.3f, 10f);
		c2.setPosition(0.3f, 10f);
		
		c1.animateTo(-0.3f, 1f, 1000, 500);
		c2.animateTo(0.3f, 1.5f, 0, 500);
		
		view.requestRender();
	}
	
	public synchronized void flipCards() {
		if (c1 == null || c2 == null)
			return;
		
		// A flip only starts when neither card is still animating.
		if (!c1.isAnimating() && !c2.isAnimating()) {
			c1.rotate(500);
			c2.rotate(75, 500);
			view.requestRender();
		}
	}
	
	public synchronized void fadeOutCards() {
		if (c1 == null || c2 == null)
			return;
		
		c1.fadeOut(0, 500);
		c2.fadeOut(0, 500);
		view.requestRender();
	}
	
	
}
