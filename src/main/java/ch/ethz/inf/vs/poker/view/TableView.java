/*
 * Draws a poker table onto an Android canvas: for each player of the set table it asks the
 * injected position evaluator for a position and rotation, then draws that player's seat circle,
 * last action, name and chip count, followed by the dealer button at the dealer's position and an
 * optional centred message. The constructor needs a context that provides an injector, and it
 * prepares all paints, sized relative to a 1280-pixel-wide screen, and the bitmaps that drawing
 * reuses. Most text is drawn twice, a background copy shifted by a few pixels and then the
 * foreground copy on top, which gives a shadow.
 */
package ch.ethz.inf.vs.poker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.model.Table;
import ch.ethz.inf.vs.poker.util.PlayerPositionEvaluator;

import com.google.inject.Inject;

import roboguice.inject.InjectorProvider;

public class TableView extends View {

	/**
	 * Null until setTable is called; while null, onDraw draws only the message.
	 */
	private Table table;

	/**
	 * Filled by the injector in the constructor; given the player list, one player and the view
	 * size, it returns the x, y and rotation used as that player's drawing origin.
	 */
	@Inject PlayerPositionEvaluator positionEvaluator;

	// Paints
	private Paint namePaintInactiveForeground = new Paint();
	/**
	 * Each Background paint draws the shadow copy behind its matching Foreground paint; the Folded
	 * variants use colours with 0x99 alpha, so folded players appear faded.
	 */
	private Paint namePaintInactiveBackground = new Paint();
	private Paint namePaintActiveForeground = new Paint();
	private Paint namePaintActiveBackground = new Paint();
	private Paint namePaintFoldedForeground = new Paint();
	private Paint namePaintFoldedBackground = new Paint();
	private Paint chipPaintForeground = new Paint();
	private Paint chipPaintBackground = new Paint();
	private Paint chipPaintFoldedForeground = new Paint();
	private Paint chipPaintFoldedBackground = new Paint();
	private Paint actionPaint = new Paint();
	private Paint actionFoldedPaint = new Paint();
	private Paint messagePaintForeground = new Paint();
	private Paint messagePaintBackground = new Paint();

	// Display metrics and bitmaps
	private float scale;
	/**
	 * Multiplies the shadow offsets, so the shadow keeps the same physical size on screens of
	 * different density.
	 */
	private float density;
	/**
	 * Top variants are used for players rotated by 180 degrees and bottom variants for every other
	 * rotation; the inactive ones are used for folded players.
	 */
	private Bitmap activePlayerTop;
	private Bitmap activePlayerBottom;
	private Bitmap inactivePlayerTop;
	private Bitmap inactivePlayerBottom;
	private Bitmap activeStatus;
	private Bitmap inactiveStatus;
	private Bitmap dealerButton;

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((InjectorProvider) context).getInjector().injectMembers(this);

		// Get display metrics
		scale = getResources().getDisplayMetrics().widthPixels / 1280f;
		density = getResources().getDisplayMetrics().density;

		// Set proper text sizes
		namePaintInactiveForeground.setTextSize(scale * 80f);
		namePaintInactiveBackground.setTextSize(scale * 80f);
		namePaintActiveForeground.setTextSize(scale * 80f);
		namePaintActiveBackground.setTextSize(scale * 80f);
		namePaintFoldedForeground.setTextSize(scale * 80f);
		namePaintFoldedBackground.setTextSize(scale * 80f);
		chipPaintForeground.setTextSize(scale * 40f);
		chipPaintBackground.setTextSize(scale * 40f);
		chipPaintFoldedForeground.setTextSize(scale * 40f);
		chipPaintFoldedBackground.setTextSize(scale * 40f);
		actionPaint.setTextSize(scale * 50f);
		actionFoldedPaint.setTextSize(scale * 50f);
		messagePaintForeground.setTextSize(scale * 70f);
		messagePaintBackground.setTextSize(scale * 70f);

		// Set text align to center
		namePaintInactiveForeground.setTextAlign(Paint.Align.CENTER);
		namePaintInactiveBackground.setTextAlign(Paint.Align.CENTER);
		namePaintActiveForeground.setTextAlign(Paint.Align.CENTER);
		namePaintActiveBackground.setTextAlign(Paint.Align.CENTER);
		namePaintFoldedForeground.setTextAlign(Paint.Align.CENTER);
		namePaintFoldedBackground.setTextAlign(Paint.Align.CENTER);
		chipPaintForeground.setTextAlign(Paint.Align.CENTER);
		chipPaintBackground.setTextAlign(Paint.Align.CENTER);
		chipPaintFoldedForeground.setTextAlign(Paint.Align.CENTER);
		chipPaintFoldedBackground.setTextAlign(Paint.Align.CENTER);
		actionPaint.setTextAlign(Paint.Align.CENTER);
		actionFoldedPaint.setTextAlign(Paint.Align.CENTER);
		messagePaintBackground.setTextAlign(Paint.Align.CENTER);
		messagePaintForeground.setTextAlign(Paint.Align.CENTER);

		// Set colors
		namePaintInactiveForeground.setColor(0xFF0A2E00);
		namePaintInactiveBackground.setColor(0xFF37AA01);
		namePaintActiveForeground.setColor(0xFF48D501);
		namePaintActiveBackground.setColor(0xFF041300);
		namePaintFoldedForeground.setColor(0xFF1A3115);
		namePaintFoldedBackground.setColor(0x99AAAAAA);

		chipPaintForeground.setColor(0xFFC9FFBA);
		chipPaintBackground.setColor(0xFF0B3500);
		chipPaintFoldedForeground.setColor(0x99FFFFFF);
		chipPaintFoldedBackground.setColor(0x99535353);

		actionPaint.setColor(0xFFA6D898);
		actionFoldedPaint.setColor(0x99A6D898);

		messagePaintForeground.setColor(0xFFBDFCAD);
		messagePaintBackground.setColor(0xFF061E00);
		
		// Set Typefaces
		namePaintInactiveForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		namePaintInactiveBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		namePaintActiveForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		namePaintActiveBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		namePaintFoldedForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		namePaintFoldedBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		chipPaintForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		chipPaintBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		chipPaintFoldedForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		chipPaintFoldedBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		actionPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		actionFoldedPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		messagePaintBackground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		messagePaintForeground.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// Get bitmaps
		this.activePlayerTop = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_circle_top)).getBitmap();
		this.activePlayerBottom = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_circle_bottom)).getBitmap();
		this.inactivePlayerTop = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_circle_top_inactive)).getBitmap();
		this.inactivePlayerBottom = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_circle_bottom_inactive)).getBitmap();
		this.activeStatus = ((BitmapDrawable) getResources().getDrawable(R.drawable.status)).getBitmap();
		this.inactiveStatus = ((BitmapDrawable) getResources().getDrawable(R.drawable.status_inactive)).getBitmap();
		this.dealerButton = ((BitmapDrawable) getResources().getDrawable(R.drawable.dealer_button)).getBitmap();
	}

	public void setTable(Table table) {
		this.table = table;
		// Requests a redraw so the new table is shown.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If a table is set, draw its players
		if (table != null) {
			// Draw each player
			for (Player player : table.getPlayers()) {
				// The evaluator gets the full player list so it can place this player relative to
				// the others.
				drawPlayer(canvas, this.positionEvaluator.evaluate(table.getPlayers(), player, this.getWidth(), this.getHeight()), player);
			}

			// Draw the dealer button
			drawDealerButton(canvas, this.positionEvaluator.evaluate(table.getPlayers(), table.getDealer(), this.getWidth(), this.getHeight()));
		}

		// Draw a message above the table
		if (textToShow != null) {
			// Moves the origin to the view centre; with centred alignment the message is centred
			// horizontally with its baseline at mid-height, and the background copy is shifted 2
			// pixels right and down as a shadow.
			canvas.save();
			canvas.translate(getWidth() / 2, getHeight() / 2);
			canvas.drawText(textToShow, 2, 2, messagePaintBackground);
			canvas.drawText(textToShow, 0, 0, messagePaintForeground);
			canvas.restore();
		}
	}

	/**
	 * Read only by onDraw; setMessage does not invalidate, so a new message appears on the next
	 * redraw.
	 */
	private String textToShow;

	public void setMessage(String message) {
		textToShow = message;
	}

	/**
	 * Works in the dealer's scaled and rotated frame, so the offset of 140 right and 35 up keeps
	 * the button on the same side of the seat for either rotation; the bitmap is then drawn
	 * centred on that point.
	 */
	private void drawDealerButton(Canvas canvas, PlayerPositionEvaluator.PlayerPosition position) {
		canvas.save();
		canvas.translate((int) position.x, (int) position.y);
		canvas.scale(scale, scale);
		canvas.rotate(position.rotation);
		canvas.translate(140f, -35f);
		canvas.drawBitmap(this.dealerButton, -this.dealerButton.getWidth() / 2, -this.dealerButton.getHeight() / 2, null);
		canvas.restore();
	}

	private void drawPlayer(Canvas canvas, PlayerPositionEvaluator.PlayerPosition position, Player player) {
		canvas.save();
		// The player's position becomes the origin for everything below; the outer save and
		// restore undo it for the next player.
		canvas.translate((int) position.x, (int) position.y);

		// Determine bitmaps
		Bitmap status;
		Bitmap player_circle;

		// No status plate or action text is drawn until the player has acted.
		if (player.getLastAction() == null)
			status = null;
		else if (!player.hasFolded())
			status = this.activeStatus;
		else
			status = this.inactiveStatus;

		// Players rotated 180 degrees use the top-side circle art.
		if (position.rotation == 180) {
			if (!player.hasFolded())
				player_circle = this.activePlayerTop;
			else
				player_circle = this.inactivePlayerTop;
		} else {
			if (!player.hasFolded())
				player_circle = this.activePlayerBottom;
			else
				player_circle = this.inactivePlayerBottom;
		}

		// Draw player_circle and action
		canvas.save();
		// The circle is drawn at 80 percent of the screen scale and before the rotation, since the
		// top and bottom bitmaps are already oriented: for rotation 180 it hangs down from the
		// origin, otherwise it sits above it.
		canvas.scale(scale * 0.8f, scale * 0.8f);
		canvas.drawBitmap(player_circle, -player_circle.getWidth() / 2, position.rotation == 180 ? 0 : -player_circle.getHeight(), null);
		canvas.rotate(position.rotation);

		if (status != null) {
			// After the rotation these fixed offsets put the status plate and the action label
			// above the seat in the player's own orientation.
			canvas.drawBitmap(status, -status.getWidth() / 2, -235, null);
			canvas.drawText(player.getLastAction().toString(), 0, -190, player.hasFolded() ? actionFoldedPaint : actionPaint);
		}
		canvas.restore();

		// Draw text
		canvas.rotate(position.rotation);
		// Negating the shadow offset for rotation 180 cancels the canvas rotation, so the shadow
		// falls toward the same screen direction at every seat; the active player's offset is
		// doubled, e.g. density 2 gives 4 pixels instead of 2.
		int rotationMultiplier = position.rotation == 180 ? -1 : 1;
		int translationMultiplier = player == table.getActivePlayer() ? rotationMultiplier * 2 : rotationMultiplier;

		// Calculate how much of the player's name is displayed before ellipsis
		String name = player.getName();
		// breakText counts how many leading characters fit in 350 units with the name paint; a
		// longer name is cut there and "..." appended, and displayedChars grows by 3 so the end
		// index passed to drawText covers the ellipsis.
		int displayedChars = namePaintActiveForeground.breakText(name, true, 350f, null);
		if (displayedChars < name.length()) {
			name = name.substring(0, displayedChars) + "...";
			displayedChars += 3;
		}

		// Background copy first so the foreground lands on top; a folded player gets the folded
		// paints even when active.
		canvas.drawText(name, 0, displayedChars, translationMultiplier * density * 1, 1 * density * translationMultiplier + (int) (-70 * scale),
				player.hasFolded() ? namePaintFoldedBackground : (player == table.getActivePlayer() ? namePaintActiveBackground : namePaintInactiveBackground));
		canvas.drawText(name, 0, displayedChars, 0, (int) (-70 * scale), player.hasFolded() ? namePaintFoldedForeground : (player == table.getActivePlayer() ? namePaintActiveForeground : namePaintInactiveForeground));

		// E.g. a chip count of 1500 gives "1500 Chips".
		String chipString = Integer.toString(player.getChipCount()) + " Chips";
		canvas.drawText(chipString, density * translationMultiplier * 1, 1 * density * translationMultiplier + (int) (-10 * scale), player.hasFolded() ? chipPaintFoldedBackground : chipPaintBackground);
		canvas.drawText(chipString, 0, (int) (-10 * scale), player.hasFolded() ? chipPaintFoldedForeground : chipPaintForeground);
		canvas.restore();
	}
}
