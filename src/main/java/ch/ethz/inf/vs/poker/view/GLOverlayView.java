package ch.ethz.inf.vs.poker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.model.Hand;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.model.Table;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectorProvider;

/**
 * Transparent OpenGL ES 2.0 surface on top of the table that hands the game's card and chip
 * events to its injected renderer.
 */
public class GLOverlayView extends GLSurfaceView implements GLOverlayRenderer.EventQueuer {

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
		// The renderer needs this view to request frames and to queue texture uploads.
		this.renderer.setView(this);

		// Render the view only when there is a change in the drawing data
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Fix z order (keeps rendering on top)
		this.setZOrderOnTop(true);
	}

	public void setTable(Table table) {
		renderer.setTable(table);
	}

	public void distributeCards() {
		renderer.distributeCards();
	}

	public void drawFlop(Card a, Card b, Card c) {
		renderer.drawFlop(a, b, c);
	}

	public void drawTurn(Card card) {
		renderer.drawTurn(card);
	}

	public void drawRiver(Card card) {
		renderer.drawRiver(card);
	}

	public void setBet(Player player, int amount) {
		renderer.setBet(player, amount);
	}

	public void collapseBets() {
		renderer.collapseBets();
	}

	public void showCards(List<Player> players) {
		renderer.showCards(players);
	}

	public void showWinningHands(List<Hand> hands) {
		renderer.showWinningHands(hands);
	}

	public void movePotToPlayers(List<Player> winners, int chipsPerWinner, boolean potsLeft) {
		renderer.movePotToPlayers(winners, chipsPerWinner, potsLeft);
	}

	public void cleanup() {
		renderer.cleanup();
	}

}
