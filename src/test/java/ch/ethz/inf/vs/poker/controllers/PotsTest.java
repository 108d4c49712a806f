package ch.ethz.inf.vs.poker.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.model.CardStack;
import ch.ethz.inf.vs.poker.model.Hand;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.model.Pot;
import ch.ethz.inf.vs.poker.model.Table;

import com.google.inject.Injector;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.application.RoboApplication;

/** Main and side pots: GameController splits the bets into pots and pays each to its best hands. */
@RunWith(RobolectricTestRunner.class)
public class PotsTest {

    private static List<Card> cards(String text) {
        List<Card> cards = new ArrayList<Card>();
        for (String c : text.split(" ")) {
            cards.add(new Card(Card.Suit.values()["shdc".indexOf(c.charAt(1))],
                    Card.Value.values()["23456789TJQKA".indexOf(c.charAt(0))]));
        }
        return cards;
    }

    private static Set<Player> winners(Pot pot) {
        Set<Player> winners = new HashSet<Player>();
        for (Hand h : pot.getWinnerHands()) winners.add(h.getPlayer());
        return winners;
    }

    /** A phone that takes every message and says nothing. */
    private static ClientInterface silentPhone() {
        return (ClientInterface) Proxy.newProxyInstance(ClientInterface.class.getClassLoader(), new Class<?>[]{ClientInterface.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : null);
    }

    /** Seats the players at a new table; each holds 1000 chips and its hole cards, and the deck deals the board. */
    private static GameController deal(String board, String... holes) {
        Injector injector = ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector();
        LobbyController lobby = injector.getInstance(LobbyController.class);
        for (int i = 0; i < holes.length; i++) lobby.onPlayerWantsJoin(silentPhone(), "P" + i);
        Robolectric.buildActivity(GameActivity.class).setup();   // its delayed startGame is never run here
        GameController game = injector.getInstance(GameController.class);
        Table table = game.getTable();
        final Iterator<Card> cards = cards(board).iterator();
        table.setCardStack(new CardStack() {
            @Override
            public Card pop() {
                return cards.next();
            }
        });
        for (int i = 0; i < holes.length; i++) {
            Player p = table.getPlayers().get(i);
            p.setChipCount(1000);
            p.setCard1(cards(holes[i]).get(0));
            p.setCard2(cards(holes[i]).get(1));
        }
        return game;
    }

    // Guards pots: an all-in short stack wins only the main pot, a folded player's chips stay in, pots with the
    // same contenders merge, a tie splits the side pot, and every chip of every pot is paid out.
    @Test
    public void sidePotsGoToTheBestEligibleHands() throws Exception {
        // Short: straight, Folder: nines, X and Y: ace high
        GameController game = deal("Ks Qd Jc 4h 2s", "Ad Th", "9d 9c", "Ac 3d", "Ah 3c");
        Table table = game.getTable();
        Player s = table.getPlayers().get(0), f = table.getPlayers().get(1), x = table.getPlayers().get(2), y = table.getPlayers().get(3);
        s.setChipCount(100);

        game.doBet(s, 100);   // all in
        game.doBet(f, 201);
        game.doBet(x, 300);
        game.doBet(y, 300);
        f.setFolded(true);
        game.calculatePots();
        game.consolidatePots();
        table.drawFlop();
        table.drawTurn();
        table.drawRiver();
        game.determineWinnerHands();

        List<Pot> pots = table.getPots();
        assertEquals(2, pots.size());
        assertEquals(400, pots.get(0).getChipCount());   // 100 from each
        assertEquals(501, pots.get(1).getChipCount());   // the rest, Folder's 101 included
        assertEquals(Set.of(s), winners(pots.get(0)));
        assertEquals(Set.of(x, y), winners(pots.get(1)));

        game.setGameRunning(true);
        game.distributePots();
        assertEquals(400, s.getChipCount());
        assertEquals(799, f.getChipCount());
        assertTrue(x.getChipCount() >= 950 && y.getChipCount() >= 950);
        assertEquals("chips lost in the split", 3100, s.getChipCount() + f.getChipCount() + x.getChipCount() + y.getChipCount());
    }

    // An all-in player has no claim to the bets of later rounds, and a pot whose contenders have
    // all folded goes to the best hand still in.
    @Test
    public void laterBetsGoToPotsWithoutTheAllInPlayers() throws Exception {
        // Short: straight, Tall: nines, X and Y: ace high
        GameController game = deal("Ks Qd Jc 4h 2s", "Ad Th", "9d 9c", "Ac 3d", "Ah 3c");
        Table table = game.getTable();
        Player s = table.getPlayers().get(0), t = table.getPlayers().get(1), x = table.getPlayers().get(2), y = table.getPlayers().get(3);
        s.setChipCount(100);
        t.setChipCount(300);
        int[][] rounds = {{100, 100, 100, 100}, {0, 200, 200, 200}, {0, 0, 300, 300}};   // Short, then Tall all in
        for (int[] bets : rounds) {
            for (int i = 0; i < 4; i++) if (bets[i] > 0) game.doBet(table.getPlayers().get(i), bets[i]);
            game.calculatePots();
            game.consolidatePots();
            game.initNewRound();
        }
        x.setFolded(true);
        y.setFolded(true);
        table.drawFlop();
        table.drawTurn();
        table.drawRiver();
        game.determineWinnerHands();

        List<Pot> pots = table.getPots();
        assertEquals(3, pots.size());
        assertEquals(400, pots.get(0).getChipCount());
        assertEquals(Set.of(s), winners(pots.get(0)));
        assertEquals(600, pots.get(1).getChipCount());
        assertEquals(Set.of(t), winners(pots.get(1)));
        assertEquals(600, pots.get(2).getChipCount());
        assertEquals(Set.of(s), winners(pots.get(2)));
    }
}
