package ch.ethz.inf.vs.poker.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.animation.AnimationUtils;

import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.model.Hand;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.model.Table;
import ch.ethz.inf.vs.poker.util.CardResourceResolver;
import ch.ethz.inf.vs.poker.util.PlayerPositionEvaluator;
import ch.ethz.inf.vs.poker.view.objects.ActivePlayerHighlight;
import ch.ethz.inf.vs.poker.view.objects.CardObject;
import ch.ethz.inf.vs.poker.view.objects.CardObjectResources;
import ch.ethz.inf.vs.poker.view.objects.PotObject;
import ch.ethz.inf.vs.poker.view.objects.PotObjectResources;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the table's dealt cards, board cards, bets, pot and the active player's glow as a
 * translucent OpenGL overlay above the TableView. The game controller calls in from its own
 * threads while the GL thread draws, so every method that touches the objects is synchronized;
 * only onSurfaceCreated and onDrawFrame touch GL.
 * <p>
 * The camera looks along +z like the client's, so x is mirrored on screen and a card shows its
 * face at -180 degrees. Seat positions come in view pixels and are mapped onto the plane an
 * object is drawn in: chips and the glow at z = -17 (fixed in their classes), cards further away
 * at CARD_Z.
 */
public class GLOverlayRenderer implements GLSurfaceView.Renderer {

	/**
	 * Runs code on the GL thread; both overlay views implement it with GLSurfaceView.queueEvent.
	 */
	public interface EventQueuer {
		void queueEvent(Runnable r);
	}

	private static final float EYE_Z = -21f;
	private static final float NEAR = 3f;
	private static final float FAR = 100f;
	/** The plane PotObject and ActivePlayerHighlight translate to. */
	private static final float OBJECT_Z = -17f;
	private static final float CARD_Z = 9f;

	/** Distances in world units at CARD_Z; a card is 2 wide and 3 tall. */
	private static final float BOARD_SPACING = 2.3f;
	private static final float HOLE_CARD_OFFSET = 1.1f;
	private static final float LIFT = 1f;

	/** Distances as fractions of the view height, from a seat's edge towards the middle. */
	private static final float CARDS_INSET = 0.31f;
	private static final float SEAT_INSET = 0.1f;
	private static final float BET_SHIFT = 0.2f;
	private static final float POT_SHIFT = 0.4f;

	private static final long DEAL_STAGGER = 120;
	private static final long DEAL_MILLIS = 400;
	private static final long FLIP_STAGGER = 150;
	private static final long FLIP_MILLIS = 500;
	private static final long LIFT_MILLIS = 300;
	private static final long BET_MILLIS = 400;
	private static final long COLLECT_MILLIS = 500;
	private static final long WIN_MILLIS = 800;
	private static final long WIN_HOLD = 1500;
	private static final long FADE_MILLIS = 500;

	@Inject private CardResourceResolver resourceResolver;
	@Inject private PlayerPositionEvaluator positionEvaluator;

	private Context context;
	private GLOverlayView view;
	private Table table;

	private final float[] viewMatrix = new float[16];
	private final float[] projMatrix = new float[16];

	private int surfaceWidth, surfaceHeight;
	/** The size positions are computed for; see updateSize. */
	private float width, height;

	private CardObjectResources cardResources;
	private PotObjectResources potResources;
	private ActivePlayerHighlight highlight;

	/**
	 * A card on the table together with the spot it rests on, so that a lifted card can go back
	 * and a card can be rebuilt for a new GL context.
	 */
	private class TableCard {
		final Card card;
		final int drawable;
		final float x, y;
		CardObject object;
		boolean faceUp;
		boolean lifted;

		TableCard(Card card, float x, float y) {
			this.card = card;
			this.drawable = resourceResolver.getResource(card);
			this.x = x;
			this.y = y;
			this.object = newCardObject();
		}

		CardObject newCardObject() {
			CardObject c = new CardObject(context, drawable, cardResources);
			c.setZ(CARD_Z);
			c.setPosition(x, y);
			return c;
		}

		void flip(long startOffset) {
			if (!faceUp) {
				faceUp = true;
				object.rotate(startOffset, FLIP_MILLIS);
				busy(startOffset + FLIP_MILLIS);
			}
		}
	}

	/** Chips on their way somewhere, dropped once removeAt has passed. */
	private static class Flyer {
		final PotObject chips;
		final long removeAt;

		Flyer(PotObject chips, long removeAt) {
			this.chips = chips;
			this.removeAt = removeAt;
		}
	}

	private final Map<Player, TableCard[]> playerCards = new LinkedHashMap<Player, TableCard[]>();
	private final List<TableCard> boardCards = new ArrayList<TableCard>();
	private final List<TableCard> discardedCards = new ArrayList<TableCard>();
	private long discardUntil;

	private final Map<Player, PotObject> bets = new LinkedHashMap<Player, PotObject>();
	private final List<Flyer> flyers = new ArrayList<Flyer>();
	private PotObject pot;

	/** Frames are requested at least until this time. */
	private long busyUntil;

	@Inject
	public GLOverlayRenderer(Context context) {
		this.context = context;
	}

	public void setView(GLOverlayView view) {
		this.view = view;
	}

	public synchronized void setTable(Table table) {
		this.table = table;
		requestRender();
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

		updateSize();
		long now = now();
		boolean requestNextFrame = now < busyUntil;

		// The glow pulses, so frames keep coming while a player is active.
		PlayerPositionEvaluator.PlayerPosition active = table == null ? null : seatOf(table.getActivePlayer());
		if (active != null && highlight != null) {
			highlight.setPosition(worldX(active.x, OBJECT_Z), worldY(active.y, OBJECT_Z), active.rotation);
			highlight.render(view, projMatrix, viewMatrix);
			requestNextFrame = true;
		}

		// Painter's order without depth test: cards, then the pot, bets and moving chips on top.
		if (now >= discardUntil) {
			discardedCards.clear();
		}
		for (TableCard c : discardedCards) {
			requestNextFrame |= c.object.render(view, projMatrix, viewMatrix);
		}
		for (TableCard c : boardCards) {
			requestNextFrame |= c.object.render(view, projMatrix, viewMatrix);
		}
		for (TableCard[] cards : playerCards.values()) {
			for (TableCard c : cards) {
				requestNextFrame |= c.object.render(view, projMatrix, viewMatrix);
			}
		}

		if (pot != null) {
			pot.render(view, projMatrix, viewMatrix);
		}
		for (PotObject bet : bets.values()) {
			bet.render(view, projMatrix, viewMatrix);
		}
		for (Iterator<Flyer> it = flyers.iterator(); it.hasNext(); ) {
			Flyer f = it.next();
			if (now >= f.removeAt) {
				it.remove();
			} else {
				f.chips.render(view, projMatrix, viewMatrix);
				requestNextFrame = true;
			}
		}

		if (requestNextFrame) {
			view.requestRender();
		}
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		surfaceWidth = width;
		surfaceHeight = height;
		float ratio = (float) width / height;

		Matrix.frustumM(projMatrix, 0, -ratio, ratio, -1, 1, NEAR, FAR);
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set the camera position (View matrix): looking along +z like the client's camera
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, EYE_Z, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		// GL resources belong to the new context, so they are rebuilt here: cards get new
		// objects in their resting state, chips get their textures drawn again.
		cardResources = new CardObjectResources();
		cardResources.init(view, context);
		potResources = new PotObjectResources();
		potResources.init();
		highlight = new ActivePlayerHighlight(context);

		discardedCards.clear();
		for (TableCard c : allCards()) {
			c.object = c.newCardObject();
			c.object.setPosition(c.x, c.lifted ? c.y + LIFT : c.y);
			c.object.setAngle(c.faceUp ? -180 : 0);
		}

		List<PotObject> chips = new ArrayList<PotObject>(bets.values());
		for (Flyer f : flyers) {
			chips.add(f.chips);
		}
		if (pot != null) {
			chips.add(pot);
		}
		for (PotObject p : chips) {
			p.setResources(potResources);
			p.setChips(view, p.getChips());
		}
	}

	/**
	 * Deals two cards face down from the middle of the table to every active player.
	 */
	public synchronized void distributeCards() {
		discardCards();
		updateSize();

		List<Player> players = table.getActivePlayers();
		float deckX = worldX(width / 2, CARD_Z);
		float deckY = worldY(height / 2, CARD_Z);
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			PlayerPositionEvaluator.PlayerPosition seat = seatOf(p);
			if (seat == null) {
				continue;
			}
			float x = worldX(seat.x, CARD_Z);
			float y = worldY(seat.y + inwards(seat) * CARDS_INSET * height, CARD_Z);
			// World x grows to the left on screen, so the first card is the left one.
			TableCard[] cards = {
					new TableCard(p.getCard1(), x + HOLE_CARD_OFFSET, y),
					new TableCard(p.getCard2(), x - HOLE_CARD_OFFSET, y)
			};
			for (int k = 0; k < cards.length; k++) {
				long offset = (k * players.size() + i) * DEAL_STAGGER;
				cards[k].object.setPosition(deckX, deckY);
				cards[k].object.animateTo(cards[k].x, cards[k].y, offset, DEAL_MILLIS);
				busy(offset + DEAL_MILLIS);
			}
			playerCards.put(p, cards);
		}
		requestRender();
	}

	public synchronized void drawFlop(Card a, Card b, Card c) {
		addBoardCard(a, 0, 0);
		addBoardCard(b, 1, FLIP_STAGGER);
		addBoardCard(c, 2, 2 * FLIP_STAGGER);
		requestRender();
	}

	public synchronized void drawTurn(Card card) {
		addBoardCard(card, 3, 0);
		requestRender();
	}

	public synchronized void drawRiver(Card card) {
		addBoardCard(card, 4, 0);
		requestRender();
	}

	/**
	 * Shows the player's bet of this round as a chip stack in front of the seat. A bet that
	 * arrives after the round's bets were collected (the player's bet is back at 0) is ignored.
	 */
	public synchronized void setBet(Player player, int amount) {
		if (amount <= 0 || player.getCurrentBet() == 0) {
			return;
		}
		updateSize();

		PotObject bet = bets.get(player);
		if (bet == null) {
			PlayerPositionEvaluator.PlayerPosition seat = seatOf(player);
			if (seat == null) {
				return;
			}
			bet = new PotObject(context, potResources);
			bet.setPosition(worldX(seat.x, OBJECT_Z),
					worldY(seat.y + inwards(seat) * SEAT_INSET * height, OBJECT_Z));
			bet.animateTo(worldX(seat.x + BET_SHIFT * height, OBJECT_Z),
					worldY(seat.y + inwards(seat) * CARDS_INSET * height, OBJECT_Z), BET_MILLIS);
			busy(BET_MILLIS);
			bets.put(player, bet);
		}
		bet.setChips(view, amount);
		requestRender();
	}

	/**
	 * Moves all bets into the pot, which then shows the table's total.
	 */
	public synchronized void collapseBets() {
		updateSize();
		float x = potX();
		float y = potY();
		for (PotObject bet : bets.values()) {
			bet.animateTo(x, y, COLLECT_MILLIS);
			flyers.add(new Flyer(bet, now() + COLLECT_MILLIS));
		}
		busy(COLLECT_MILLIS);
		bets.clear();

		int total = table.getTotalPotSize();
		if (total > 0) {
			if (pot == null) {
				pot = new PotObject(context, potResources);
				pot.setPosition(x, y);
			}
			pot.setChips(view, total);
		}
		requestRender();
	}

	/**
	 * Turns the given players' cards face up, one after the other.
	 */
	public synchronized void showCards(List<Player> players) {
		long offset = 0;
		for (Player p : players) {
			TableCard[] cards = playerCards.get(p);
			if (cards == null) {
				continue;
			}
			for (TableCard c : cards) {
				if (!c.faceUp) {
					c.flip(offset);
					offset += FLIP_STAGGER;
				}
			}
		}
		requestRender();
	}

	/**
	 * Lifts the cards that make up the winning hands (board cards and the winners' own cards);
	 * cards lifted for an earlier pot that are not part of these hands go back down.
	 */
	public synchronized void showWinningHands(List<Hand> hands) {
		Set<TableCard> winning = new HashSet<TableCard>();
		for (Hand hand : hands) {
			List<TableCard> candidates = new ArrayList<TableCard>(boardCards);
			TableCard[] own = playerCards.get(hand.getPlayer());
			if (own != null) {
				for (TableCard c : own) {
					candidates.add(c);
				}
			}
			Card[] handCards = {hand.getActiveCard1(), hand.getActiveCard2(), hand.getActiveCard3(),
					hand.getActiveCard4(), hand.getActiveCard5()};
			for (Card card : handCards) {
				for (TableCard c : candidates) {
					if (c.card.equals(card)) {
						winning.add(c);
					}
				}
			}
		}

		for (TableCard c : allCards()) {
			boolean lift = winning.contains(c);
			if (lift != c.lifted) {
				c.lifted = lift;
				c.object.animateTo(c.x, lift ? c.y + LIFT : c.y, LIFT_MILLIS);
			}
		}
		busy(LIFT_MILLIS);
		requestRender();
	}

	/**
	 * Moves chipsPerWinner chips from the pot to each winner's seat.
	 *
	 * @param potsLeft true while other pots are still to be handed out: the pot stays in the middle
	 *        with what is left and new chip stacks fly to the winners. False for the last pot: the
	 *        pot stack itself flies to the first winner, so no empty pot is left behind.
	 */
	public synchronized void movePotToPlayers(List<Player> winners, int chipsPerWinner, boolean potsLeft) {
		updateSize();

		int moved = 0;
		for (Player p : winners) {
			PotObject chips;
			if (!potsLeft && pot != null) {
				chips = pot;
				pot = null;
			} else {
				chips = new PotObject(context, potResources);
				chips.setPosition(potX(), potY());
			}
			chips.setChips(view, chipsPerWinner);
			moved += chipsPerWinner;

			PlayerPositionEvaluator.PlayerPosition seat = seatOf(p);
			if (seat != null) {
				chips.animateTo(worldX(seat.x, OBJECT_Z),
						worldY(seat.y + inwards(seat) * SEAT_INSET * height, OBJECT_Z), WIN_MILLIS);
			}
			flyers.add(new Flyer(chips, now() + WIN_MILLIS + WIN_HOLD));
		}
		busy(WIN_MILLIS + WIN_HOLD);

		if (pot != null) {
			int rest = pot.getChips() - moved;
			if (potsLeft && rest > 0) {
				pot.setChips(view, rest);
			} else {
				pot = null;
			}
		}
		requestRender();
	}

	/**
	 * Fades out all cards and removes all chips at the end of a hand.
	 */
	public synchronized void cleanup() {
		discardCards();
		bets.clear();
		flyers.clear();
		pot = null;
		requestRender();
	}

	private void addBoardCard(Card card, int index, long flipOffset) {
		updateSize();
		// Index 0 is the leftmost card; world x grows to the left on screen.
		float x = worldX(width / 2, CARD_Z) - (index - 2) * BOARD_SPACING;
		float y = worldY(height / 2, CARD_Z);
		TableCard c = new TableCard(card, x, y);
		boardCards.add(c);
		c.flip(flipOffset);
	}

	private void discardCards() {
		List<TableCard> cards = allCards();
		for (TableCard c : cards) {
			c.object.fadeOut(0, FADE_MILLIS);
		}
		discardedCards.addAll(cards);
		discardUntil = now() + FADE_MILLIS + 100;
		busy(FADE_MILLIS + 100);
		playerCards.clear();
		boardCards.clear();
	}

	private List<TableCard> allCards() {
		List<TableCard> cards = new ArrayList<TableCard>(boardCards);
		for (TableCard[] own : playerCards.values()) {
			for (TableCard c : own) {
				cards.add(c);
			}
		}
		return cards;
	}

	private PlayerPositionEvaluator.PlayerPosition seatOf(Player player) {
		if (table == null || player == null) {
			return null;
		}
		return positionEvaluator.evaluate(table.getPlayers(), player, width, height);
	}

	/** 1 for the seats along the top edge, -1 for those along the bottom: pixel y towards the middle. */
	private static float inwards(PlayerPositionEvaluator.PlayerPosition seat) {
		return seat.rotation == 180 ? 1 : -1;
	}

	private float potX() {
		return worldX(width / 2 + POT_SHIFT * height, OBJECT_Z);
	}

	private float potY() {
		return worldY(height / 2, OBJECT_Z);
	}

	/**
	 * Maps a view pixel x onto the plane at depth z. The frustum spans ±1 vertically at the near
	 * plane, so at distance d from the eye the view is 2 * d / NEAR world units high.
	 */
	private float worldX(float px, float z) {
		return -(2 * px - width) / height * (z - EYE_Z) / NEAR;
	}

	private float worldY(float py, float z) {
		return (height - 2 * py) / height * (z - EYE_Z) / NEAR;
	}

	/**
	 * Uses the surface size once known, else the view's size, else a 1280 x 800 table, so that
	 * calls before layout still work.
	 */
	private void updateSize() {
		if (surfaceWidth > 0 && surfaceHeight > 0) {
			width = surfaceWidth;
			height = surfaceHeight;
		} else if (view.getWidth() > 0 && view.getHeight() > 0) {
			width = view.getWidth();
			height = view.getHeight();
		} else {
			width = 1280;
			height = 800;
		}
	}

	private void busy(long millis) {
		busyUntil = Math.max(busyUntil, now() + millis);
	}

	private static long now() {
		return AnimationUtils.currentAnimationTimeMillis();
	}

	private void requestRender() {
		view.requestRender();
	}
}
