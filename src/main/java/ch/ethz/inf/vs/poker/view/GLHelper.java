package ch.ethz.inf.vs.poker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Small OpenGL ES 2.0 helpers shared by the overlay renderers and their objects: shader programs,
 * error checks and textures made from resources or drawables.
 */
public class GLHelper {

	private static final String TAG = "GLHelper";

	/**
	 * Called on the GL thread once a queued texture upload has finished.
	 */
	public interface TextureLoadedHandler {
		void onLoaded(int texId);
	}

	private GLHelper() {
	}

	/**
	 * Compiles both shaders and links them into a program.
	 *
	 * @return the program id, or 0 if a shader did not compile or the program did not link (the
	 *         reason is logged)
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader vertex");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader fragment");
			GLES20.glLinkProgram(program);

			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		} else {
			Log.e(TAG, "Could not create program");
		}
		return program;
	}

	/**
	 * @return the shader id, or 0 if it did not compile
	 */
	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);

			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ": "
						+ GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		} else {
			Log.e(TAG, "Could not create shader " + shaderType);
		}
		return shader;
	}

	/**
	 * Logs the first pending GL error and throws it as a RuntimeException naming the operation.
	 */
	public static void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	/**
	 * Decodes a bitmap resource on the calling thread and queues its upload on the GL thread; the
	 * handler gets the new texture id there.
	 *
	 * @param square true to place the image at the left of a square texture as high as the image,
	 *        so a 48 x 72 card fills u 0 to 48/72 and v 0 to 1 (the texture coordinates of the
	 *        card quad); false to upload the image as it is
	 */
	public static void loadTexture(GLOverlayRenderer.EventQueuer q, Context context, int resId,
			final TextureLoadedHandler handler, boolean square) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Textures are sized by the quads they are drawn on, not by the screen density.
		options.inScaled = false;
		Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (decoded == null) {
			Log.e(TAG, "Could not decode texture resource " + resId);
			return;
		}

		final Bitmap bitmap;
		if (square) {
			int side = Math.max(decoded.getWidth(), decoded.getHeight());
			bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawBitmap(decoded, 0f, 0f, null);
			decoded.recycle();
		} else {
			bitmap = decoded;
		}

		q.queueEvent(new Runnable() {
			@Override
			public void run() {
				int texId = createTexture(bitmap);
				bitmap.recycle();
				handler.onLoaded(texId);
			}
		});
	}

	/**
	 * Draws the drawable into a new width x height ARGB bitmap and uploads it as a texture. Must run
	 * on the GL thread.
	 *
	 * @return the new texture id
	 */
	public static int drawToTexture(Drawable d, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, width, height);
		d.draw(canvas);

		int texId = createTexture(bitmap);
		bitmap.recycle();
		return texId;
	}

	/**
	 * Generates a texture with linear filtering and clamped edges (which non power of two sizes
	 * need in GLES 2) and uploads the bitmap into it. Must run on the GL thread.
	 */
	private static int createTexture(Bitmap bitmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int texId = textures[0];

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		checkGlError("texImage2D");
		return texId;
	}
}
