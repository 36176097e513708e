/*
 * Opens a socket connection to the given URL on a background thread and connects its data streams
 * to the shared NetClient. It then starts a reader thread and a keep-alive thread, and sends an
 * opening packet. A watchdog thread is started first. If opening fails and the static cancelled
 * flag is still clear after a short pause, the client is disconnected and the listener's error
 * handler is told the connection was lost.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
    private final String url;
    final NetClient client;

    ConnectTask(NetClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public final void run() {
        // Cleared at the start of each attempt, so a cancellation left over from an earlier
        // attempt cannot hide this attempt's failure.
        NetClient.cancelled = false;
        (new Thread(new ConnectWatchdog(this))).start();
        this.client.connecting = true;
        Thread.currentThread().setPriority(1);
        this.client.running = true;

        try {
            NetClient target = this.client;
            target.socket = (SocketConnection)Connector.open(this.url);
            target.output = target.socket.openDataOutputStream();
            target.input = target.socket.openDataInputStream();
            (new Thread(target.getReader())).start();
            target.keepAliveThread = new Thread(new KeepAlive(target));
            target.keepAliveThread.start();

            target.lastSendTime = System.currentTimeMillis();
            target.write(new Packet((byte)-27));
            target.connecting = false;
            return;
        } catch (Exception e) {
            try {
                // The half-second pause gives a cancellation time to set the flag before the
                // failure is reported.
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            if (NetClient.cancelled) {
                return;
            }

            if (this.client.listener != null) {
                this.client.disconnect();
                this.client.listener.errorHandler.onConnectionLost();
            }
        }

    }
}
