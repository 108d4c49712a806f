/*
 * Frames JSON messages on a byte stream as a 4-byte big-endian length followed by that many bytes
 * of text. sendToStream and parseFromStream are the two halves of this framing. Cards are
 * converted to and from small JSON objects of enum ordinals.
 */
package ch.ethz.inf.vs.poker.net;

import android.util.Log;

import ch.ethz.inf.vs.poker.model.Card;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Parser {
	/**
	 * Read a data object from input stream in json format
	 * @param is
	 * @throws IOException
	 */
	public static JSONObject parseFromStream(DataInputStream is) throws IOException{
		// The length counts bytes, not characters.
		int size = is.readInt();
		if (size < 0) {
			throw new IOException("Invalid message length: " + size);
		}
		// The initial capacity is capped so that a large declared length does not allocate memory
		// up front. read may return fewer bytes than asked for, hence the loop, and a stream that
		// ends early raises EOFException.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			bytes.write(chunk, 0, n);
			remaining -= n;
		}
		// Decoded with the platform default charset, the same one getBytes uses in sendToStream.
		String string = new String(bytes.toByteArray());

		try{
			return (JSONObject) new JSONTokener(string).nextValue();
		}catch(JSONException e){
			Log.e("JSONParser", "Invalid JSON: "+string, e);
			throw new IOException("Invalid response");
		}
	}
	
	/**
	 * Write a data object to output stream in json format
	 * @param os
	 * @throws IOException
	 */
	public static void sendToStream(DataOutputStream os, JSONObject data) throws IOException{
		String string = data.toString();
		byte[] buffer = string.getBytes();
		os.writeInt(buffer.length);
		os.write(buffer);
	}

	public static JSONObject serializeCard(Card c) throws JSONException {
		JSONObject obj = new JSONObject();

		// Ordinals only round-trip while both peers declare Suit and Value in the same order.
		obj.put("suit",c.getSuit().ordinal());
		obj.put("value",c.getValue().ordinal());

		return obj;

	}

	public static Card deserializeCard(JSONObject obj) throws JSONException {
		return new Card(
			Card.Suit.values()[obj.getInt("suit")],
			Card.Value.values()[obj.getInt("value")]
		);
	}

}
