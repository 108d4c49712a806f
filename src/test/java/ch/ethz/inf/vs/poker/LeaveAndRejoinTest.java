package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import ch.ethz.inf.vs.poker.activity.ClientActivity;
import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;
import ch.ethz.inf.vs.poker.controllers.GameController;
import ch.ethz.inf.vs.poker.model.Player;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import roboguice.application.RoboApplication;

/**
 * Players leave and come back, and the host goes back to the lobby.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveAndRejoinTest {

    private ActivityController<LobbyActivity> lobby;
    private ActivityController<GameActivity> game;
    private final List<Phone> phones = new ArrayList<>();

    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void closePort() {
        for (Phone phone : phones) phone.server.close();
        // The lobby holds port 6942 until it is destroyed.
        lobby.pause().stop().destroy();
    }

    private Phone join(String name) throws Exception {
        Phone phone = new Phone(name);
        phones.add(phone);
        return phone;
    }

    /** Joins the lobby and waits to be accepted, so that players are seated in this order. */
    private Phone seat(String name) throws Exception {
        Phone phone = join(name);
        phone.await("JOIN_ACCEPTED");
        return phone;
    }

    /** Starts a game from the lobby with the given phones, which have joined it. */
    private void startGame(int players) throws Exception {
        ListView list = lobby.get().findViewById(R.id.playerList);
        Phone.idleUntil("players listed", () -> list.getAdapter().getCount() == players);
        lobby.get().findViewById(R.id.startButton).performClick();
        lobby.pause().stop();
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(lobby.get()).getNextStartedActivity()).setup();
        // GameActivity starts the game half a second after it is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The host leaves the table with Back and is in the lobby again. */
    private void backToLobby() {
        game.pause().stop().destroy();
        lobby.restart().resume();
    }

    private static GameController controller() {
        return ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(GameController.class);
    }

    private String tableText() {
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
        game.get().getTableView().draw(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    // A player who leaves is folded and the game pauses; coming back under the same name restores
    // the chips and goes on; a new name, or that of a player still there, is declined; a game that
    // ended paused does not pause the next.
    @Test
    public void leavingPausesAndRejoiningResumes() throws Exception {
        lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        Phone ann = seat("Ann");
        Phone bob = seat("Bob");
        startGame(2);
        bob.await("ITS_YOUR_TURN 20 10 30");
        join("Bob").await("JOIN_DECLINED");   // only a player who left may take the seat again

        ann.server.close();
        bob.await("YOU_WON");
        bob.await("GAME_PAUSED");
        Phone.idleUntil("paused message", () -> tableText().contains("Game paused."));

        ClientActivity cy = Robolectric.buildActivity(ClientActivity.class, new Intent()
                .putExtra(ClientActivity.EXTRA_SERVER_ADDRESS, "127.0.0.1")
                .putExtra(ClientActivity.EXTRA_PLAYER_NAME, "Cy")).setup().get();
        Phone.idleUntil("Cy declined", cy::isFinishing);
        // Its connection is then closed, which may show "Server quit." after this.
        assertTrue(ShadowToast.showedToast("Join declined. You are not part of this Game!"));

        Phone again = join("Ann");
        again.await("START_CHIPS 980");
        again.await("CARDS_DRAWN");
        bob.await("NEW_HAND_STARTS");
        bob.await("YOU_BET 20");
        again.await("ITS_YOUR_TURN 20 10 30");
        assertFalse(tableText().contains("Game paused."));

        // The game ends paused, the host goes back to the lobby, and a new game plays.
        again.server.close();
        bob.await("GAME_PAUSED");
        backToLobby();
        bob.await("QUIT");
        Phone next1 = seat("Ann");
        Phone next2 = seat("Bob");
        startGame(2);
        next2.await("ITS_YOUR_TURN 20 10 30");
        assertTrue(next1.received().contains("START_CHIPS 1000"));
        assertFalse(next2.received().contains("GAME_PAUSED"));
    }

    // The host goes back to the lobby in the middle of a hand: every phone is told to quit, the
    // lobby is empty, and the next game starts with a fresh first hand.
    @Test
    public void backToLobbyMidHandThenNewGame() throws Exception {
        lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        Phone ann = seat("Ann");
        Phone bob = seat("Bob");
        startGame(2);
        bob.await("ITS_YOUR_TURN 20 10 30");
        bob.server.call();
        ann.await("ITS_YOUR_TURN 20 20 20");
        ann.server.check();
        Player annAtTable = controller().getTable().getPlayers().get(0);
        Phone.idleUntil("Ann checked", () -> annAtTable.getLastAction() == Player.Action.Check);

        // The game thread now waits before the flop.
        backToLobby();
        ann.await("QUIT");
        bob.await("QUIT");
        ListView list = lobby.get().findViewById(R.id.playerList);
        Phone.idleUntil("lobby emptied", () -> list.getAdapter().getCount() == 0);
        Thread.sleep(1500);

        Phone ann2 = seat("Ann");
        Phone bob2 = seat("Bob");
        startGame(2);
        bob2.await("START_CHIPS 1000");
        bob2.await("CARDS_DRAWN");
        bob2.await("YOU_BET 10");
        ann2.await("YOU_BET 20");
        bob2.await("ITS_YOUR_TURN 20 10 30");
        assertTrue(controller().getTable().getCards().isEmpty());
    }
}
