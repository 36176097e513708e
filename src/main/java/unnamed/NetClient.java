/*
 * Runs one server session. connect creates the session and starts a ConnectTask thread. send
 * queues packets for the KeepAlive writer, the reader thread appends received packets to incoming,
 * and dispatch hands them to the listener on the calling thread. disconnect stops both loops,
 * closes the streams and socket, and returns true only to its first caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

// the session with the game server: ConnectTask connects, the reader and KeepAlive (writer) do the I/O
public final class NetClient {
    public static NetClient session;
    static boolean cancelled;
    public static Vector queue = new Vector();
    public static Vector incoming = new Vector();

    SocketConnection socket;
    DataOutputStream output;
    DataInputStream input;
    boolean connecting;
    boolean running;
    Thread keepAliveThread;
    long lastSendTime;
    public NetListener listener = new NetListener();

    public static void connect(String url) {
        session = new NetClient();
        new Thread(new ConnectTask(session, url)).start();
    }

    public static void send(Packet p) {
        synchronized (queue) {
            queue.addElement(p);
            // notify wakes the writer if it is waiting on the queue.
            queue.notify();
        }
    }

    public static void dispatch() {
        while (incoming.size() > 0) {
            Packet p = (Packet)incoming.elementAt(0);
            incoming.removeElementAt(0);
            session.listener.handle(p);
        }
    }

    final synchronized void write(Packet p) throws IOException {
        output.write(p.toFrame());
        output.flush();
        // The time of each write lets KeepAlive skip its ping while traffic flows.
        lastSendTime = System.currentTimeMillis();
    }

    final Runnable getReader() {
        return new Runnable() {
            public void run() {
                try {
                    while (running) {
                        incoming.addElement(Packet.read(input));
                    }
                } catch (Exception e) {
                    if (disconnect()) {
                        listener.errorHandler.onConnectionLost();
                    }
                }
            }
        };
    }

    final synchronized boolean disconnect() {
        // Reading and clearing running under the object lock means only one of the reader and the
        // writer gets true and reports the loss.
        boolean was = running;
        running = false;
        connecting = false;
        try {
            input.close();
        } catch (Exception e) {
        }
        try {
            output.close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
        synchronized (queue) {
            // Waking the writer lets it see running as false and leave its loop.
            queue.notify();
        }
        return was;
    }
}
