/*
 * Maps a Card to the drawable resource id of its face image. getResource chooses a per-suit method
 * by suit. That method then chooses one of thirteen drawables by value, from _2 up to ACE. For
 * example, a card with suit HEART and value QUEEN goes through getResourceForHearts and returns
 * R.drawable.card_qh. Any suit or value with no case falls through to a default of 0, which is not
 * a valid Android resource id. Callers that load the image should be ready for that. The class
 * holds no state, and Guice shares a single instance.
 */
package ch.ethz.inf.vs.poker.util;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.model.Card;

import com.google.inject.Singleton;

@Singleton
public class CardResourceResolver {
    /**
     * The card's value is read inside each branch and handed to the matching suit method, so the
     * suit decides which table is used.
     */
    public int getResource(Card card) {
        int resource;
        switch (card.getSuit()) {
            case SPADE:
                resource = getResourceForSpades(card.getValue());
                break;
            case HEART:
                resource = getResourceForHearts(card.getValue());
                break;
            case DIAMOND:
                resource = getResourceForDiamonds(card.getValue());
                break;
            case CLUB:
                resource = getResourceForClubs(card.getValue());
                break;
            // Reached only if Card.Suit has a constant other than the four above; the result is
            // then 0 rather than an exception.
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Clubs table: the drawable names end in "c". For example, value _10 yields
     * R.drawable.card_10c, and JACK yields R.drawable.card_jc.
     */
    private int getResourceForClubs(Card.Value value) {
        int resource;
        switch (value) {
            case _2:
                resource = R.drawable.card_2c;
                break;
            case _3:
                resource = R.drawable.card_3c;
                break;
            case _4:
                resource = R.drawable.card_4c;
                break;
            case _5:
                resource = R.drawable.card_5c;
                break;
            case _6:
                resource = R.drawable.card_6c;
                break;
            case _7:
                resource = R.drawable.card_7c;
                break;
            case _8:
                resource = R.drawable.card_8c;
                break;
            case _9:
                resource = R.drawable.card_9c;
                break;
            case _10:
                resource = R.drawable.card_10c;
                break;
            case JACK:
                resource = R.drawable.card_jc;
                break;
            case QUEEN:
                resource = R.drawable.card_qc;
                break;
            case KING:
                resource = R.drawable.card_kc;
                break;
            case ACE:
                resource = R.drawable.card_ac;
                break;
            // A Card.Value with no case here returns 0, just as an unknown suit does.
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Diamonds table, using the same value order as clubs with drawables ending in "d". For
     * example, ACE yields R.drawable.card_ad.
     */
    private int getResourceForDiamonds(Card.Value value) {
        int resource;
        switch (value) {
            case _2:
                resource = R.drawable.card_2d;
                break;
            case _3:
                resource = R.drawable.card_3d;
                break;
            case _4:
                resource = R.drawable.card_4d;
                break;
            case _5:
                resource = R.drawable.card_5d;
                break;
            case _6:
                resource = R.drawable.card_6d;
                break;
            case _7:
                resource = R.drawable.card_7d;
                break;
            case _8:
                resource = R.drawable.card_8d;
                break;
            case _9:
                resource = R.drawable.card_9d;
                break;
            case _10:
                resource = R.drawable.card_10d;
                break;
            case JACK:
                resource = R.drawable.card_jd;
                break;
            case QUEEN:
                resource = R.drawable.card_qd;
                break;
            case KING:
                resource = R.drawable.card_kd;
                break;
            case ACE:
                resource = R.drawable.card_ad;
                break;
            // An unmatched value gives 0, so a new Card.Value constant must be added to all four
            // suit tables.
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Hearts table with drawables ending in "h". For example, KING yields R.drawable.card_kh.
     */
    private int getResourceForHearts(Card.Value value) {
        int resource;
        switch (value) {
            case _2:
                resource = R.drawable.card_2h;
                break;
            case _3:
                resource = R.drawable.card_3h;
                break;
            case _4:
                resource = R.drawable.card_4h;
                break;
            case _5:
                resource = R.drawable.card_5h;
                break;
            case _6:
                resource = R.drawable.card_6h;
                break;
            case _7:
                resource = R.drawable.card_7h;
                break;
            case _8:
                resource = R.drawable.card_8h;
                break;
            case _9:
                resource = R.drawable.card_9h;
                break;
            case _10:
                resource = R.drawable.card_10h;
                break;
            case JACK:
                resource = R.drawable.card_jh;
                break;
            case QUEEN:
                resource = R.drawable.card_qh;
                break;
            case KING:
                resource = R.drawable.card_kh;
                break;
            case ACE:
                resource = R.drawable.card_ah;
                break;
            // As in the other tables, the default yields the invalid id 0 instead of failing.
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Spades table with drawables ending in "s". For example, _2 yields R.drawable.card_2s.
     */
    private int getResourceForSpades(Card.Value value) {
        int resource;
        switch (value) {
            case _2:
                resource = R.drawable.card_2s;
                break;
            case _3:
                resource = R.drawable.card_3s;
                break;
            case _4:
                resource = R.drawable.card_4s;
                break;
            case _5:
                resource = R.drawable.card_5s;
                break;
            case _6:
                resource = R.drawable.card_6s;
                break;
            case _7:
                resource = R.drawable.card_7s;
                break;
            case _8:
                resource = R.drawable.card_8s;
                break;
            case _9:
                resource = R.drawable.card_9s;
                break;
            case _10:
                resource = R.drawable.card_10s;
                break;
            case JACK:
                resource = R.drawable.card_js;
                break;
            case QUEEN:
                resource = R.drawable.card_qs;
                break;
            case KING:
                resource = R.drawable.card_ks;
                break;
            case ACE:
                resource = R.drawable.card_as;
                break;
            // Fallback 0 for a value not listed; getResource returns it unchanged.
            default:
                resource = 0;
                break;
        }
        return resource;
    }
}
