/*
 * Accepts TCP connections on the injected server port on its own thread and gives each socket to a
 * freshly provided Client via init. It runs until close() is called or accept fails, and it always
 * closes the server socket on the way out.
 */
package ch.ethz.inf.vs.poker.net.server;

import android.util.Log;

import ch.ethz.inf.vs.poker.controllers.LobbyListener;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ListenerThread extends Thread {
    final int serverPort;

    Provider<Client> peerProvider;
    LobbyListener lobbyListener;

    ServerSocket serverSocket;
    boolean closed;

    @Inject
    public ListenerThread(Provider<Client> peerProvider, LobbyListener lobbyListener,
            @Named("serverPort") int serverPort) {
        this.peerProvider = peerProvider;
        this.lobbyListener = lobbyListener;
        this.serverPort = serverPort;
    }

    @Override
    public void run() {
        try {
            // Opened under the lock of close(), so a close that came first ends the loop at once.
            synchronized (this) {
                serverSocket = new ServerSocket(serverPort);
            }

            while (!closed) {
                Socket socket = serverSocket.accept();
                // Keep-alive lets a silently dropped peer eventually surface as an I/O error on
                // that connection.
                socket.setKeepAlive(true);

                Client peer = peerProvider.get();
                peer.init(socket);
            }
        }
        catch (IOException e) {
            // Closing the socket makes a blocked accept throw, so that expected exception is not
            // logged.
            if (!closed)
                Log.e("ServerThread", "Server thread failed", e);
        }
        finally {
            // Runs after both normal exit and failure, so the port is released in either case.
            close();
        }
    }

    /**
     * Safe to call more than once and before run has opened the socket; the flag then stops the
     * loop from starting.
     */
    public synchronized void close() {
        try {
            closed = true;
            if (serverSocket != null)
                serverSocket.close();
        }
        catch (IOException exception) {
        }
    }
}
