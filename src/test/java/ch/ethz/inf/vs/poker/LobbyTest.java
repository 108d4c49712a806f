/*
 * Checks the host's LobbyActivity: players joining over real sockets, their listing and kicking,
 * the address shown as text and as a QR join link, the share chooser, the first-start network
 * dialog and the player-count limits for starting. Each lobby is built through startLobby and
 * recorded, so that the After method closes every phone's socket and destroys every lobby to free
 * the port. Joins wait for JOIN_ACCEPTED one at a time, so players are listed in the order they
 * were named. ListenerThread is also tested on its own, closed before it has started.
 */
package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;
import ch.ethz.inf.vs.poker.net.server.ListenerThread;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import roboguice.application.RoboApplication;

/**
 * The host's lobby listens, shows its address, lists and kicks players, shares the
 * invite and starts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    /**
     * Every lobby built in a test, so that closePort can destroy each of them, including one
     * replaced during the test.
     */
    private final List<ActivityController<LobbyActivity>> lobbies = new ArrayList<>();
    /**
     * Socket clients joined during the test. Their count is the expected list size in join.
     */
    private final List<Phone> phones = new ArrayList<>();

    private LobbyActivity startLobby() {
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        lobbies.add(lobby);
        return lobby.get();
    }

    /** Joins players over sockets until the lobby lists them all. */
    private ListView join(LobbyActivity lobby, String... names) throws Exception {
        // Each phone is accepted before the next one connects, so list positions follow the order
        // of the names.
        for (String name : names) {
            Phone phone = new Phone(name);
            phones.add(phone);
            phone.await("JOIN_ACCEPTED");
        }
        ListView list = lobby.findViewById(R.id.playerList);
        // The target is phones.size(), which counts every phone of the test, so a second call in
        // one test expects the earlier players to be listed still.
        Phone.idleUntil("players listed", () -> list.getAdapter().getCount() == phones.size());
        return list;
    }

    @After
    public void closePort() {
        // Sockets close before the lobbies are destroyed, so no phone is still connected when the
        // port is released.
        for (Phone phone : phones) phone.server.close();
        // The lobby holds port 6942 until it is destroyed.
        for (ActivityController<LobbyActivity> lobby : lobbies) lobby.pause().stop().destroy();
    }

    // Players who join over sockets are listed by name; tapping one kicks that player.
    @Test
    public void joinedPlayersAreListedAndTappingKicks() throws Exception {
        LobbyActivity lobby = startLobby();
        ListView list = join(lobby, "Ann", "Bob");
        assertEquals("Bob", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Clicking position 0 kicks Ann; the server sends her QUIT, and Bob moves up to position
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        phones.get(0).await("QUIT");
        Phone.idleUntil("kicked player gone", () -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    // A listener closed before its thread has opened the port ends at once instead of listening on.
    @Test
    public void listenerClosedBeforeItStartsEnds() throws Exception {
        // Taken from the injector, so this is the same kind of instance the app uses, but it is
        // started by hand here.
        ListenerThread listener = ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(ListenerThread.class);
        listener.close();
        listener.start();
        // The wait is capped at five seconds, so a thread that kept listening would fail the
        // assertion instead of hanging the test.
        listener.join(5000);
        assertFalse(listener.isAlive());
    }

    // With a Wi-Fi address the lobby shows it, as text and as a QR code of the join link, and
    // shares the link; the network information dialog shows on the first start only.
    @Test
    public void addressQrCodeShareAndInfoDialog() throws Exception {
        LobbyActivity lobby = startLobby();
        // The network information dialog appears as soon as the first lobby is set up.
        assertEquals("Network information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf((WifiManager) lobby.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The broadcast makes the lobby read the faked Wi-Fi address; idling delivers it on the
        // main looper.
        lobby.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10.1.2.3", ((TextView) lobby.findViewById(R.id.ipView)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) lobby.findViewById(R.id.qrView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decodes the drawn bitmap with zxing's own reader, so the test checks what a scanner
        // would really read, not how the code was built.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://cardtable.example/join/10.1.2.3/", decoded);

        // The share button is enabled once an address is known.
        assertTrue(lobby.findViewById(R.id.shareButton).isEnabled());
        lobby.findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser that wraps the text intent holding the invite.
        Intent chooser = shadowOf(lobby).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've been invited to play poker: http://cardtable.example/join/10.1.2.3/",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Only the count of shown dialogs is compared, so a second lobby that showed the info
        // dialog again would raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The first lobby is destroyed before the second one starts, since both would need the
        // same port.
        lobbies.remove(0).pause().stop().destroy();
        startLobby();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    // Start refuses fewer than 2 and more than 6 players, and otherwise opens the table.
    @Test
    public void startNeedsTwoToSixPlayers() throws Exception {
        LobbyActivity lobby = startLobby();
        lobby.findViewById(R.id.startButton).performClick();
        assertEquals("Not enough players", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Seven joined players is one above the limit of six.
        join(lobby, "P1", "P2", "P3", "P4", "P5", "P6", "P7");
        lobby.findViewById(R.id.startButton).performClick();
        assertEquals("Too many players", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ListView list = lobby.findViewById(R.id.playerList);
        // Five kicks at position 0 remove the first five players and leave P6 and P7. The removals
        // arrive later, so the count is polled.
        for (int kicked = 0; kicked < 5; kicked++) {
            list.performItemClick(null, 0, 0);
        }
        Phone.idleUntil("two players left", () -> list.getAdapter().getCount() == 2);
        lobby.findViewById(R.id.startButton).performClick();
        // With two players the start button launches GameActivity instead of showing a dialog.
        assertEquals(GameActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
    }
}
