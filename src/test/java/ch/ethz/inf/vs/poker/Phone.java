/*
 * Plays a player's phone against the table: it connects to port 6942 on this machine, asks to join
 * under a name, and turns each ClientInterface callback into a text line such as "YOU_BET 20".
 * Network threads add lines through got(), which appends under the object's monitor and wakes any
 * waiter. await() scans forward from a shared read cursor, so a line is handed out at most once
 * and lines skipped on the way are passed for good, while received() copies every line regardless
 * of the cursor.
 */
package ch.ethz.inf.vs.poker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.ethz.inf.vs.poker.controllers.ClientInterface;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.net.client.Server;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A player's phone for the tests: a real net.client.Server peer to the table on this machine that
 * records every message it receives as a line such as "ITS_YOUR_TURN 20 0 40".
 */
public class Phone implements ClientInterface {

    public final Server server = new Server(this);
    private final List<String> messages = new ArrayList<String>();
    /**
     * Index of the next line await() inspects; it only grows, so a line skipped while searching
     * for one prefix cannot be awaited later under another.
     */
    private int read = 0;

    public Phone(String name) throws Exception {
        // Throws ConnectException while the lobby is not yet listening, which is why callers
        // retry.
        server.init(new Socket("127.0.0.1", 6942));
        server.onPlayerWantsJoin(name);
    }

    /** Runs the main looper's posts until the condition holds, as the UI thread would. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop after 30 seconds.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next message, skipping older ones, that starts with the given text. */
    public synchronized String await(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            while (read < messages.size()) {
                String m = messages.get(read++);
                if (m.startsWith(start)) return m;
            }
            // Releases the monitor so got() can append; the timeout lets the deadline be checked
            // even when no message arrives.
            wait(100);
        }
        fail("no " + start + " after " + messages);
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    public synchronized List<String> received() {
        // A copy, so callers can stream over it while network threads keep appending.
        return new ArrayList<String>(messages);
    }

    private synchronized void got(String message) {
        messages.add(message);
        notifyAll();
    }

    @Override public void joinAccepted() { got("JOIN_ACCEPTED"); }
    @Override public void joinDeclined() { got("JOIN_DECLINED"); }
    @Override public void startChips(int amount) { got("START_CHIPS " + amount); }
    @Override public void gamePaused() { got("GAME_PAUSED"); }
    @Override public void quit() { got("QUIT"); }
    @Override public void youAreOut() { got("YOU_ARE_OUT"); }
    @Override public void cardsDrawn(Card c1, Card c2) { got("CARDS_DRAWN " + c1.getName() + ", " + c2.getName()); }
    @Override public void youWonTheGame() { got("YOU_WON_THE_GAME"); }
    @Override public void itsYourTurn(int highBet, int ownBet, int minRaise) { got("ITS_YOUR_TURN " + highBet + " " + ownBet + " " + minRaise); }
    @Override public void youFolded() { got("YOU_FOLDED"); }
    @Override public void youBet(int paid) { got("YOU_BET " + paid); }
    @Override public void youWon(int amount) { got("YOU_WON " + amount); }
    @Override public void newHandStarts() { got("NEW_HAND_STARTS"); }
}
