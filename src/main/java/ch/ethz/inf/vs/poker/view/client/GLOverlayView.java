package ch.ethz.inf.vs.poker.view.client;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.view.MyEGLConfigChooser;

import com.google.inject.Inject;

import roboguice.inject.InjectorProvider;

/**
 * Transparent OpenGL ES 2.0 surface on top of the window that hands card events to its injected
 * renderer.
 */
public class GLOverlayView extends GLSurfaceView implements ch.ethz.inf.vs.poker.view.GLOverlayRenderer.EventQueuer {

	@Inject private GLOverlayRenderer renderer;

	public GLOverlayView(Context context) {
		this(context, null);
	}

	public GLOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((InjectorProvider)context).getInjector().injectMembers(this);
	
		// Create an OpenGL ES 2.0 context
		this.setEGLContextClientVersion(2);

		// Choose EGL Config
		this.setEGLConfigChooser(new MyEGLConfigChooser());

		// We want translucent background
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Set the Renderer for drawing on the GLSurfaceView
		this.setRenderer(this.renderer);
		// The renderer needs this view to request frames, because the render mode below redraws
		// only on request.
		this.renderer.setView(this);
		
		// Render the view only when there is a change in the drawing data
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Fix z order (keeps rendering on top)
		this.setZOrderOnTop(true);  
	}

	public void receiveCards(Card a, Card b) {
		renderer.receiveCards(a, b);
	}

	public void flipCards() {
		renderer.flipCards();
	}

	public void fadeOutCards() {
		renderer.fadeOutCards();
	}

}
