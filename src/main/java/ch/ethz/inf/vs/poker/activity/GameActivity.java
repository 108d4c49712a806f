/*
 * Hosts the game table screen. It hands itself to the injected GameController, gives the
 * controller's table to both the table view and the card overlay, hides the soft buttons, and
 * starts the game half a second later. The getters and setters expose the views and the lobby
 * controller to code holding this activity.
 */
package ch.ethz.inf.vs.poker.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.controllers.GameController;
import ch.ethz.inf.vs.poker.controllers.LobbyController;
import ch.ethz.inf.vs.poker.util.SoftButtonsHider;
import ch.ethz.inf.vs.poker.view.GLOverlayView;
import ch.ethz.inf.vs.poker.view.TableView;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class GameActivity extends RoboActivity
{
    @InjectView(R.id.tableView)   TableView tableView;
    @InjectView(R.id.cardsView1)  private GLOverlayView cardsView;
    @Inject GameController gameController;
    @Inject SoftButtonsHider softButtonsHider;
    @Inject LobbyController lobbyController;

    public LobbyController getLobbyController() {
        return lobbyController;
    }

    public void setLobbyController(LobbyController lobbyController) {
        this.lobbyController = lobbyController;
    }

    public GLOverlayView getCardsView() {
        return cardsView;
    }

    public void setCardsView(GLOverlayView cardsView) {
        this.cardsView = cardsView;
    }

    public TableView getTableView() {
        return tableView;
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The controller receives this activity before the views are given what its getTable
        // returns.
        gameController.setActivity(this);
        tableView.setTable(gameController.getTable());
        getCardsView().setTable(gameController.getTable());

        // hide the soft buttons
        softButtonsHider.hide(tableView);

        // startGame is posted to the window's view queue. It therefore runs on the UI thread at
        // least 500 ms after onCreate returns, not inside onCreate.
        getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                gameController.startGame();
            }
        }, 500);
    }
}
