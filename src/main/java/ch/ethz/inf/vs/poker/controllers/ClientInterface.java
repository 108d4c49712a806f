package ch.ethz.inf.vs.poker.controllers;

import ch.ethz.inf.vs.poker.model.Card;

/**
 * Interface of the callback methods of a poker client
 */
public interface ClientInterface {

	/**
	 * Tells the client that the join was accepted
	 */
	public void joinAccepted();
	
	/**
	 * Tells the client that the join was declined
	 */
	public void joinDeclined();
	
	/**
	 * Gives the client their initial stack
	 * @param amount initial stack
	 */
	public void startChips(int amount);
	
	/**
	 * Tells the client that the game is paused
	 */
	public void gamePaused();
	
	/**
	 * Tells the client to quit
	 */
	public void quit();
	
	/**
	 * Signal the client that he has lost
	 */
	public void youAreOut();
	
	/**
	 * Give the client his cards
	 */
	public void cardsDrawn(Card card1, Card card2);
	
	/**
	 * Tells the client, that he has won the game
	 */
	public void youWonTheGame();
	
	/**
	 * Tells the client, that it's his turn
	 * @param currentHighBet highest bet of this betting round
	 * @param currentPlayerBet what the client has bet in this round
	 * @param minRaise smallest amount the client may raise by
	 */
	public void itsYourTurn(int currentHighBet, int currentPlayerBet, int minRaise);
	
	/**
	 * Tells the client, that he folded
	 */
	public void youFolded();
	
	/**
	 * Tells the client, that he bet
	 * @param paid amount paid
	 */
	public void youBet(int paid);
	
	/**
	 * Tells the client, that he has won
	 * @param amount amount won
	 */
	public void youWon(int amount);
	
	/**
	 * Tell that a new hand starts
	 */
	public void newHandStarts();
}
