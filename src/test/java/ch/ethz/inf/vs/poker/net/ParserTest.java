package ch.ethz.inf.vs.poker.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ch.ethz.inf.vs.poker.model.Card;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire between table and phones: Parser frames JSON as a 4-byte length and the text. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** A stream that hands out one byte per read, as a slow socket may. */
    private static DataInputStream trickle(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    private static byte[] frame(int length, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(length);
        data.write(text.getBytes());
        return out.toByteArray();
    }

    // Guards framing: messages split over many reads come back whole and in order; bad frames raise IOException; cards survive the trip.
    @Test
    public void framesRoundTripAndBadFramesFail() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Parser.sendToStream(new DataOutputStream(out), new JSONObject().put("type", "PLAYER_WANTS_JOIN").put("name", "Zoë"));
        Parser.sendToStream(new DataOutputStream(out), new JSONObject().put("type", "ITS_YOUR_TURN").put("highBet", 20));
        DataInputStream in = trickle(out.toByteArray());
        assertEquals("Zoë", Parser.parseFromStream(in).getString("name"));
        assertEquals(20, Parser.parseFromStream(in).getInt("highBet"));

        for (byte[] bad : new byte[][]{frame(-1, "{}"), frame(8, "{\"type\":"), frame(40, "{\"type\":\"CALL\"}")}) {
            try {
                Parser.parseFromStream(trickle(bad));
                fail("no IOException for " + new String(bad, 4, bad.length - 4));
            } catch (IOException expected) {
            }
        }

        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.Value value : Card.Value.values()) {
                Card card = new Card(suit, value);
                JSONObject sent = new JSONObject(Parser.serializeCard(card).toString());
                assertEquals(card, Parser.deserializeCard(sent));
            }
        }
    }
}
