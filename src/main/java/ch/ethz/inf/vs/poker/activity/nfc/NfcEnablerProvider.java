package ch.ethz.inf.vs.poker.activity.nfc;

import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

/**
 * Providing an NFC enabler which depends on if the beam NFC is supported
 */
public class NfcEnablerProvider implements Provider<NfcEnabler> {
	
	@Inject
	Injector injector;

	@Override
	public NfcEnabler get() {
		// Android Beam push messages need Ice Cream Sandwich or later; older devices get the
		// dummy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return injector.getInstance(BeamNfcEnabler.class);
        } else {
            return injector.getInstance(DummyNfcEnabler.class);
        }
	}

}
