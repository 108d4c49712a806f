/*
 * Actions a client can send to the game server: fold, check, call, raise by an amount, ask to join
 * under a name, and close the connection. Server implements it by sending each action as a JSON
 * message, and its close comes from Peer.
 */
package ch.ethz.inf.vs.poker.net.client;

public interface ServerInterface {
	/**
	 * This player folds his hand and will miss this round. Especially when he raises too much for his chips.
	 *
	 */
	void fold();

	/**
	 * If the player has not raised before he can check in each new round. So he does not bet more money here.
	 *
	 */
	void check();

	/**
	 * He can put more money into the pot for a new round. This behaves like call but also put more money into the pot after his call.
	 *
	 * @param amount the dollar amount
	 */
	void raise(int amount);

	/**
	 * The player reraised before him (or was the first who has raised) and will bet the same amount of money shown on the
	 * table before seeing the cards on the river.
	 *
	 */
	void call();

	/**
	 * A player sends its name to join the table and to get chips and cards.
	 *
	 */
	void onPlayerWantsJoin(String name);

	/**
	 * Disconnect from table
	 * Close connection
	 */
	void  close();
}
