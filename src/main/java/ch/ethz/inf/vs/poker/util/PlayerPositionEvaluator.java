/*
 * Places up to six players around the table by their index in the player list. Indices 0 to 2 run
 * left to right along the top edge, rotated 180 degrees. Indices 3 to 5 run right to left along
 * the bottom edge, unrotated. For example, with width 550 and height 300, index 0 gives x 100 and
 * y 0, and index 3 gives x 450 and y 300.
 */
package ch.ethz.inf.vs.poker.util;

import ch.ethz.inf.vs.poker.model.Player;

import java.util.List;

public class PlayerPositionEvaluator {

    public static class PlayerPosition {
        public PlayerPosition(float x, float y, int rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }

        public float x;
        public float y;
        public int rotation;
    }

    /**
     * Returns null if the player is not in the list (indexOf gives -1) or sits at index 6 or
     * beyond, so callers must check for null.
     */
    public PlayerPosition evaluate(List<Player> players, Player player, float width, float height) {
        PlayerPosition playerPosition;
        // Side seats sit at 1/5.5 and 4.5/5.5 of the width, which leaves equal margins at both
        // ends; the middle seat is at half the width.
        switch (players.indexOf(player)) {
            case 0:
                playerPosition = new PlayerPosition(1.f * width / 5.5f, 0.f, 180);
                break;

            case 1:
                playerPosition = new PlayerPosition(1.f * width / 2.f, 0.f, 180);
                break;

            case 2:
                playerPosition = new PlayerPosition(4.5f * width / 5.5f, 0.f, 180);
                break;

            case 3:
                playerPosition = new PlayerPosition(4.5f * width / 5.5f, height, 0);
                break;

            case 4:
                playerPosition = new PlayerPosition(1.f * width / 2.f, height, 0);
                break;

            case 5:
                playerPosition = new PlayerPosition(1.f * width / 5.5f, height, 0);
                break;

            default:
                playerPosition = null;
                break;
        }
        return playerPosition;
    }
}
