/*
 * Pushes a poker URI to nearby devices over Android Beam while the given activity is in the
 * foreground, and clears it again; both calls do nothing on devices without an NFC adapter.
 */
package ch.ethz.inf.vs.poker.activity.nfc;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.google.inject.Singleton;

@Singleton
public class BeamNfcEnabler implements NfcEnabler {
    @Override
    public void enableNfc(Activity activity, String uri) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter != null) {
            NdefMessage message = new NdefMessage(new NdefRecord[]{NdefRecord.createUri("poker://" + uri)});
            adapter.setNdefPushMessage(message, activity);
        }
    }

    @Override
    public void disableNfc(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter != null) {
            // Setting a null message stops the push that enableNfc registered for this activity.
            adapter.setNdefPushMessage(null, activity);
        }
    }
}
