/*
 * The players waiting at the table before a game starts. One lobby exists for the whole app, so the
 * controllers and activities that inject it all see the same list.
 */
package ch.ethz.inf.vs.poker.model;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class Lobby {

    private List<Player> players = new ArrayList<Player>();

    /**
     * Returns the live list, so callers that add or remove players change the lobby itself.
     */
    public List<Player> getPlayers() {
        return players;
    }
}
