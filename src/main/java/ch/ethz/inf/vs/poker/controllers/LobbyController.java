/*
 * Keeps the lobby's player list in step with the connected clients and decides whether a joining
 * client gets in. Joins and leaves arrive through the LobbyListener callbacks. While no game runs,
 * these add or remove a Player in the injected Lobby and in two maps that link each client to its
 * player both ways. During a game they are handed to GameController instead. After every change
 * the attached activity, if one is set, receives the lobby's player list.
 */
package ch.ethz.inf.vs.poker.controllers;

import ch.ethz.inf.vs.poker.activity.LobbyActivity;
import ch.ethz.inf.vs.poker.model.Lobby;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.net.server.ListenerThread;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashMap;

/**
 * Lobby controller handles add, remove and kick for players in lobby and in table.
 */
@Singleton
public class LobbyController implements LobbyListener {

    @Inject
    GameController gameController;

    @Inject
    Provider<ListenerThread> listenerThreadProvider;

    @Inject
    Lobby lobby;

    private LobbyActivity activity;
    private ListenerThread listenerThread = null;

    /**
     * These two maps hold the same pairs in opposite directions. Player does not override equals,
     * so two joins with the same name become two distinct keys.
     */
    HashMap<Player, ClientInterface> playerToClient = new HashMap<>();
    HashMap<ClientInterface, Player> clientToPlayer = new HashMap<>();

    public void startListening() {
        // The null check means repeated calls start only one thread; stopListening clears the
        // field, so the next call asks the provider for a thread again.
        if (listenerThread == null) {
            listenerThread = listenerThreadProvider.get();
            listenerThread.start();
        }
    }

    public void stopListening() {
        if (listenerThread != null) {
            listenerThread.close();
            listenerThread = null;
        }
    }

    public Lobby getLobby() {
        return lobby;
    }

    public void setActivity(LobbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerWantsJoin(ClientInterface client, String name) {
        // During a game no new Player is created; gameController decides whether the name belongs
        // to a seated player who is reconnecting.
        if (!gameController.isGameRunning()) {
            // Lobby
            Player player = new Player(name);
            lobby.getPlayers().add(player);
            playerToClient.put(player, client);
            clientToPlayer.put(client, player);
            client.joinAccepted();
        } else if (gameController.onPlayerReEntersTable(client, name)) {
            // Already in game (reconnect)
            client.joinAccepted();
        } else {
            // Already in game
            client.joinDeclined();
        }
        if (activity != null) activity.onPlayerListChanged(lobby.getPlayers());
    }

    @Override
    public void onPlayerLeft(ClientInterface client) {
        if (!gameController.isGameRunning()) {
            // Lobby
            Player player = clientToPlayer.get(client);
            lobby.getPlayers().remove(player);
            clientToPlayer.remove(client);
            playerToClient.remove(player);
        } else {
            // Game
            gameController.onPlayerLeftTable(clientToPlayer.get(client));
            clientToPlayer.remove(client);
        }
        if (activity != null) activity.onPlayerListChanged(lobby.getPlayers());
    }

    public void kick(Player player) {
        ClientInterface client = playerToClient.get(player);
        // The player is removed before onPlayerLeft runs, so the lobby list is already cleared of
        // them even when a game is running.
        lobby.getPlayers().remove(player);
        if (client != null) {
            client.quit();
            onPlayerLeft(client);
        } else {
            activity.onPlayerListChanged(lobby.getPlayers());
        }
    }

    public void resetController() {
        playerToClient.clear();
        clientToPlayer.clear();
        lobby.getPlayers().clear();
        gameController.resetController();
        if (activity != null) activity.onPlayerListChanged(lobby.getPlayers());
    }

    public void onReenterLobby() {
        // Only a running game is torn down, and its connections are terminated before the
        // controllers clear their state.
        if (gameController.isGameRunning()) {
            gameController.terminateConnections();
            resetController();
        }
    }
}
