package ch.ethz.inf.vs.poker.activity.nfc;

import android.app.Activity;

/**
 * Dummy NfcEnabler which does nothing.
 */
public class DummyNfcEnabler implements NfcEnabler {
    /**
     * Used where Android Beam is unavailable, so callers need no version checks.
     */
    @Override
    public void enableNfc(Activity activity, String uri) {
        //do nothing
    }

    @Override
    public void disableNfc(Activity activity) {
        //do nothing
    }
}
