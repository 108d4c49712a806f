package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;
import ch.ethz.inf.vs.poker.controllers.GameController;
import ch.ethz.inf.vs.poker.controllers.LobbyController;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.model.Hand;
import ch.ethz.inf.vs.poker.model.Player;

import com.google.inject.Injector;

import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import roboguice.application.RoboApplication;

/**
 * Hands played at the table the way the host runs them, the lobby started, players joined
 * from phones over real sockets, the game opened with the Start button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHandsTest {

    private ActivityController<LobbyActivity> lobby;
    private GameActivity table;
    private final List<Phone> phones = new ArrayList<Phone>();
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler oldHandler;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));   // game and network threads
        lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
    }

    @After
    public void tearDown() {
        injector().getInstance(LobbyController.class).onReenterLobby();   // as the host going back: the game ends
        for (Phone p : phones) p.server.close();
        lobby.pause().stop().destroy();   // frees port 6942
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    private static Injector injector() {
        return ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector();
    }

    private Phone join(String name) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                Phone phone = new Phone(name);
                phone.await("JOIN_ACCEPTED");
                phones.add(phone);
                return phone;
            } catch (ConnectException notListeningYet) {
                if (tries == 50) throw notListeningYet;
                Thread.sleep(100);
            }
        }
    }

    /** Start from the lobby; returns after the first player to act was asked. */
    private GameController start() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phones.size(), ((ListView) lobby.get().findViewById(R.id.playerList)).getAdapter().getCount());
        lobby.get().findViewById(R.id.startButton).performClick();
        Intent intent = shadowOf(lobby.get()).getNextStartedActivity();
        table = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // startGame deals the first hand
        for (Phone p : phones) assertEquals("START_CHIPS 1000", p.await("START_CHIPS"));
        return injector().getInstance(GameController.class);
    }

    /** Runs what the game posted to the screen and draws the table; nothing may have failed. */
    private void drawTable() {
        shadowOf(Looper.getMainLooper()).idle();
        table.getTableView().draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
        assertEquals("exceptions on game threads", Collections.emptyList(), crashes);
    }

    private static Player player(GameController game, String name) {
        for (Player p : game.getPlayers()) if (p.getName().equals(name)) return p;
        throw new AssertionError(name);
    }

    private static Hand hand(GameController game, Player p) {
        List<Card> cards = new ArrayList<Card>(game.getTable().getCards());
        cards.add(p.getCard1());
        cards.add(p.getCard2());
        return new Hand(cards);
    }

    // Guards a full hand: blinds, turn order, an ignored too-small raise, a raise, a fold, three streets and the showdown pot to the best hand.
    @Test
    public void handIsPlayedToTheShowdown() throws Exception {
        Phone ann = join("Ann"), bob = join("Bob"), cid = join("Cid");
        GameController game = start();
        for (Phone p : phones) p.await("CARDS_DRAWN");
        // The button moves from Ann to Bob: Cid posts the small blind, Ann the big one, Bob acts first.
        assertEquals("YOU_BET 10", cid.await("YOU_BET"));
        assertEquals("YOU_BET 20", ann.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 20 0 40", bob.await("ITS_YOUR_TURN"));
        bob.server.raise(30);   // below the minimum raise of 40: ignored
        bob.server.call();
        assertEquals("YOU_BET 20", bob.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 20 10 30", cid.await("ITS_YOUR_TURN"));
        cid.server.raise(40);
        assertEquals("YOU_BET 40", cid.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 50 20 60", ann.await("ITS_YOUR_TURN"));
        ann.server.call();
        assertEquals("YOU_BET 30", ann.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 50 20 60", bob.await("ITS_YOUR_TURN"));   // back to Bob, below the raise
        bob.server.fold();
        bob.await("YOU_FOLDED");
        drawTable();

        for (int street = 3; street <= 5; street++) {   // flop, turn, river: Cid opens, Bob is skipped
            assertEquals("ITS_YOUR_TURN 0 0 20", cid.await("ITS_YOUR_TURN"));
            assertEquals(street, game.getTable().getCards().size());
            cid.server.check();
            assertEquals("ITS_YOUR_TURN 0 0 20", ann.await("ITS_YOUR_TURN"));
            if (street < 5) ann.server.check();
        }
        drawTable();
        int cmp = hand(game, player(game, "Ann")).compareTo(hand(game, player(game, "Cid")));
        ann.server.check();

        // The pot of 120 goes to the better hand, or 60 each on a tie.
        int annWins = cmp > 0 ? 120 : cmp == 0 ? 60 : 0, cidWins = cmp < 0 ? 120 : cmp == 0 ? 60 : 0;
        if (annWins > 0) assertEquals("YOU_WON " + annWins, ann.await("YOU_WON"));
        if (cidWins > 0) assertEquals("YOU_WON " + cidWins, cid.await("YOU_WON"));
        assertEquals(950 + annWins, player(game, "Ann").getChipCount());
        assertEquals(980, player(game, "Bob").getChipCount());
        assertEquals(950 + cidWins, player(game, "Cid").getChipCount());
        for (Phone p : phones) p.await("NEW_HAND_STARTS");   // the chip total held: the next hand is dealt
        List<Phone> losers = new ArrayList<Phone>(List.of(bob));
        if (annWins == 0) losers.add(ann);
        if (cidWins == 0) losers.add(cid);
        for (Phone p : losers) assertFalse(p.received().toString(), p.received().stream().anyMatch(m -> m.startsWith("YOU_WON")));
        assertEquals(2, bob.received().stream().filter(m -> m.startsWith("ITS_YOUR_TURN")).count());
        drawTable();
    }

    // Guards a hand ended by a fold, heads-up: the dealer posts the small blind and acts first, the other player wins the blinds, the button moves.
    @Test
    public void foldGivesTheBlindsToTheLastPlayerAndTheButtonMoves() throws Exception {
        Phone ann = join("Ann"), bob = join("Bob");
        GameController game = start();
        Player annPlayer = player(game, "Ann"), bobPlayer = player(game, "Bob");
        assertEquals("YOU_BET 10", bob.await("YOU_BET"));
        assertEquals("YOU_BET 20", ann.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 20 10 30", bob.await("ITS_YOUR_TURN"));
        assertSame(bobPlayer, game.getTable().getDealer());
        bob.server.fold();

        assertEquals("YOU_WON 30", ann.await("YOU_WON"));
        assertEquals(1010, annPlayer.getChipCount());
        assertEquals(990, bobPlayer.getChipCount());
        drawTable();
        ann.await("NEW_HAND_STARTS");
        bob.await("NEW_HAND_STARTS");
        assertEquals("YOU_BET 10", ann.await("YOU_BET"));
        assertEquals("YOU_BET 20", bob.await("YOU_BET"));
        assertEquals("ITS_YOUR_TURN 20 10 30", ann.await("ITS_YOUR_TURN"));
        assertSame(annPlayer, game.getTable().getDealer());
        assertTrue(bob.received().stream().noneMatch(m -> m.startsWith("YOU_WON")));
        drawTable();
    }
}
