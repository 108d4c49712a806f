/*
 * A playing card made of a suit and a value. Ordering looks at the value only, while equals and
 * hashCode use both, so two cards of equal value compare as 0 yet are not equal.
 */
package ch.ethz.inf.vs.poker.model;

/**
 * Represents a card from the deck.
 */
public class Card implements Comparable<Card> {

    public static enum Suit {
        SPADE, HEART, DIAMOND, CLUB
    }

    public static enum Value {
        _2, _3, _4, _5, _6, _7, _8, _9, _10, JACK, QUEEN, KING, ACE
    }

    /**
     * Indexed by Value ordinal, for example JACK has ordinal 9 and maps to "Jack".
     */
    public static final String[] CARD_NAMES = new String[]{
            "2", "3", "4", "5", "6", "7", "8", "9", "10", "Jack", "Queen", "King", "Ace"
    };

    private Suit suit;
    private Value value;

    public Card(Suit suit, Value value) {
        this.suit = suit;
        this.value = value;
    }

    public Suit getSuit() {
        return suit;
    }

    public Value getValue() {
        return value;
    }

    public String getName() {
        // For example HEART with KING gives "HEART King".
        return suit.toString() + " " + CARD_NAMES[value.ordinal()];
    }

    @Override
    public boolean equals (Object o){
        if (!(o instanceof Card)) return false;
        Card c = (Card) o;
        return suit == c.suit && value.ordinal() == c.value.ordinal();
    }

    @Override
    public int hashCode(){
        // For example an ACE (ordinal 12) of HEART (ordinal 1) gives 12 << 5 = 384.
        return value.ordinal()<<(suit.ordinal()+4);
    }

    @Override
    public int compareTo(Card another) {
        // Returns the ordinal difference, for example KING against _10 gives 11 - 8 = 3.
        return value.ordinal() - another.value.ordinal();
    }
}
