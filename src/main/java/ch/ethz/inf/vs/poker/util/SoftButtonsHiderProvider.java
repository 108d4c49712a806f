/*
 * Picks the hider that fits the running Android version. Honeycomb and later get the
 * implementation that sets system UI visibility; older versions get the no-op one. Both are
 * obtained from the injector.
 */
package ch.ethz.inf.vs.poker.util;

import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

public class SoftButtonsHiderProvider implements Provider<SoftButtonsHider> {

    @Inject
    Injector injector;

    @Override
    public SoftButtonsHider get() {
        // The check runs on every get call, so each injection asks the injector for an instance
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return injector.getInstance(HoneycombSoftButtonsHider.class);
        }
        else {
            return injector.getInstance(DummySoftButtonsHider.class);
        }
    }

}
