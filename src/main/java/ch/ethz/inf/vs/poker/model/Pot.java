/*
 * A pot holds a chip total, the players who have a claim to it and the hands that won it.
 * getChipsPerWinner splits the total evenly among the winning hands.
 */
package ch.ethz.inf.vs.poker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a particular pot during the game.
 */
public class Pot {
    private List<Hand> winnerHands = new ArrayList<>();
    private List<Player> involvedPlayers;
    private int chipCount;

    public Pot(List<Player> involvedPlayers, int chipCount) {
        // The list is stored as given, so later additions and clear() also change the caller's
        // list.
        this.involvedPlayers = involvedPlayers;
        this.chipCount = chipCount;
    }

    public Pot() {
        this.involvedPlayers = new ArrayList<>();
        chipCount = 0;
    }

    public void addInvolvedPlayer(Player p) {
        // Player does not override equals, so this checks by reference and each player object is
        // added only once.
        if (!involvedPlayers.contains(p)) {
            involvedPlayers.add(p);
        }
    }

    public List<Player> getInvolvedPlayers() {
        return involvedPlayers;
    }

    public void clear() {
        involvedPlayers.clear();
        winnerHands.clear();
        chipCount = 0;
    }

    public int getChipCount() {
        return chipCount;
    }

    public void addChipsToPot (int amount) {
        chipCount += amount;
    }

    public List<Hand> getWinnerHands() {
        return winnerHands;
    }

    public void setWinnerHands(List<Hand> winnerHands) {
        this.winnerHands = winnerHands;
    }

    public void addWinnerHand(Hand h) {
        winnerHands.add(h);
    }

    public int getChipsPerWinner() {
        // Uses integer division, for example 101 chips for 2 winners gives 50 each, and this
        // method does not assign the leftover chip. With no winners it returns 0 instead of
        // dividing by zero.
        return winnerHands.isEmpty() ? 0 : chipCount / winnerHands.size();
    }

    public List<Player> getInvolvedActivePlayer() {
        ArrayList<Player> list = new ArrayList<>();
        for (Player p : involvedPlayers) {
            // hasFolded is also true for players who are out, so they are left out of this list.
            if (!p.hasFolded()) {
                list.add(p);
            }
        }
        return list;
    }

}
