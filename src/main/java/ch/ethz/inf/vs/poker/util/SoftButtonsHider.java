/*
 * Hides system UI on a given view, with one implementation per platform level.
 */
package ch.ethz.inf.vs.poker.util;

import android.view.View;

public interface SoftButtonsHider {

    void hide(View view);

}
