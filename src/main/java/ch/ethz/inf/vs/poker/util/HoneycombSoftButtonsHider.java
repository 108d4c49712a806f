/*
 * Hides the status bar by setting the view's system UI visibility flag.
 */
package ch.ethz.inf.vs.poker.util;

import android.view.View;

public class HoneycombSoftButtonsHider implements SoftButtonsHider {

    @Override
    public void hide(View view) {
        view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
    }

}
