/*
 * Lets a player enter a name and a table address, then starts ClientActivity with both as extras.
 * The address can be typed, come from a link that opened the activity, or come from a scanned QR
 * code. Links and scans go through parseUri, which fills the address field and then takes the same
 * connect path as the button. Name and address are saved to the default shared preferences in
 * onPause and restored in onCreate, so the fields keep their last values between launches.
 */
package ch.ethz.inf.vs.poker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.ethz.inf.vs.poker.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class DiscoveryActivity extends RoboActivity implements View.OnClickListener {

    /**
     * Preference keys. onCreate reads and onPause writes under these same two keys, so renaming
     * one loses the previously saved value.
     */
    private static final String IP_ADDRESS = "ch.ethz.inf.vs.poker.DiscoveryActivity.IP_ADDRESS";
    private static final String PLAYER_NAME = "ch.ethz.inf.vs.poker.DiscoveryActivity.PLAYER_NAME";

    @InjectView(R.id.selectServerText)    TextView selectServerText;
    @InjectView(R.id.serverAddress)       EditText serverAddress;
    @InjectView(R.id.connectButton)       Button connectButton;
    @InjectView(R.id.playerNameText)      TextView playerNameText;
    @InjectView(R.id.playerName)          EditText playerName;
    @InjectView(R.id.scanButton)          Button scanButton;
          /**
           * Created in onCreate with this activity. It launches the scan, and the scan's answer
           * comes back through onActivityResult.
           */
          IntentIntegrator qrIntegrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Remove notification bar as this is a full screen activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and flags are set before setContentView, because Android rejects
        // feature requests once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery);

        // Injected views are filled in only once setContentView has run, so the listeners are
        // attached after it.
        connectButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        qrIntegrator = new IntentIntegrator(this);

        String savedName = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(PLAYER_NAME, "");
        String savedIp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(IP_ADDRESS, "192.168.1.");
        playerName.setText(savedName);
        serverAddress.setText(savedIp);

        // A launching link is parsed after the saved values are restored. Its host therefore
        // overwrites the saved address, and the saved name is used for the connect attempt.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            parseUri(data);
        }

        // Sizes scale with the shorter screen side against 1280 px. On a 720 px side the scale is
        // 0.5625, button text is 75 × 0.5625 ≈ 42 px, and the 4% margin is (int) 28.8 = 28 px.
        float scale = Math.min(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels) / 1280.0f;
        int minAxis = Math.min(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)scanButton.getLayoutParams();
        params.setMargins((int)(minAxis * 0.04f),0, 0, (int)(minAxis * 0.04f));
        scanButton.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)connectButton.getLayoutParams();
        params.setMargins(0,0, (int)(minAxis * 0.04f), (int)(minAxis * 0.04f));
        connectButton.setLayoutParams(params);
        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 75.0f * scale);
        scanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 75.0f * scale);
        selectServerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f * scale);
        playerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f * scale);
        serverAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f * scale);
        playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f * scale);
    }

    /**
     * Handles two forms: the app's own scheme, where a host if present becomes the address, and
     * links to the join host, whose path carries the address. Both end by pressing connect
     * programmatically, so a blank name still stops with the toast; any other URI is ignored.
     */
    private void parseUri(Uri data) {
        String intentHost = data.getHost();
        if ("poker".equals(data.getScheme())) {
            // host not required
            if (intentHost != null) {
                serverAddress.setText(intentHost);
            }
            onClick(connectButton);
        } else if ("cardtable.example".equals(intentHost)) {
            try {
            String path = data.getPath();
            // Drops the first six characters, the length of the join prefix, then removes every
            // slash: a path of /join/X/ gives X. A path shorter than six characters makes
            // substring throw, which is logged and skips the connect.
            intentHost = path.substring("/join/".length());
            intentHost = intentHost.replace("/", "");
            serverAddress.setText(intentHost);
            onClick(connectButton);
            } catch(IndexOutOfBoundsException e) {
                Log.e("DiscoveryActivity", "Couldn't parse uri: " + data.toString(), e);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // commit writes synchronously, so the values are stored before this method returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        editor.putString(PLAYER_NAME, playerName.getText().toString());
        editor.putString(IP_ADDRESS, serverAddress.getText().toString());
        editor.commit();
    }

    /**
     * Handling all the button clicks
     */
    @Override
    public void onClick(View v) {

        if (connectButton == v) {
            // The name is trimmed, so a blank or whitespace-only name keeps the user here with
            // focus on the name field. The address is passed on untrimmed and unchecked.
            String name = playerName.getText().toString().trim();
            if ("".equals(name)) {
                playerName.requestFocus();
                Toast.makeText(getApplicationContext(), "Please enter a name.", Toast.LENGTH_SHORT).show();
            } else {
                // Start connecting to the server, and start the next activity
                Intent i = new Intent(DiscoveryActivity.this, ClientActivity.class);
                i.putExtra(ClientActivity.EXTRA_SERVER_ADDRESS, serverAddress.getText().toString());
                i.putExtra(ClientActivity.EXTRA_PLAYER_NAME, name);
                startActivity(i);
            }
        } else if (scanButton == v) {
            qrIntegrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scan, and the
        // contents are null when the scan was cancelled. Only actual scanned text reaches
        // parseUri.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            Uri uri = Uri.parse(scanResult.getContents());
            playerName.requestFocus();
            parseUri(uri);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
