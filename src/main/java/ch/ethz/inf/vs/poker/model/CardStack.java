/*
 * The deck of the table: all 52 cards of Card.Suit x Card.Value, shuffled. Cards are dealt from
 * the top with pop, and reset gathers all of them back and shuffles again for the next hand.
 */
package ch.ethz.inf.vs.poker.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardStack {

    private List<Card> cards = new ArrayList<Card>();

    public CardStack() {
        reset();
    }

    /**
     * Deals the top card; the stack holds one card fewer afterwards.
     */
    public Card pop() {
        return cards.remove(cards.size() - 1);
    }

    /**
     * Puts all 52 cards back and shuffles them.
     */
    public void reset() {
        cards.clear();
        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.Value value : Card.Value.values()) {
                cards.add(new Card(suit, value));
            }
        }
        Collections.shuffle(cards);
    }
}
