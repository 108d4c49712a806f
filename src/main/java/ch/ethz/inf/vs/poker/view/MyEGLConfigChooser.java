package ch.ethz.inf.vs.poker.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with an alpha channel, which the translucent overlays need.
 * It asks for RGBA 8888 with a 16 bit depth buffer, then RGBA 8888 without depth, then any
 * config with alpha.
 */
public class MyEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/** EGL_OPENGL_ES2_BIT, which EGL10 does not define. */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	/** EGL_RENDERABLE_TYPE, which EGL10 does not define either. */
	private static final int EGL_RENDERABLE_TYPE = 0x3040;

	private static final int[][] ATTRIBUTES = {
			{
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 16,
					EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			},
			{
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8,
					EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			},
			{
					EGL10.EGL_ALPHA_SIZE, 1,
					EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			}
	};

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		for (int[] attributes : ATTRIBUTES) {
			EGLConfig config = chooseConfig(egl, display, attributes);
			if (config != null) {
				return config;
			}
		}
		throw new IllegalArgumentException("No EGL config with alpha for OpenGL ES 2.0 found");
	}

	/**
	 * EGL also returns configs with more bits than asked for, sorted deepest first; an exact RGBA
	 * 8888 match is preferred, otherwise the first config is taken.
	 *
	 * @return the config, or null if none matches the attributes
	 */
	private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int[] attributes) {
		int[] numConfigs = new int[1];
		if (!egl.eglChooseConfig(display, attributes, null, 0, numConfigs) || numConfigs[0] <= 0) {
			return null;
		}

		EGLConfig[] configs = new EGLConfig[numConfigs[0]];
		if (!egl.eglChooseConfig(display, attributes, configs, configs.length, numConfigs)) {
			return null;
		}

		for (int i = 0; i < numConfigs[0]; i++) {
			EGLConfig config = configs[i];
			if (config != null
					&& getAttribute(egl, display, config, EGL10.EGL_RED_SIZE) == 8
					&& getAttribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == 8
					&& getAttribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == 8
					&& getAttribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == 8) {
				return config;
			}
		}
		return numConfigs[0] > 0 ? configs[0] : null;
	}

	private int getAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
			return value[0];
		}
		return 0;
	}
}
