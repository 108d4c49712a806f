/*
 * Runs the host's lobby screen. It lists the players known to the injected LobbyController, lets
 * the host kick them, and advertises this device's local IP as text, as a QR code, over NFC and as
 * a shareable link. The controller is bound to this activity and starts listening in onCreate and
 * stops in onDestroy. onPlayerListChanged is the public entry for reporting a new player list. A
 * network broadcast receiver is registered between onStart and onStop and refreshes the advertised
 * address. Start opens GameActivity only with two to six players.
 */
package ch.ethz.inf.vs.poker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.activity.nfc.NfcEnabler;
import ch.ethz.inf.vs.poker.controllers.LobbyController;
import ch.ethz.inf.vs.poker.lib.com.google.zxing.client.android.encode.QRCodeEncoder;
import ch.ethz.inf.vs.poker.model.Player;

import com.google.inject.Inject;
import com.google.zxing.WriterException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LobbyActivity extends RoboActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Preference flag that makes the network info dialog appear only on the lobby's first launch.
     */
    private static final String INFO_DIALOG_SHOWN = "ch.ethz.inf.vs.poker.LobbyActivity.INFO_DIALOG_SHOWN";
    /**
     * Ids for the managed dialogs. onCreateDialog builds the matching dialog, and each dialog's
     * button dismisses it by the same id.
     */
    private static final int DIALOG_NOT_ENOUGH_PLAYERS = 0;
    private static final int DIALOG_TOO_MANY_PLAYERS = 1;
    private static final int DIALOG_INFO = 2;

    /**
     * A network state broadcast only schedules refreshWifiIp on the window's view queue, so the UI
     * update runs as a separate message after onReceive returns.
     */
    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent i) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    refreshWifiIp();
                }
            });
        }

    }

    @InjectView(R.id.joinedPlayers)    TextView joinText;
    @InjectView(R.id.playerList)       ListView playerList;
    @InjectView(R.id.startButton)      Button startButton;
    @InjectView(R.id.shareButton)      Button shareButton;
    @InjectView(R.id.qrView)           ImageView qrView;
    @InjectView(R.id.ipView)           TextView ipView;
    @Inject PlayerListAdapter adapter;
    @Inject LobbyController controller;
    @Inject WifiManager wifiManager;
    @Inject QRCodeEncoder qrEncoder;
    @Inject NfcEnabler nfcEnabler;

    WifiStateReceiver wifiReceiver;

    /**
     * Initialization stuff
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        wifiReceiver = new WifiStateReceiver();
        // setting up the activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobby);
        // The adapter starts with the controller's current list. Later lists arrive through
        // onPlayerListChanged.
        adapter.setPlayers(controller.getLobby().getPlayers());
        // Unlike the discovery screen, text here scales with the longer screen side. On a 1280 px
        // side the scale is 1.0 and list text is 30 px; on a 1920 px side it is 1.5 and 45 px.
        float scale = Math.max(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels) / 1280.0f;
        adapter.setTextSize(30.0f * scale);
        controller.setActivity(this);
        playerList.setAdapter(adapter);
        playerList.setOnItemClickListener(this);
        startButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0f * scale);
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0f * scale);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f * scale);
        ipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50.0f * scale);
        // Listening starts once per creation and is stopped only in onDestroy, so it continues
        // while GameActivity is in front.
        controller.startListening();
        refreshWifiIp();

        boolean infoDialogShown = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean(INFO_DIALOG_SHOWN, false);
        // The flag is stored before the dialog is shown, so the dialog counts as seen even if it
        // is cancelled with back.
        if(!infoDialogShown) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
            editor.putBoolean(INFO_DIALOG_SHOWN, true);
            editor.commit();
            showDialog(DIALOG_INFO);
        }

    }

    /**
     * Called on create, on resume and on every network broadcast. With an address, NFC and the QR
     * code (the join link encoded at size 500) both carry it and sharing is enabled. Without one,
     * NFC is turned off, the QR image is cleared and sharing is disabled.
     */
    private void refreshWifiIp() {
        if (getWifiIp() != null) {
            nfcEnabler.enableNfc(this, getWifiIp());
            String uri = "http://cardtable.example/join/" + getWifiIp() + "/";
            try {
                qrView.setImageBitmap(qrEncoder.encodeAsBitmap(uri, 500));
            } catch (WriterException e) {
                e.printStackTrace();
            }
            ipView.setText(getWifiIp());
            shareButton.setEnabled(true);
            // Both colors share the same RGB. The alpha byte FF is opaque and 7F is about half
            // transparent, which dims the disabled button.
            shareButton.setTextColor(0xFF051A00);
        } else {
            nfcEnabler.disableNfc(this);
            qrView.setImageBitmap(null);
            ipView.setText("Not connected");
            shareButton.setEnabled(false);
            shareButton.setTextColor(0x7F051A00);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the lobby becomes visible, including on return from the game.
        controller.onReenterLobby();
        // Registered here and unregistered in onStop so the two calls stay paired; unregistering a
        // receiver that is not registered throws.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWifiIp();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        // With managed dialogs, showDialog calls this only the first time each id is shown; later
        // calls reuse the built dialog.
        if (id == DIALOG_NOT_ENOUGH_PLAYERS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Not enough players");
            builder.setMessage("At least two players are required to start the game.");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_NOT_ENOUGH_PLAYERS);
                }
            });
            builder.setCancelable(true);
            result = builder.create();
        } else if (id == DIALOG_TOO_MANY_PLAYERS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Too many players");
            builder.setMessage("At most 6 players can play simultaniously.");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_TOO_MANY_PLAYERS);
                }
            });
            builder.setCancelable(true);
            result = builder.create();
        } else if (id == DIALOG_INFO) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Network information");
            builder.setMessage("All participating players need to be connected to the same local network. If you want to connect from the outside of the local network to the table, you need to forward port 6942 to the table's IP address.");
            builder.setNegativeButton("Got it", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(DIALOG_INFO);
                }
            });
            builder.setCancelable(true);
            result = builder.create();
        } else {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * Handling all the button clicks
     */
    @Override
    public void onClick(View v) {
        if (startButton == v) {
            // Check requirements, then present the next activity
            if (controller.getLobby().getPlayers().size() < 2) {
                showDialog(DIALOG_NOT_ENOUGH_PLAYERS);
            } else if (controller.getLobby().getPlayers().size() > 6) {
                showDialog(DIALOG_TOO_MANY_PLAYERS);
            } else {
                Intent i = new Intent(LobbyActivity.this, GameActivity.class);
                startActivity(i);
            }
        } else if (shareButton == v) {
            // The share button is enabled only while refreshWifiIp has found an address, and the
            // address is read again here.
            String ip = getWifiIp();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Play Poker");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "You've been invited to play poker: http://cardtable.example/join/" + ip + "/");
            startActivity(Intent.createChooser(sharingIntent, "Share URL by:"));
        }
    }

    public void onPlayerListChanged(List<Player> players) {
        // The list is copied on the calling thread, and the adapter is updated through post on the
        // list view's UI thread. Later changes to the caller's list therefore do not reach the
        // adapter.
        final List<Player> newPlayers = new ArrayList<Player>(players);
        playerList.post(new Runnable() {
            @Override
            public void run() {
                adapter.setPlayers(newPlayers);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the address as dotted text, or null when none is found.
     */
    public String getWifiIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip;
        // WifiInfo packs the address with the first octet in the lowest byte, so the bytes are
        // printed from low to high. An int whose lowest byte is 10 and highest is 40 prints 10
        // first and 40 last. Zero means Wi‑Fi reports no address.
        if(ipAddress != 0) {
            ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        } else {
            // Fallback: look for a local address on the network interfaces
            ip = null;

            try {
                // The fallback returns the first non-loopback address, over all interfaces in
                // enumeration order, whose text starts with the private prefix; IPv6 addresses
                // never match. If nothing matches or enumeration fails, null is returned.
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipAddr = inetAddress.getHostAddress();
                            if(ipAddr.startsWith("192.168")) {
                                return ipAddr;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e("DiscoveryActivity", "Error while getting ip", e);
            }
        }

        return ip;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // Tapping a row asks the controller to kick the player shown at that position.
        Player player = (Player) adapter.getItem(position);
        controller.kick(player);
    }
}
