/*
 * Base of a connection to one remote peer over a socket. init opens the output stream and starts a
 * reader thread that parses each framed JSON message and hands it to handleMessage on that thread.
 * Outgoing messages are queued to a single-thread executor, so they are written one at a time in
 * submission order. Subclasses decide what messages mean and how to react when the connection
 * fails: a read or write error reaches handleIOException, and the reader always closes the socket
 * when it stops.
 */
package ch.ethz.inf.vs.poker.net;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Peer {
	public enum ServerMessageType {
        JOIN_ACCEPTED, JOIN_DECLINED,//send by server after a player wants to join
		START_CHIPS,//send by server to client to distribute starting chips
		CARDS_DRAWN,//send by server to client after a hand start
		ITS_YOUR_TURN,//send by server before a client can bet
		GAME_PAUSED,//send by server to all players
		YOU_BET,//send by server after a client bet
		YOU_WON,//send by server after win hand
		YOU_WON_THE_GAME,//send when at the end of game
		YOU_ARE_OUT,//send by server to player when he is out of the game
        YOU_FOLDED,
		NEW_HAND_STARTS,//start a new hand
        QUIT}// when quiting the game

	public enum ClientMessageType {FOLD, RAISE, CALL, CHECK, PLAYER_WANTS_JOIN}


	private Socket socket;
	private DataOutputStream os;
	private PeerThread peerThread;
	private boolean closed = false;

	/**
	 * One worker thread keeps frames from interleaving on the shared output stream.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();

	public void init(Socket socket) throws IOException {
		this.socket = socket;
		os = new DataOutputStream(socket.getOutputStream());
		peerThread = new PeerThread(socket.getInputStream());
		peerThread.start();
	}

	/**
	 * Close the peer
	 */
	public synchronized void close(){
		try {
			closed = true;
			socket.close();
		} catch(IOException e) {
			// Nothing to do
		}
	}

	/**
	 * Return whether the peer was closed
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Send a Message asynchronously
	 */
	protected void sendMessageAsync(final JSONObject message) {
		// The os field is set by init, so sends must come after it.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Parser.sendToStream(os, message);
				} catch(IOException e) {
					Log.e("Peer", "IOException while writing to peer:", e);
					handleIOException(e);
				}
			}
		});
	}

	/**
	 * Handle a message
	 * @param message The received message
	 */
	protected abstract void handleMessage(JSONObject message) throws JSONException;

	/**
	 * Handles exceptions in the read thread
	 * @param e
	 */
	protected abstract void handleIOException(IOException e);

	/**
	 * Thread for reading inputs from the Socket
	 */
	class PeerThread extends Thread {
		private DataInputStream is;

		public PeerThread(InputStream is) {
			this.is = new DataInputStream(is);
		}

		@Override
		public void run() {
			try{
				while(true){
					JSONObject message = Parser.parseFromStream(is);
					handleMessage(message);
				}
			}catch(IOException e){
				// Closing the socket makes the blocked read fail, so the error is only logged when
				// close was not requested; handleIOException runs in both cases.
				if(!closed){
					Log.e("PeerThread", "IOException in PeerThread", e);
				}
				handleIOException(e);

			}catch(JSONException e){
				// A malformed message only ends the loop; handleIOException is not called for it.
				Log.e("PeerThread", "JSONException in PeerThread", e);

			} finally{
				close();
			}
		}
	}
}
