/*
 * Sends game and lobby events to one connected player as JSON messages, and turns that player's
 * JSON messages into listener calls. Each outgoing method builds an object whose "type" is a
 * ServerMessageType constant name, adds any numbers or cards, and passes it to Peer's
 * sendMessageAsync. Incoming messages arrive through the handleMessage override. They are
 * dispatched by their ClientMessageType: betting actions go to the game listener and join requests
 * to the lobby listener. Each call passes this instance, so the listeners can tell which
 * connection acted. An I/O failure on the connection is reported to the lobby listener as the
 * player leaving.
 */
package ch.ethz.inf.vs.poker.net.server;

import ch.ethz.inf.vs.poker.controllers.ClientInterface;
import ch.ethz.inf.vs.poker.controllers.GameListener;
import ch.ethz.inf.vs.poker.controllers.LobbyListener;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.net.Parser;
import ch.ethz.inf.vs.poker.net.Peer;

import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends Peer implements ClientInterface {

    /**
     * Receives the fold, raise, call and check actions decoded from this connection.
     */
    private GameListener gameListener;
    /**
     * Receives join requests and the disconnect notice for this connection.
     */
    private LobbyListener lobbyListener;

    /**
     * Guice builds one Client per accepted socket (ListenerThread asks its provider for a new
     * instance each time), so both listeners are shared by all connections.
     */
    @Inject
    public Client(GameListener gameListener, LobbyListener lobbyListener) {
        this.gameListener = gameListener;
        this.lobbyListener = lobbyListener;
    }

    @Override
    public void joinAccepted() {
        JSONObject data = new JSONObject();
        try {
            // The enum constant's name is the wire value, so renaming a ServerMessageType constant
            // changes what the other side receives.
            data.put("type", ServerMessageType.JOIN_ACCEPTED.name());
        }
        catch (JSONException e) {
            // put only fails for a null key or a non-finite number, which these fixed keys and
            // string values cannot produce, so the checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }

        // The message is handed to Peer's asynchronous send rather than written here.
        sendMessageAsync(data);
    }

    @Override
    public void joinDeclined() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.JOIN_DECLINED.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void gamePaused() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.GAME_PAUSED.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void newHandStarts() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.NEW_HAND_STARTS.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void startChips(int amount) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.START_CHIPS.name());
            // The chip count goes out unchanged under "amount"; no range check is made here.
            data.put("amount", amount);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void cardsDrawn(Card c1, Card c2) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.CARDS_DRAWN.name());
            // Cards are sent in the JSON form produced by Parser, so the receiving side must
            // decode them with the same Parser.
            data.put("c1", Parser.serializeCard(c1));
            data.put("c2", Parser.serializeCard(c2));
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void itsYourTurn(int currentHighBet, int currentPlayerBet, int minRaise) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.ITS_YOUR_TURN.name());
            data.put("highBet", currentHighBet);
            data.put("playerBet", currentPlayerBet);
            data.put("minRaise", minRaise);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void youBet(int amount) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.YOU_BET.name());
            data.put("amount", amount);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void youWon(int amount) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.YOU_WON.name());
            data.put("amount", amount);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void youWonTheGame() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.YOU_WON_THE_GAME.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void youFolded() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.YOU_FOLDED.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void youAreOut() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.YOU_ARE_OUT.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    public void quit() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", ServerMessageType.QUIT.name());
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendMessageAsync(data);
    }

    @Override
    protected void handleMessage(JSONObject message) throws JSONException {
        // An unknown type string makes the enum valueOf throw IllegalArgumentException. A missing
        // "type" key makes getString throw JSONException, which propagates through the throws
        // clause.
        ClientMessageType messageType = ClientMessageType.valueOf(message.getString("type"));
        // Any ClientMessageType not matched below is silently ignored.
        switch (messageType) {
            case FOLD:
                gameListener.onPlayerFolded(this);
                break;
            case RAISE:
                // A RAISE message must carry an integer "amount"; otherwise getInt throws
                // JSONException before the listener is called.
                int amount = message.getInt("amount");
                gameListener.onPlayerRaised(this, amount);
                break;
            case CALL:
                gameListener.onPlayerCalled(this);
                break;
            case CHECK:
                gameListener.onPlayerChecked(this);
                break;

            case PLAYER_WANTS_JOIN:
                // The name is passed to the lobby listener as sent, without validation here.
                String name = message.getString("name");
                lobbyListener.onPlayerWantsJoin(this, name);
                break;
        }
    }

    @Override
    protected void handleIOException(IOException exception) {
        // Every I/O failure is treated as the player leaving, whatever its cause.
        lobbyListener.onPlayerLeft(this);
    }
}
