/*
 * Finds the best five-card poker hand in seven cards and orders two such hands. The constructor
 * sorts the cards by value from high to low and splits them by suit. calculateEffectiveHand then
 * tries each hand type from the strongest down, and the first check that matches sets the type and
 * writes the cards that form it into the active-card slots. fillInactiveCards tops up any empty
 * slots with the highest remaining cards, so every hand ends with five active cards, which
 * compareTo uses to break ties within one type. All the checks share and overwrite the same slot
 * fields, so the order in which calculateEffectiveHand calls them decides what is left there.
 */
package ch.ethz.inf.vs.poker.model;

import com.google.inject.internal.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Hand implements Comparable<Hand> {

    private HandType handType;
    private Player player;
    /**
     * Which slot holds what depends on the hand type. For two pair, slots 1 and 2 hold the higher
     * pair and slots 3 and 4 the lower. Cards are matched against these slots by reference, not by
     * equals.
     */
    @Nullable private Card activeCard1 = null, activeCard2 = null, activeCard3 = null, activeCard4 = null, activeCard5 = null;

    /**
     * Each list holds the cards of one suit in descending value order; they are used for flush and
     * straight-flush detection.
     */
    List<Card> spades, hearts, diamonds, clubs;
    /**
     * The list passed to the constructor, kept as is and sorted in place.
     */
    private List<Card> cards;

    public Hand(List<Card> contributingCards) {
        // The scans below read indices up to 6 of this list.
        assert contributingCards.size() == 7;

        spades = new ArrayList<>();
        hearts = new ArrayList<>();
        diamonds = new ArrayList<>();
        clubs = new ArrayList<>();

        // The list is stored without a copy, so the sort below also reorders the caller's list.
        cards = contributingCards;

        // Reversing Card's order sorts by value from high to low, ignoring suit. The adjacent-card
        // scans rely on equal values lying next to each other and on the highest match coming
        // first.
        Collections.sort(cards, Collections.reverseOrder());

        for (Card c : cards) {
            if (c.getSuit() == Card.Suit.SPADE) {
                spades.add(c);
            } else if (c.getSuit() == Card.Suit.HEART) {
                hearts.add(c);
            } else if (c.getSuit() == Card.Suit.CLUB) {
                clubs.add(c);
            } else if (c.getSuit() == Card.Suit.DIAMOND) {
                diamonds.add(c);
            }
        }

        // Keeps each suit list in descending value order, which getFlushCards and
        // checkHighestStraight expect.
        Collections.sort(spades, Collections.reverseOrder());
        Collections.sort(hearts, Collections.reverseOrder());
        Collections.sort(diamonds, Collections.reverseOrder());
        Collections.sort(clubs, Collections.reverseOrder());

        calculateEffectiveHand();

    }

    /**
     * Returns a positive number when this hand is stronger. Different types are ordered by the
     * enum, so a FLUSH against a STRAIGHT gives a positive result. Within one type the defining
     * cards are compared first, then the kickers.
     */
    @Override
    public int compareTo(Hand another) {

        int cmpValue = 0;
        if (handType.ordinal() != another.handType.ordinal()) {
            // different hand types
            cmpValue = handType.compareTo(another.handType);
        } else {
            // same hand type
            int cmpValue2;
            switch (handType) {
                case HIGH_CARD:
                    cmpValue = this.compareHighCards(another, false);
                    break;
                case ONE_PAIR:
                    // Slot 1 holds the pair card; equal pairs fall back to all five active cards.
                    // For example, 9 9 K Q 7 against 9 9 K J 8 is sorted to K Q 9 9 7 against K J
                    // 9 9 8 and is won at Q over J.
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    if (cmpValue == 0) {
                        cmpValue = this.compareHighCards(another, false);
                    }
                    break;
                case TWO_PAIR:
                    // Slot 1 holds the higher pair and slot 3 the lower one; if both match, all
                    // five cards decide.
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    if(cmpValue == 0) {
                       cmpValue2 = activeCard3.compareTo(another.activeCard3);
                        if(cmpValue2 == 0) {
                            cmpValue = this.compareHighCards(another, false);
                        } else {
                            cmpValue = cmpValue2;
                        }
                    }
                    break;
                case THREE_OF_A_KIND:
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    if (cmpValue == 0) {
                        cmpValue = this.compareHighCards(another, false);
                    }
                    break;
                case STRAIGHT:
                    // Slot 1 holds the top card of the run. For A-2-3-4-5 that card is the 5, so
                    // this straight ranks below 2-3-4-5-6.
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    break;
                case FLUSH:
                    // The five flush cards are compared from the highest down.
                    cmpValue = this.compareHighCards(another, true);
                    break;
                case FULL_HOUSE:
                    // Slot 1 holds the three-of-a-kind value and slot 4 the pair value.
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    if (cmpValue == 0) {
                        cmpValue = (activeCard4.compareTo(another.activeCard4));
                    }
                    break;
                case FOUR_OF_A_KIND:
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    if (cmpValue == 0) {
                        cmpValue = this.compareHighCards(another, false);
                    }
                    break;
                case STRAIGHT_FLUSH:
                    cmpValue = activeCard1.compareTo(another.activeCard1);
                    break;
                case ROYAL_FLUSH:
                    // Two royal flushes always tie.
                    cmpValue = 0;
                    break;
            }
        }
        return cmpValue;

    }

    public HandType getHandType () {
        return handType;
    }

    public Card getActiveCard1() {
        return activeCard1;
    }

    public Card getActiveCard2() {
        return activeCard2;
    }

    public Card getActiveCard3() {
        return activeCard3;
    }

    public Card getActiveCard4() {
        return activeCard4;
    }

    public Card getActiveCard5() {
        return activeCard5;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Compares this hand with another one by going one comparing the cards by value and compare
     * this way the highest card first.
     *
     * @param other         Another hand that we compare with.
     * @param inActive      Not used; the active cards are always compared.
     * @return              A positive number if we win, negative if we lose and 0 if we have a tie.
     */
    private int compareHighCards(Hand other, boolean inActive) {
        List<Card> myCards = getActiveCards();
        List<Card> otherCards = other.getActiveCards();

        // Both lists hold five cards, because every slot is filled during construction.
        assert myCards.size() == otherCards.size();

        // The first value that differs decides. Card.compareTo returns the ordinal gap, for
        // example KING against QUEEN gives 1.
        for (int i = 0; i < 5; i++){
            if (myCards.get(i).getValue() != otherCards.get(i).getValue()) {
                return myCards.get(i).compareTo(otherCards.get(i));
            }
        }

        return 0;
    }

    /**
     * Get the active cards from the set of all cards.
     *
     * @return      A list of the active cards.
     */
    private List<Card> getActiveCards() {
        // Cards come back in the order of cards, which is descending value, not slot order. The
        // reference comparison tells apart two cards that happen to be equal.
        List<Card> ret = new ArrayList<>();
        for (Card c : cards) {
            if (c == activeCard1 || c == activeCard2 || c == activeCard3 || c == activeCard4 || c == activeCard5) {
                ret.add(c);
            }
        }

        return ret;
    }

    private List<Card> getInactiveCards() {
        // The cards in no slot, also in descending value order.
        List<Card> ret = new ArrayList<>();
        for (Card c : cards) {
            if (c != activeCard1 && c != activeCard2 && c != activeCard3 && c != activeCard4 && c != activeCard5) {
                ret.add(c);
            }
        }

        return ret;
    }

    /**
     * Calculate the effective hand type and pick the corresponding cards.
     * The cards we pick are represented as the active cards.
     */
    private void calculateEffectiveHand(){
        // Checks run from the strongest type to the weakest, and the first true result wins. A
        // failed check can leave slots set, for example a failed full house keeps its three of a
        // kind; a later successful check writes every slot its type needs.
        if (checkRoyalFlush()) {
            handType = HandType.ROYAL_FLUSH;
        } else if (checkHighestStraightFlush()) {
            handType = HandType.STRAIGHT_FLUSH;
        } else if (checkHighestFourOfAKind()) {
            handType = HandType.FOUR_OF_A_KIND;
        } else if (checkHighestFullHouse()) {
            handType = HandType.FULL_HOUSE;
        } else if (checkHighestFlush()) {
            handType = HandType.FLUSH;
        } else if (checkHighestStraight(cards)) {
            handType = HandType.STRAIGHT;
        } else if (checkHighestThreeOfAKind()) {
            handType = HandType.THREE_OF_A_KIND;
        } else if (checkHighestTwoPair()) {
            handType = HandType.TWO_PAIR;
        } else if (checkHighestOnePair()) {
            handType = HandType.ONE_PAIR;
        } else {
            handType = HandType.HIGH_CARD;
            // Only slot 1 is set here; fillInactiveCards adds the next four. For example, A J 9 6
            // 4 3 2 becomes A J 9 6 4.
            activeCard1 = cards.get(0);
        }

        fillInactiveCards();
    }

    /**
     * Makes sure that if certain Hand types are not used to fill all 5 active cards. The leftovers are
     * filled with the highest possible leftover cards. This is need e.g. for a one pair, where only the
     * two pairs make up the active cards and the 3 greatest next remaining cards from the 2 cards in hand
     * and from the hand card.
     */
    private void fillInactiveCards() {
        // Each call rebuilds the list of unused cards after the previous slot was filled, so the
        // slots receive successive next-highest cards. For example, a pair of 9s with K Q 7 5 3 2
        // gets K, Q and 7 in slots 3 to 5.
        if (activeCard2 == null) activeCard2 = getInactiveCards().get(0);
        if (activeCard3 == null) activeCard3 = getInactiveCards().get(0);
        if (activeCard4 == null) activeCard4 = getInactiveCards().get(0);
        if (activeCard5 == null) activeCard5 = getInactiveCards().get(0);
    }

    private List<Card> getFlushCards() {
        // Returns the first suit list with at least five cards, or null if there is none. With
        // seven cards, at most one suit can reach five.
        return spades.size() >= 5 ? spades :
                        hearts.size() >= 5 ? hearts :
                                            diamonds.size() >= 5 ? diamonds :
                                                                    clubs.size() >= 5 ? clubs : null;
    }

    private boolean checkRoyalFlush() {
        // On success the slots hold A K Q J 10 of one suit.
        return checkHighestStraightFlush() && activeCard1.getValue() == Card.Value.ACE;
    }

    private boolean checkHighestStraightFlush() {
        List<Card> flush = getFlushCards();
        // Looks for a straight inside the flush suit's list, which is already in descending order.
        return flush ==  null ? false : checkHighestStraight(flush);
    }

    private boolean checkHighestFourOfAKind() {
        Card.Value v1, v2, v3, v4;
        // Checks windows of four adjacent cards starting at index 0 to 3; the last window covers
        // indices 3 to 6. Slot 5 is left for fillInactiveCards, which puts in the highest kicker.
        for (int i = 0; i < 4; i++) {
            v1 = cards.get(i).getValue();
            v2 = cards.get(i+1).getValue();
            v3 = cards.get(i+2).getValue();
            v4 = cards.get(i+3).getValue();

            if (v1 == v2 && v1 == v3 && v1 == v4) {
                activeCard1 = cards.get(i);
                activeCard2 = cards.get(i+1);
                activeCard3 = cards.get(i+2);
                activeCard4 = cards.get(i+3);
                return true;
            }
        }

        return false;
    }

    private boolean checkHighestFullHouse() {
        // The three of a kind fills slots 1 to 3, then the highest adjacent equal pair that starts
        // outside them is sought. For example, K K 8 8 8 3 2 finds the 8s at index 2 and the Ks at
        // index 0. Without a pair, false is returned, but slots 1 to 3 stay set.
        if (checkHighestThreeOfAKind()) {
            for (int i = 0; i < 6; i++) {
                Card c = cards.get(i), cN = cards.get(i+1);
                if (c != activeCard1 && c != activeCard2 && c != activeCard3) {
                    if (c.getValue() == cN.getValue()) {
                        activeCard4 = c;
                        activeCard5 = cN;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean checkHighestFlush() {
        List<Card> flush = getFlushCards();
        if (flush != null) {
            // The list is in descending order, so these are its five highest cards; with six
            // hearts the lowest one is left out.
            activeCard1 = flush.get(0);
            activeCard2 = flush.get(1);
            activeCard3 = flush.get(2);
            activeCard4 = flush.get(3);
            activeCard5 = flush.get(4);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Walks a descending list: the next lower value extends the run, an equal value is skipped,
     * and any gap starts a new run. The walk stops once the run reaches five. For example, K Q J J
     * 10 9 gives K Q J 10 9.
     */
    private boolean checkHighestStraight(List<Card> cardsToCheck) {
        List<Card> currentRun = new ArrayList<>();

        currentRun.add(cardsToCheck.get(0));

        int lastValue, currValue;

        for (int i = 1; i < cardsToCheck.size(); i++) {
            lastValue = cardsToCheck.get(i-1).getValue().ordinal();
            currValue = cardsToCheck.get(i).getValue().ordinal();

            if (currValue == lastValue - 1) {
                // another Card in a row
                currentRun.add(cardsToCheck.get(i));
                if (currentRun.size() == 5) {
                    break;
                }
            } else if (currValue != lastValue) {
                // reset, new possible straight begins
                currentRun.clear();
                currentRun.add(cardsToCheck.get(i));
            }

            // If also an ace was played we can also have a straight ranging from ACE to 5
            if (currValue == lastValue - 1 && cardsToCheck.get(i).getValue() == Card.Value._2 && cardsToCheck.get(0).getValue() == Card.Value.ACE) {
                currentRun.add(cardsToCheck.get(0)); // ACE
            }
        }

        // Appending the ace can push the run past five cards; only the first five go into the
        // slots.
        if( currentRun.size() >= 5) {
            activeCard1 = currentRun.get(0);
            activeCard2 = currentRun.get(1);
            activeCard3 = currentRun.get(2);
            activeCard4 = currentRun.get(3);
            activeCard5 = currentRun.get(4);
            return true;
        } else {
            return false;
        }
    }

    private boolean checkHighestThreeOfAKind() {

        Card.Value v1, v2, v3;

        // Checks windows of three adjacent cards starting at index 0 to 4.
        for (int i = 0; i < 5; i++) {
            v1 = cards.get(i).getValue();
            v2 = cards.get(i+1).getValue();
            v3 = cards.get(i+2).getValue();

            if (v1 == v2 && v1 == v3) {
                activeCard1 = cards.get(i);
                activeCard2 = cards.get(i+1);
                activeCard3 = cards.get(i+2);
                return true;
            }
        }

        return false;
    }

    private boolean checkHighestTwoPair() {
        if (checkHighestOnePair()) {
            Card c, cN;
            // Looks for a second adjacent pair whose first card is not in the first pair. Because
            // checkHighestOnePair scans from the top, the lower pair ends up in slots 3 and 4. For
            // example, A 9 9 6 6 4 2 gives the 9s, then the 6s, and fillInactiveCards puts the A
            // in slot 5.
            for (int i = 0; i < 6; i++) {
                c = cards.get(i);
                cN = cards.get(i+1);

                if (activeCard1 != c && activeCard2 != c && c.getValue() == cN.getValue()) {
                    activeCard3 = cards.get(i);
                    activeCard4 = cards.get(i+1);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkHighestOnePair() {


        // Since the cards are sorted, the first adjacent equal values found are the highest pair.
        for (int i = 0; i < 6; i++) {
            Card.Value v1 = cards.get(i).getValue();
            Card.Value v2 = cards.get(i+1).getValue();

            if (v1 == v2){
                activeCard1 = cards.get(i);
                activeCard2 = cards.get(i+1);
                return true;
            }
        }

        return false;
    }


    public static enum HandType {
        HIGH_CARD, ONE_PAIR, TWO_PAIR, THREE_OF_A_KIND, STRAIGHT, FLUSH, FULL_HOUSE,
        FOUR_OF_A_KIND, STRAIGHT_FLUSH, ROYAL_FLUSH
    }
}
