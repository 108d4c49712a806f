package ch.ethz.inf.vs.poker.activity.nfc;

import android.app.Activity;

/**
 * Interface providing methods to enable NFC support
 */
public interface NfcEnabler {

    /**
     * Enable NFC support
     * @param activity activity to send with NFC
     * @param uri uri to send
     */
    void enableNfc(Activity activity, String uri);

    /**
     * Disable NFC support
     * @param activity activity to send with NFC
     */
    void disableNfc(Activity activity);
}
