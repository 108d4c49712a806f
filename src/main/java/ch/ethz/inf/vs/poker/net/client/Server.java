/*
 * Client-side connection to the game server. Each betting action and the join request is sent as a
 * JSON object whose type is a ClientMessageType name, plus an amount or a name where needed.
 * Incoming messages are read on the Peer reader thread and dispatched by their ServerMessageType
 * name to the matching ClientInterface callback, unpacking the fields each type carries. A lost
 * connection is reported to the client as a quit.
 */
package ch.ethz.inf.vs.poker.net.client;

import ch.ethz.inf.vs.poker.controllers.ClientInterface;
import ch.ethz.inf.vs.poker.net.Parser;
import ch.ethz.inf.vs.poker.net.Peer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Server extends Peer implements ServerInterface {

    ClientInterface clientInterface;

    /**
     * ClientInterface methods are called from the reader thread, not from the thread that created
     * this object.
     */
    public  Server(ClientInterface clientInterface) {
       this.clientInterface = clientInterface;
    }

	/**
	 * This player folds his hand and will miss this round. Especially when he raises too much for his chips.
	 */
	@Override
	public void fold() {
        JSONObject data = new JSONObject();

        try {
            data.put("type", ClientMessageType.FOLD.name());
        } catch (JSONException e) {
            // With a constant key and a plain value, put is not expected to fail, so the checked
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
	}

	/**
	 * If the player has not raised before he can check in each new round. So he does not bet more money here.
	 */
	@Override
	public void check() {
		JSONObject data = new JSONObject();

        try {
            data.put("type", ClientMessageType.CHECK.name());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
	}

	/**
	 * He can put more money into the pot for a new round. This behaves like call but also put more money into the pot after his call.
	 *
	 * @param amount the dollar amount
	 */
	@Override
	public void raise(int amount) {
		JSONObject data = new JSONObject();

        try {
            data.put("type", ClientMessageType.RAISE.name());
            // The amount is sent as given; nothing here checks it against the player's chips.
            data.put("amount", amount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
	}

	/**
	 * The player reraised before him (or was the first who has raised) and will bet the same amount of money shown on the
	 * table before seeing the cards on the river.
	 */
	@Override
	public void call() {
		JSONObject data = new JSONObject();

        try {
            data.put("type", ClientMessageType.CALL.name());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
	}

	/**
	 * A player sends its name to join the table
	 *
	 * @param name name of player wants to join
	 */
	@Override
	public void onPlayerWantsJoin(String name) {

        JSONObject data = new JSONObject();

        try {
            data.put("type", ClientMessageType.PLAYER_WANTS_JOIN.name());
            data.put("name", name);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
	}

    /**
     * Handle a message
     * @param message The received message
     */
    @Override
    protected  void handleMessage(JSONObject message) throws JSONException {

        // The type must be one of the ServerMessageType names; otherwise valueOf throws
        // IllegalArgumentException.
        ServerMessageType messageType = ServerMessageType.valueOf(message.getString("type"));

        switch (messageType) {
            case JOIN_ACCEPTED:
                clientInterface.joinAccepted();
                break;
            case JOIN_DECLINED:
                clientInterface.joinDeclined();
                break;
            case START_CHIPS:
                // A missing or non-numeric field makes getInt throw JSONException, which ends the
                // reader loop and closes the connection.
                clientInterface.startChips(message.getInt("amount"));
                break;
            case CARDS_DRAWN:
                // The two hole cards arrive as nested objects c1 and c2, in the ordinal form that
                // Parser.serializeCard produces.
                clientInterface.cardsDrawn(Parser.deserializeCard(message.getJSONObject("c1")),Parser.deserializeCard(message.getJSONObject("c2")));
                break;
            case ITS_YOUR_TURN:
                // Passes the table's high bet, this player's current bet and the minimum raise, in
                // that order.
                clientInterface.itsYourTurn(message.getInt("highBet"),message.getInt("playerBet"),message.getInt("minRaise"));
                break;
            case GAME_PAUSED:
                clientInterface.gamePaused();
                break;
            case YOU_BET:
                clientInterface.youBet(message.getInt("amount"));
                break;
            case YOU_WON:
                clientInterface.youWon(message.getInt("amount"));
                break;
            case YOU_WON_THE_GAME:
                clientInterface.youWonTheGame();
                break;
            case YOU_ARE_OUT:
                clientInterface.youAreOut();
                break;
            case YOU_FOLDED:
                clientInterface.youFolded();
                break;
            case NEW_HAND_STARTS:
                clientInterface.newHandStarts();
                break;
            case QUIT:
                clientInterface.quit();
                break;
            default:
                break;
        }

    }

    /**
     * Handles exceptions in the read thread
     *
     * @param e
     */
    @Override
    protected void handleIOException(IOException e) {
           // Called for both read and write failures, from the reader thread or from the send
           // executor, so quit may run on either thread.
           clientInterface.quit();
    }
}
