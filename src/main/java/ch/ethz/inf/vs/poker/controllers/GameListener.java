/*
 * Callbacks through which a client's betting move (fold, check, raise or call) reaches the game.
 */
package ch.ethz.inf.vs.poker.controllers;

public interface GameListener {
    void onPlayerFolded(ClientInterface client);
    void onPlayerChecked(ClientInterface client);
    /**
     * In GameController, amount is the chips added to the player's current bet, not the new total.
     */
    void onPlayerRaised(ClientInterface client, int amount);
    void onPlayerCalled(ClientInterface client);
}
