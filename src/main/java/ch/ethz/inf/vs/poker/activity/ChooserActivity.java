/*
 * Shows a full-screen start screen with two square buttons that lead either to finding a game to
 * join or to hosting one. onCreate sets up the window and layout, then overrides the buttons'
 * padding, margins, size and text size so they scale with the display.
 */
package ch.ethz.inf.vs.poker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import ch.ethz.inf.vs.poker.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ChooserActivity extends RoboActivity {

	@InjectView(R.id.linlayout)
	LinearLayout linLayout;
	@InjectView(R.id.clientButton)
	Button clientButton;
	@InjectView(R.id.serverButton)
	Button serverButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooser);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Text size scales with the longer screen side relative to 1280 px: on a 1920x1080 display
        // the factor is 1.5, so the button text is 120 px.
        float scaleFactor = Math.max(metrics.widthPixels, metrics.heightPixels)/1280.0f;
        
        // x is the longer side and y the shorter, so the same sizes result in either orientation.
        int x = Math.max(metrics.widthPixels, metrics.heightPixels);
        int y = Math.min(metrics.widthPixels, metrics.heightPixels);

        //scale the buttons and text

        final int buttonSize = (int) (x*0.38828126f);
    	// On a 1920x1080 display buttonSize is 745 px, giving 74 px of right padding and 242 px of
    	// bottom padding, since setPadding's fourth argument is the bottom edge.
    	int rightButtonSpace = (int) (buttonSize*0.1);
    	int topPadding = (int) (buttonSize*0.325);
    	serverButton.setPadding(0, 0, rightButtonSpace, topPadding);
    	clientButton.setPadding(0, 0, 0, topPadding);
    	
        LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // The client button is inset from the left by 9% of the long side, and both buttons sit
        // 20% of the short side below the top.
        linLayoutParams.setMargins((int)(x*0.09f), (int)(y*0.2), 0, 0);
        clientButton.setLayoutParams(linLayoutParams);
        clientButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * 80);

        serverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * 80);
        LinearLayout.LayoutParams linLayoutParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // The server button's right margin is half of the right padding it got above.
        linLayoutParams2.setMargins(0, (int)(y*0.2), rightButtonSpace / 2, 0);
        serverButton.setLayoutParams(linLayoutParams2);
	}

	/**
	 * Takes the clicked View, so it can serve as a click handler; it opens DiscoveryActivity,
	 * while onServerClick opens LobbyActivity.
	 */
	public void onClientClick(View v) {
		Intent i = new Intent(getApplicationContext(), DiscoveryActivity.class);
		startActivity(i);
	}

	public void onServerClick(View v) {
		Intent i = new Intent(getApplicationContext(), LobbyActivity.class);
		startActivity(i);
	}
}
