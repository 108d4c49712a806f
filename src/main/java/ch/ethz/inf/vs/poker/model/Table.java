/*
 * Holds the state of one poker table: the seated players in seat order, the dealer, the pots, the
 * blinds, the five shared cards and the betting turn. Seat order is the list order, and every seat
 * search wraps around it with modulo; the dealer, the blinds and the next player to act are each
 * found by walking forward from a reference player and skipping those marked out. A hand draws
 * flop, turn and river from the card stack in that order, and resetHand clears them and empties
 * the pots. currentHighBet, together with each player's bet and turn flag, drives nextPlayer.
 */
package ch.ethz.inf.vs.poker.model;

import com.google.inject.internal.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private CardStack cardStack = new CardStack();
	private Player dealer;
	private ArrayList<Player> players = new ArrayList<Player>();
	private List<Pot> pots = new ArrayList<Pot>();
	private int smallBlind;
	private int bigBlind;

	@Nullable
	private Card flop1;
	@Nullable
	private Card flop2;
	@Nullable
	private Card flop3;
	@Nullable
	private Card turn;
	@Nullable
	private Card river;

	/**
	 * Highest bet in the current betting round; nextPlayer gives a player another turn while that
	 * player's bet is below it and they have not folded or gone all in.
	 */
	private int currentHighBet;
	private Player activePlayer;

	public Table(int smallBlind, int bigBlind) {
		this.smallBlind = smallBlind;
		this.bigBlind = bigBlind;
	}

	/**
	 * Add a player to the table
	 *
	 * @param p the player
	 */
	public void addPlayer(Player p) {
		// The first player seated becomes dealer.
		if (players.size() == 0) {
			this.dealer = p;
		}
		players.add(p);
	}

	public boolean nextPlayer() {
		boolean hasNext = false;
		// indexOf returns -1 when no active player is set or that player is no longer in the list;
		// the method then returns false without choosing anyone.
		int start = players.indexOf(activePlayer);
		if (start >= 0) {
			// Walks the seats after the active one and wraps around. With 4 players and the active
			// one at seat 3, it checks seats 0, 1 and 2 and stops on reaching 3, so the active
			// player is never chosen again.
			int playerIndex = (start + 1) % players.size();

			// check whether all the players in table have had a turn, (after raise Call)
			while (start != playerIndex) {
				Player p = players.get(playerIndex);

				// A seat qualifies if it has not acted yet and can still act, or if it is still in
				// the hand but below the high bet after a raise. The chosen player's turn flag is
				// set here.
				if ((!p.hadTurn() && !p.isAllIn() && !p.isOut()) || (!p.hasFolded() && !p.isAllIn() && p.getCurrentBet() < currentHighBet)) {
					hasNext = true;
					activePlayer = players.get(playerIndex);
					activePlayer.setHadTurn(true);
					break;
				}

				playerIndex = (playerIndex + 1) % players.size();
			}
		}
		return hasNext;

	}

	/**
	 * Clear all players from table
	 *
	 */
	public void clearPlayer() {
		this.players.clear();
		this.dealer = null;
	}


	/**
	 * Remove a player from the table
	 *
	 * @param p the player
	 */
	public void removePlayer(Player p) {
		// The dealer button moves before removal so that nextDealer can still find p's seat. If p
		// is the only seat not out, the walk comes back to p itself, so the second check clears
		// the dealer instead.
		if(dealer == p) {
			nextDealer();
		}
		if(dealer == p) {
			dealer = null;
		}

		this.players.remove(p);
	}

	/**
	 * Pull the flop out of the stack
	 */
	public void drawFlop() {
		this.flop1 = cardStack.pop();
		this.flop2 = cardStack.pop();
		this.flop3 = cardStack.pop();
	}

	/**
	 * Pull the turn out of the stack
	 */
	public void drawTurn() {
		this.turn = cardStack.pop();
	}

	/**
	 * Pull the river out of the stack
	 */
	public void drawRiver() {
		this.river = cardStack.pop();
	}

	public Player getDealer() {
		return this.dealer;
	}

	/**
	 * Set the next player as the dealer
	 */
	public void nextDealer() {
		// Look for Dealer in player list
		int dealerIndex = players.indexOf(dealer);

		Player newDealer;
		// Get next player that is not out
		do {
			// Starts one seat after the old dealer and wraps around; a dealer missing from the
			// list gives index -1, so the search starts at seat 0. The loop only ends on a player
			// who is not out.
			newDealer = players.get((dealerIndex + 1) % players.size());
			dealerIndex = (dealerIndex + 1) % players.size();
		} while (newDealer.isOut());
		dealer = newDealer;

	}

	public Player getActivePlayer() {
		return activePlayer;
	}

	public void setActivePlayer(Player activePlayer) {
		this.activePlayer = activePlayer;
	}

	/**
	 * Get small blind player
	 * @return small blind player
	 */
	public Player getSmallBlindPlayer() {
		Player smallBlind;
		// With two players left in the hand, the dealer posts the small blind; otherwise it is the
		// first seat after the dealer that is not out. The count comes from getActivePlayers, so
		// folded and departed players also lower it.
		if (getActivePlayers().size() == 2) {
			smallBlind = dealer;
		}
		else {
			// Look for Dealer in player list
			int dealerIndex = players.indexOf(dealer);
			int small = (dealerIndex + 1) % players.size();

			// Get next player
			smallBlind = players.get(small);
			while (smallBlind.isOut()) {
				small = (small + 1) % players.size();
				smallBlind = players.get(small);
			}
		}
		return smallBlind;
	}

	/**
	 * Get big blind player
	 * @return big blind player
	 */
	public Player getBigBlindPlayer() {

		// Look for small blind in player list
		int smallIndex = players.indexOf(getSmallBlindPlayer());
		// Starts right after the small blind and skips players who are out. With seats A (dealer),
		// B (out), C and D, the small blind is C and the big blind is D.
		int big = (smallIndex + 1) % players.size();

		// Get next player
		Player bigBlind;
		bigBlind = players.get(big);
		while (bigBlind.isOut()) {
			big = (big + 1) % players.size();
			bigBlind = players.get(big);
		}

		return bigBlind;
	}

	/**
	 * Get player next to big blind player
	 * @return player next to big blind player
	 */
	public Player getNextToBigBlindPlayer() {

		// Look for big blind in player list
		int bigIndex = players.indexOf(getBigBlindPlayer());
		// Same walk one step further, starting after the big blind.
		int big = (bigIndex + 1) % players.size();

		// Get next player
		Player nbigBlind = players.get(big);
		while (nbigBlind.isOut()) {
			big = (big + 1) % players.size();
			nbigBlind = players.get(big);
		}

		return nbigBlind;
	}

	/**
	 * Pull all cards back
	 */
	public void resetHand() {
		// Only the community cards and the pots are cleared; the card stack, the players and
		// currentHighBet keep their values.
		this.flop1 = null;
		this.flop2 = null;
		this.flop3 = null;
		this.turn = null;
		this.river = null;

		for (Pot p : pots) {
			p.clear();
		}
	}

	/**
	 * Get the cards shown on the table
	 */
	public List<Card> getCards() {
		// Cards come in deal order and only once drawn, so the list holds 0, 3, 4 or 5 cards as
		// drawFlop, drawTurn and drawRiver run in turn.
		List<Card> ret = new ArrayList<Card>();
		if (flop1 != null) { ret.add(flop1); }
		if (flop2 != null) { ret.add(flop2); }
		if (flop3 != null) { ret.add(flop3); }
		if (turn != null) { ret.add(turn); }
		if (river != null) { ret.add(river); }
		return ret;
	}

    public boolean isPlayerAtTable(String name) {
        boolean atTable = false;
        for (Player p : players) {
            if(p.getName().equals(name)) {
                atTable = true;
            }
        }
        return atTable;
    }

    public int getSmallBlind() {
		return smallBlind;
	}

	public int getBigBlind() {
		return bigBlind;
	}

	public List<Pot> getPots() {
		// Returns the live list, so callers that add pots change this table's pots.
		return pots;
	}

	public Card getFlop1() {
		return flop1;
	}

	public Card getFlop2() {
		return flop2;
	}

	public Card getFlop3() {
		return flop3;
	}

	public Card getTurn() {
		return turn;
	}

	public Card getRiver() {
		return river;
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public ArrayList<Player> getPlayers() {
		return players;
	}


	public List<Player> getActivePlayers() {
		// Builds a new list on each call, so changing the result does not affect the table.
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (!p.hasFolded() && !p.isOut() && !p.hasLeftGame()) {
				list.add(p);
			}
		}
		return list;
	}

	public ArrayList<Player> getAllInPlayers() {
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (p.isAllIn()) {
				list.add(p);
			}
		}
		return list;
	}

	public List<Player> getLeftPlayers() {
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (p.hasLeftGame()) {
				list.add(p);
			}
		}
		return list;
	}

	public List<Player> getOutPlayers() {
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (p.isOut()) {
				list.add(p);
			}
		}
		return list;
	}

	public List<Player> getNewPlayers() {
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (p.isNew()) {
				list.add(p);
			}
		}
		return list;
	}

	public List<Player> getLosers() {
		ArrayList<Player> list = new ArrayList<Player>();
		for (Player p : players) {
			if (p.hasLost()) {
				list.add(p);
			}
		}
		return list;
	}
	
	/**
	 * Sum of the chip counts across all pots; zero when there are no pots.
	 */
	public int getTotalPotSize() {
		int size = 0;
		for (Pot p : pots) {
			size += p.getChipCount();
		}
		return size;
	}


	public int getCurrentHighBet() {
		return currentHighBet;
	}

	public void setCurrentHighBet(int currentHighBet) {
		this.currentHighBet = currentHighBet;
	}


    public CardStack getCardStack() {
        return cardStack;
    }

    public void setCardStack(CardStack cardStack) {
        this.cardStack = cardStack;
    }
}
