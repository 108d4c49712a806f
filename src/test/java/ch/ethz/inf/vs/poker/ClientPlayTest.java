package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.ethz.inf.vs.poker.activity.ClientActivity;
import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Players play from their phones' ClientActivity against a real table on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientPlayTest {

    private ActivityController<LobbyActivity> lobby;
    private final List<ActivityController<ClientActivity>> phones = new ArrayList<>();

    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void leave() {
        for (ActivityController<ClientActivity> phone : phones) phone.pause().stop().destroy();
        // The lobby holds port 6942 until it is destroyed.
        if (lobby != null) lobby.pause().stop().destroy();
    }

    /** Hosts a table, joins a ClientActivity for each name and starts the game. */
    private List<ClientActivity> startTable(String... names) throws Exception {
        lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        List<ClientActivity> clients = new ArrayList<>();
        for (String name : names) {
            Intent join = new Intent().putExtra(ClientActivity.EXTRA_SERVER_ADDRESS, "127.0.0.1")
                    .putExtra(ClientActivity.EXTRA_PLAYER_NAME, name);
            phones.add(Robolectric.buildActivity(ClientActivity.class, join).setup());
            ClientActivity client = phones.get(phones.size() - 1).get();
            Phone.idleUntil(name + " joined", () -> text(client, R.id.winMessage).equals("Joined Game"));
            clients.add(client);
        }
        ListView list = lobby.get().findViewById(R.id.playerList);
        Phone.idleUntil("lobby lists all", () -> list.getAdapter().getCount() == names.length);
        lobby.get().findViewById(R.id.startButton).performClick();
        Robolectric.buildActivity(GameActivity.class, shadowOf(lobby.get()).getNextStartedActivity()).setup();
        clearLabels(clients);
        // GameActivity starts the game half a second after it is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return clients;
    }

    private static String text(ClientActivity client, int id) {
        return ((TextView) client.findViewById(id)).getText().toString();
    }

    /** Waits for the phone whose turn it is and returns it; labels are cleared to see the next turn. */
    private static ClientActivity turn(List<ClientActivity> clients, String endMessage) throws Exception {
        ClientActivity[] found = new ClientActivity[1];
        Phone.idleUntil("a turn", () -> {
            for (ClientActivity c : clients) {
                if (text(c, R.id.winMessage).equals(endMessage)) return true;
                if (text(c, R.id.bigButton).length() > 0) found[0] = c;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void clearLabels(List<ClientActivity> clients) {
        for (ClientActivity c : clients) ((Button) c.findViewById(R.id.bigButton)).setText("");
    }

    private static void tap(List<ClientActivity> clients, View button) {
        clearLabels(clients);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog raiseTo(ClientActivity client, String amount) {
        client.findViewById(R.id.raiseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (amount != null) ((EditText) dialog.findViewById(R.id.raise_dialog_amount)).setText(amount);
        return dialog;
    }

    /** Opens the raise dialog, cancels it and returns the amount it opened with. */
    private static String cancelledRaise(ClientActivity client) {
        AlertDialog dialog = raiseTo(client, null);
        String amount = ((EditText) dialog.findViewById(R.id.raise_dialog_amount)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return amount;
    }

    // Blinds, labels, the raise dialog's minimum, check, call, fold, a won pot, then all-in calls
    // and raises until the game is won.
    @Test
    public void playsTurnsFromTheButtons() throws Exception {
        List<ClientActivity> clients = startTable("Ann", "Bob");
        ClientActivity ann = clients.get(0);
        ClientActivity bob = clients.get(1);
        clients.get(1).findViewById(R.id.cardsView1).performClick();

        // Heads-up the dealer, Bob, posts the small blind and acts first.
        assertEquals(bob, turn(clients, null));
        assertEquals("990", text(bob, R.id.chipCountView));
        assertEquals("Call\n10", text(bob, R.id.bigButton));
        assertEquals("Raise", text(bob, R.id.raiseButton));
        assertEquals("30", cancelledRaise(bob));
        tap(clients, bob.findViewById(R.id.bigButton));
        assertEquals(ann, turn(clients, null));
        assertEquals("Check", text(ann, R.id.bigButton));
        tap(clients, ann.findViewById(R.id.bigButton));
        // After the flop nobody has bet: Bob may check or bet, and folds.
        assertEquals(bob, turn(clients, null));
        assertEquals("Check", text(bob, R.id.bigButton));
        assertEquals("Bet", text(bob, R.id.raiseButton));
        assertEquals("20", cancelledRaise(bob));   // not the 30 of the dialog cancelled before
        tap(clients, bob.findViewById(R.id.foldButton));
        Phone.idleUntil("Ann wins", () -> text(ann, R.id.winMessage).equals("You just won 40!"));
        assertEquals("1020", text(ann, R.id.chipCountView));
        assertEquals("980", text(bob, R.id.chipCountView));

        // Everyone goes all in until one player has every chip.
        for (int hand = 0; hand < 20; hand++) {
            ClientActivity next = turn(clients, "You won the game!");
            if (next == null) break;
            if (text(next, R.id.bigButton).equals("All in")) {
                assertEquals(View.INVISIBLE, next.findViewById(R.id.raiseButton).getVisibility());
                tap(clients, next.findViewById(R.id.bigButton));
            } else if (text(next, R.id.raiseButton).equals("All in")) {
                // The smallest raise costs every chip: the stack goes in without the dialog.
                tap(clients, next.findViewById(R.id.raiseButton));
            } else {
                String chips = text(next, R.id.chipCountView);
                AlertDialog dialog = raiseTo(next, "5000");
                assertEquals(chips, ((EditText) dialog.findViewById(R.id.raise_dialog_amount)).getText().toString());
                tap(clients, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            }
        }
        ClientActivity winner = text(ann, R.id.winMessage).equals("You won the game!") ? ann : bob;
        ClientActivity loser = winner == ann ? bob : ann;
        assertEquals("You won the game!", text(winner, R.id.winMessage));
        assertEquals("You are out!", text(loser, R.id.winMessage));
        assertEquals("2000", text(winner, R.id.chipCountView));
    }

    // The raise dialog starts at the minimum, cuts amounts above the chips and refuses empty or
    // too small amounts; a valid raise reaches the table. Without an address nothing connects.
    @Test
    public void raiseDialogRefusesTooSmallAmounts() throws Exception {
        ClientActivity alone = Robolectric.buildActivity(ClientActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(alone.isFinishing());

        List<ClientActivity> clients = startTable("Ann", "Bob");
        ClientActivity bob = turn(clients, null);
        assertEquals(clients.get(1), bob);
        AlertDialog dialog = raiseTo(bob, "");
        EditText amount = dialog.findViewById(R.id.raise_dialog_amount);
        for (String refused : new String[] {"", "25"}) {
            amount.setText(refused);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Minimum is 30", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        amount.setText("5000");
        assertEquals("990", amount.getText().toString());
        amount.setText("30");
        tap(clients, dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        ClientActivity ann = turn(clients, null);
        assertEquals(clients.get(0), ann);
        assertEquals("Call\n20", text(ann, R.id.bigButton));
        Phone.idleUntil("Bob's bet counted", () -> text(bob, R.id.chipCountView).equals("960"));
    }
}
