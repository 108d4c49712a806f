/*
 * Drives the joining side end to end: DiscoveryActivity collects a name and an address, whether
 * typed, taken from a link or returned by a scanner app, and starts ClientActivity with them as
 * extras. ClientActivity then connects over a socket to a LobbyActivity running in the same
 * process. The tests need a lobby built before a client connects and destroyed in a finally block,
 * so that a failing assertion still frees its port for the next test. The last test depends on
 * DiscoveryActivity remembering the name and address across instances.
 */
package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.ethz.inf.vs.poker.activity.ClientActivity;
import ch.ethz.inf.vs.poker.activity.DiscoveryActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * A phone joins a table by name and address, from a link or from a scanned QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Returns the intent that the connect click started, or null when the click started nothing,
     * which is how a refused name shows up.
     */
    private static Intent connect(DiscoveryActivity discovery, String name, String address) {
        ((EditText) discovery.findViewById(R.id.playerName)).setText(name);
        ((EditText) discovery.findViewById(R.id.serverAddress)).setText(address);
        discovery.findViewById(R.id.connectButton).performClick();
        return shadowOf(discovery).getNextStartedActivity();
    }

    /**
     * The client shows its join status in winMessage, the same view that later shows results.
     */
    private static String message(Activity client) {
        return ((TextView) client.findViewById(R.id.winMessage)).getText().toString();
    }

    // A typed name and address reach a lobby on this machine, which lists the player.
    @Test
    public void typedNameAndAddressJoinTheLobby() throws Exception {
        // Built before any client, so the port is already listening when ClientActivity connects.
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        try {
            DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
            // The spaces around the name test that DiscoveryActivity trims it before passing it
            // on.
            Intent join = connect(discovery, " Ann ", "127.0.0.1");
            assertEquals("Ann", join.getStringExtra(ClientActivity.EXTRA_PLAYER_NAME));
            ClientActivity client = Robolectric.buildActivity(ClientActivity.class, join).setup().get();

            // Connecting runs off the main thread, so the test polls until the progress dialog has
            // appeared rather than checking it at once.
            Phone.idleUntil("progress dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertEquals("Connecting to 127.0.0.1...",
                    shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            ListView players = lobby.get().findViewById(R.id.playerList);
            Phone.idleUntil("player listed", () -> players.getAdapter().getCount() == 1);
            Phone.idleUntil("joined message", () -> message(client).equals("Joined Game"));
            // Asks the adapter for the row view directly, which gives the text the list shows for
            // the first player.
            assertEquals("Ann", ((TextView) players.getAdapter().getView(0, null, players)).getText().toString());
            // By the time the client shows "Joined Game", the connecting dialog has already been
            // dismissed.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            lobby.pause().stop().destroy();
        }
    }

    // poker:// and join links, and the scanner app's result, fill in the address and join.
    @Test
    public void linksAndScannedCodesJoin() throws Exception {
        // Typing a name and then destroying the activity stores it, and each link below reuses it
        // as "Bea".
        ActivityController<DiscoveryActivity> first = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.playerName)).setText("Bea");
        first.pause().stop().destroy();

        for (String link : new String[] {"poker://127.0.0.1", "http://cardtable.example/join/127.0.0.1/"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Resolving through the package manager checks the manifest, so that both link forms
            // actually open DiscoveryActivity.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertEquals(link, DiscoveryActivity.class.getName(), target.activityInfo.name);
            // Opened from a link, DiscoveryActivity joins straight away; no click is needed before
            // the next started activity appears.
            DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class, view).setup().get();
            Intent join = shadowOf(discovery).getNextStartedActivity();
            assertEquals(link, "127.0.0.1", join.getStringExtra(ClientActivity.EXTRA_SERVER_ADDRESS));
            assertEquals(link, "Bea", join.getStringExtra(ClientActivity.EXTRA_PLAYER_NAME));
        }

        // The scanner is another app: it is installed, answers the scan and hands back the link.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN")
                        .addCategory(Intent.CATEGORY_DEFAULT), scanner);
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        discovery.findViewById(R.id.scanButton).performClick();
        // The scan is started for a result and uses IntentIntegrator's request code, so the
        // activity's result handler recognises it.
        ShadowActivity.IntentForResult scan = shadowOf(discovery).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // Hands back the same join link that the lobby encodes in its QR code. The address is cut
        // out of the link and a join starts with no further click.
        shadowOf(discovery).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://cardtable.example/join/127.0.0.1/"));
        assertEquals("127.0.0.1", ((EditText) discovery.findViewById(R.id.serverAddress)).getText().toString());
        assertEquals("127.0.0.1", shadowOf(discovery).getNextStartedActivity()
                .getStringExtra(ClientActivity.EXTRA_SERVER_ADDRESS));
    }

    // An empty name opens nothing; name and address are remembered; a failed connection offers
    // retry and leave, and retry reaches a table that has started since.
    @Test
    public void emptyNameAndFailedConnection() throws Exception {
        ActivityController<DiscoveryActivity> first = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        // A name of only spaces counts as empty after trimming, so no activity is started.
        assertNull(connect(first.get(), "  ", "127.0.0.1"));
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        ((EditText) first.get().findViewById(R.id.playerName)).setText("Cy");
        first.pause().stop().destroy();
        // A new instance shows the name and the address entered in the previous one, which were
        // stored when that instance was destroyed.
        DiscoveryActivity again = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        assertEquals("Cy", ((EditText) again.findViewById(R.id.playerName)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.serverAddress)).getText().toString());

        Intent join = connect(again, "Cy", "127.0.0.1");
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class, join).setup().get();
        // No lobby is listening yet, so the connection fails and the client offers a reconnect
        // dialog.
        Phone.idleUntil("reconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog reconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection failed", shadowOf(reconnect).getTitle().toString());

        // A lobby started only now lets the retry succeed on the same client, which is the point
        // of the positive button.
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        try {
            reconnect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.idleUntil("joined after retry", () -> message(client).equals("Joined Game"));
        } finally {
            lobby.pause().stop().destroy();
        }

        // The lobby was destroyed in the finally block, so this second client fails again with the
        // same intent.
        ClientActivity failing = Robolectric.buildActivity(ClientActivity.class, join).setup().get();
        // The poll compares against the earlier dialog instance so that it waits for the new
        // failure's dialog and not the old one.
        Phone.idleUntil("second reconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != reconnect
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button leaves, and after idling the activity is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failing.isFinishing());
    }
}
