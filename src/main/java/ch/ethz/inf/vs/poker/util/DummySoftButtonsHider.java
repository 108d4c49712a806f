/*
 * Does nothing, so older platforms can keep their system UI unchanged.
 */
package ch.ethz.inf.vs.poker.util;

import android.view.View;

public class DummySoftButtonsHider implements SoftButtonsHider {

    @Override
    public void hide(View view) {

    }

}
