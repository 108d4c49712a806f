package ch.ethz.inf.vs.poker;

import android.app.ProgressDialog;

import ch.ethz.inf.vs.poker.activity.nfc.NfcEnabler;
import ch.ethz.inf.vs.poker.activity.nfc.NfcEnablerProvider;
import ch.ethz.inf.vs.poker.controllers.GameController;
import ch.ethz.inf.vs.poker.controllers.GameListener;
import ch.ethz.inf.vs.poker.controllers.LobbyController;
import ch.ethz.inf.vs.poker.controllers.LobbyListener;
import ch.ethz.inf.vs.poker.util.ProgressDialogProvider;
import ch.ethz.inf.vs.poker.util.SoftButtonsHider;
import ch.ethz.inf.vs.poker.util.SoftButtonsHiderProvider;

import com.google.inject.Binder;
import com.google.inject.name.Names;

/**
 * A module that will be used to link all the components together.
 *
 * @see com.google.inject.Module
 * @see Binder
 */
public class PokerModule implements com.google.inject.Module {

    /**
     * Configure the bindings of the components.
     *
     * @param binder the binder that makes the bindings between the components.
     */
    @Override
    public void configure(Binder binder) {
        // ProgressDialogs are created by the ProgressDialogProvider
        binder.bind(ProgressDialog.class).toProvider(ProgressDialogProvider.class);
        // Here we bind the LobbyController so the LobbyListener is always an LobbyController
        binder.bind(LobbyListener.class).to(LobbyController.class);
        // Here we bind the GameController so the GameListener is always an GameController
        binder.bind(GameListener.class).to(GameController.class);
        // The used server port is the same for all application
        binder.bind(Integer.class).annotatedWith(Names.named("serverPort")).toInstance(6942);
        // NfcEnablers are created by the NfcEnablerProvider
        binder.bind(NfcEnabler.class).toProvider(NfcEnablerProvider.class);
        // SoftButtonsHiders are created by the SoftButtonsHiderProvider
        binder.bind(SoftButtonsHider.class).toProvider(SoftButtonsHiderProvider.class);
    }
}
