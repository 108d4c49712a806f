/*
 * Callbacks for a client asking to join and for a client leaving.
 */
package ch.ethz.inf.vs.poker.controllers;

public interface LobbyListener {
    void onPlayerWantsJoin(ClientInterface client, String name);
    void onPlayerLeft(ClientInterface client);
}
