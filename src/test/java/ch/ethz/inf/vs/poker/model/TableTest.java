package ch.ethz.inf.vs.poker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Turns in seat order: the dealer, the blinds and the next player walk the seats. */
public class TableTest {

    private static Table table(Player... players) {
        Table table = new Table(10, 20);
        for (Player p : players) {
            p.setChipCount(1000);
            table.addPlayer(p);
        }
        return table;
    }

    // Guards seat walking: dealer and blinds skip out seats (heads-up the dealer is small blind), turns follow raises.
    @Test
    public void seatsAreWalkedInOrder() {
        Player a = new Player("a"), b = new Player("b"), c = new Player("c"), d = new Player("d");
        Table t = table(a, b, c, d);
        assertEquals("a", t.getDealer().getName());
        b.setOut(true);
        t.nextDealer();
        assertEquals("c", t.getDealer().getName());
        assertEquals("d", t.getSmallBlindPlayer().getName());
        assertEquals("a", t.getBigBlindPlayer().getName());
        assertEquals("c", t.getNextToBigBlindPlayer().getName());
        t.nextDealer();
        assertEquals("d", t.getDealer().getName());
        assertEquals("a", t.getSmallBlindPlayer().getName());
        assertEquals("c", t.getBigBlindPlayer().getName());
        assertEquals("d", t.getNextToBigBlindPlayer().getName());
        c.setOut(true);   // two players left: heads-up
        t.nextDealer();
        assertEquals("a", t.getDealer().getName());
        assertEquals("a", t.getSmallBlindPlayer().getName());
        assertEquals("d", t.getBigBlindPlayer().getName());
        assertEquals("a", t.getNextToBigBlindPlayer().getName());

        // After a raise the turn returns to players below the high bet, skipping folded and all-in ones.
        a = new Player("a"); b = new Player("b"); c = new Player("c"); d = new Player("d");
        t = table(a, b, c, d);
        for (Player p : t.getPlayers()) p.setHadTurn(true);
        a.addToCurrentBet(20);
        b.addToCurrentBet(20);
        b.setFolded(true);
        c.addToCurrentBet(10);
        c.setChipCount(0);   // all in for 10
        d.addToCurrentBet(60);
        t.setCurrentHighBet(60);
        t.setActivePlayer(d);   // d just raised to 60
        assertTrue(t.nextPlayer());
        assertEquals("a", t.getActivePlayer().getName());
        a.addToCurrentBet(40);   // a calls
        assertFalse(t.nextPlayer());
    }
}
