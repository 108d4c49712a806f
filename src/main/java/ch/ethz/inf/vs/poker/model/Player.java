/*
 * Holds one player's game state: name, chips spread over three counters, two hole cards, last
 * action and status flags. The flags feed into each other. isOut is true when the player has left,
 * is new or has been marked out, and hasFolded is true whenever isOut is, so such players count as
 * folded. addToCurrentBet moves chips from the stack into currentBet, and hasLost needs all three
 * counters at zero.
 */
package ch.ethz.inf.vs.poker.model;

import com.google.inject.internal.Nullable;

/**
 * Player that participate to the game.
 * Has a name, number of chips, has folded or not, last action.
 */
public class Player {

    public static enum Action {
        Call, Fold, Check, Raise, AllIn;

        @Override
        public String toString() {
            String s;
            switch (this) {
                case Call:  s = "Call";break;
                case Fold:  s = "Fold";break;
                case Check: s = "Check";break;
                case Raise: s = "Raise";break;
                case AllIn: s = "All In";break;
                default :   s = "";
            }
            return s;
        }
    }

    private String name;
    private int chipCount;
    private int betChips;
    private int currentBet;
    private boolean leftGame, hasFolded, hadTurn, isNew, isOut;
    private Action lastAction;
    private boolean loseMessageSent = false;

    /**
     * Both cards are null until set; getHighCard needs both of them.
     */
    @Nullable private Card card1, card2;

    public Player(String name) {
        this.name = name;
        // The other flags start out false and chipCount starts at 0 until setChipCount is called.
        isOut = false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName () {
        return name;
    }

    public int getChipCount() {
        return chipCount;
    }

    public void setChipCount(int chipCount) {
        this.chipCount = chipCount;
    }

    public void addToChipCount(int amount) {
        // The amount is added as given, so a negative amount takes chips away.
        this.chipCount += amount;
    }

    public boolean hasFolded() {
        return isOut() ? true : hasFolded;
    }

    public void setFolded(boolean b) {
        hasFolded = b;
    }

    public Action getLastAction() {
        return lastAction;
    }

    public void setLastAction(Action lastAction) {
        this.lastAction = lastAction;
    }

    public Card getHighCard() {
        // Only the values are compared; when they are equal, card1 is returned.
        return card1.compareTo(card2) >= 0 ? card1 : card2;
    }

    public Card getCard1() {
        return card1;
    }

    public Card getCard2() {
        return card2;
    }

    public void setCard1(Card card1) {
        this.card1 = card1;
    }

    public void setCard2(Card card2) {
        this.card2 = card2;
    }

    public int getBetChips() {
        return betChips;
    }

    public void setBetChips(int betChips) {
        this.betChips = betChips;
    }

    public int getCurrentBet() {
        return currentBet;
    }

    public void setCurrentBet(int currentBet) {
        this.currentBet = currentBet;
    }

    public void addToCurrentBet(int amount) {
        // Moves chips from the stack into the bet. For example, 100 chips with a bet of 20 become
        // 70 chips and a bet of 50 after adding 30.
        currentBet += amount;
        chipCount -= amount;
    }

    public boolean isAllIn() {
        // Only the isOut field is read here, not hasLeftGame or isNew, so a player who left with
        // zero chips still counts as all in.
        return chipCount == 0 && !isOut;
    }

    public boolean hadTurn() {
        return hadTurn;
    }

    public void setHadTurn(boolean hadTurn) {
        this.hadTurn = hadTurn;
    }

    public boolean isOut() {
        return hasLeftGame() || isNew() || isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean hasLeftGame() {
        return leftGame;
    }

    public void setLeftGame(boolean leftGame) {
        this.leftGame = leftGame;
    }

    public boolean hasLost() {
        // A player who still has chips in betChips or currentBet has not lost yet.
        return chipCount == 0 && betChips == 0 && currentBet == 0;
    }


    public boolean hasLoseMessageSent() {
        return loseMessageSent;
    }

    public void setLoseMessageSent(boolean loseMessageSent) {
        this.loseMessageSent = loseMessageSent;
    }
}
