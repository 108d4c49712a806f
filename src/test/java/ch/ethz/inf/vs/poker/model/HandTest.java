package ch.ethz.inf.vs.poker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Showdown: Hand ranks the best five of seven cards and breaks ties by kickers. */
public class HandTest {

    /** Cards as "As Td 2c": value 2-9, T, J, Q, K, A; suit s, h, d, c. */
    static List<Card> cards(String text) {
        List<Card> cards = new ArrayList<Card>();
        for (String c : text.split(" ")) {
            cards.add(new Card(Card.Suit.values()["shdc".indexOf(c.charAt(1))],
                    Card.Value.values()["23456789TJQKA".indexOf(c.charAt(0))]));
        }
        return cards;
    }

    static Hand hand(String text) {
        return new Hand(cards(text));
    }

    // Guards the showdown ranking: type order (ace-low straight below 2-6), kickers and ties.
    @Test
    public void handsRankByTypeThenKickers() {
        String[] weakToStrong = {
                "As Jd 9c 6h 4s 3d 2c",   // high card
                "9s 9d Kc Qh 7s 5d 2c",   // pair
                "9s 9d 6c 6h As 4d 2c",   // two pair
                "8s 8d 8c Kh Qs 4d 2c",   // three of a kind
                "As 2d 3c 4h 5s 9d Jc",   // straight, ace low
                "2s 3d 4c 5h 6s Jd Kc",   // straight, six high
                "Ah Jh 9h 6h 3h Kd 2c",   // flush
                "Ks Kd 8c 8h 8s 3d 2c",   // full house
                "7s 7d 7c 7h Ks 3d 2c",   // four of a kind
                "9h 8h 7h 6h 5h Ad Ac",   // straight flush
        };
        Hand.HandType[] types = {Hand.HandType.HIGH_CARD, Hand.HandType.ONE_PAIR, Hand.HandType.TWO_PAIR,
                Hand.HandType.THREE_OF_A_KIND, Hand.HandType.STRAIGHT, Hand.HandType.STRAIGHT, Hand.HandType.FLUSH,
                Hand.HandType.FULL_HOUSE, Hand.HandType.FOUR_OF_A_KIND, Hand.HandType.STRAIGHT_FLUSH};
        for (int i = 0; i < weakToStrong.length; i++) {
            assertEquals(weakToStrong[i], types[i], hand(weakToStrong[i]).getHandType());
            if (i > 0) {
                assertTrue(weakToStrong[i - 1] + " < " + weakToStrong[i], hand(weakToStrong[i - 1]).compareTo(hand(weakToStrong[i])) < 0);
                assertTrue(weakToStrong[i] + " > " + weakToStrong[i - 1], hand(weakToStrong[i]).compareTo(hand(weakToStrong[i - 1])) > 0);
            }
        }

        // Within one type the kickers decide, only the best five cards count, equal hands tie.
        String[][] strongerWeaker = {
                {"As Kd 9c 7h 5s 3d 2c", "Ad Kc 9h 7s 4d 3c 2h"},   // high card, fifth card
                {"9s 9d Kc Qh 7s 5d 2c", "9h 9c Kd Jh 8d 5c 2h"},   // pair, second kicker
                {"Ks Kd 5c 5h As 3d 2c", "Kc Kh 5s 5d Qs 3c 2h"},   // two pair, kicker
                {"Ks Kd 5c 5h 7s 3d 2c", "Kc Kh 4s 4d As 3c 2h"},   // two pair, lower pair
                {"Ah Jh 9h 6h 3h Kd 2c", "As Ts 9s 6s 3s Kc 2d"},   // flush, second card
                {"8s 8d 8c 2h 2s Kd 4c", "7s 7d 7c Ah As Kc 4d"},   // full house, the three decide
                {"7s 7d 7c 7h Ks 3d 2c", "7s 7d 7c 7h Qs 3d 2c"},   // four of a kind, kicker
        };
        for (String[] pair : strongerWeaker) {
            assertTrue(pair[0] + " > " + pair[1], hand(pair[0]).compareTo(hand(pair[1])) > 0);
            assertTrue(pair[1] + " < " + pair[0], hand(pair[1]).compareTo(hand(pair[0])) < 0);
        }
        assertEquals(0, hand("9s 9d Kc Qh 7s 5d 2c").compareTo(hand("9h 9c Kd Qs 7d 4c 2h")));   // sixth card plays no part
        assertEquals(0, hand("Ah Kh Qd Jc 9s 2c 3d").compareTo(hand("Ah Kh Qd Jc 9s 2d 3h")));   // the board plays
        assertEquals(0, hand("Th Js Qd Kc Ah 2c 3d").compareTo(hand("Tc Jd Qs Kh Ad 4c 4d")));   // same straight

        // A-2-2-3-4 is a pair of twos and A-2-2-2-3 three twos: the ace makes a straight only with 2-3-4-5.
        assertEquals(Hand.HandType.ONE_PAIR, hand("As Kd Qc 4h 3s 2d 2c").getHandType());
        assertEquals(Hand.HandType.THREE_OF_A_KIND, hand("As Kd Qc 3h 2s 2d 2c").getHandType());
    }
}
