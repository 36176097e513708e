/*
 * Writes a NetClient's queued packets one at a time, and sends a PING after 20 seconds without a
 * write. Any exception ends the loop and disconnects; the loss is reported only if the session was
 * still running.
 */
package unnamed;

// the writer thread: writes the queued requests, and a ping when the line has been quiet
final class KeepAlive implements Runnable {
    private final NetClient client;

    KeepAlive(NetClient client) {
        this.client = client;
    }

    public final void run() {
        try {
            while (client.running) {
                Packet p = null;
                synchronized (NetClient.queue) {
                    if (client.connecting || NetClient.queue.isEmpty()) {
                        // While connecting, it polls every 50 ms and leaves packets queued.
                        // Otherwise it waits up to a second, or until send or disconnect notifies
                        // the queue.
                        NetClient.queue.wait(client.connecting ? 50 : 1000);
                    } else {
                        p = (Packet)NetClient.queue.elementAt(0);
                        NetClient.queue.removeElementAt(0);
                    }
                }
                if (p == null && !client.connecting && System.currentTimeMillis() - client.lastSendTime > 20000) {
                    p = new Packet(NetListener.PING);
                }
                if (p != null && client.running) {
                    client.write(p);
                }
            }
        } catch (Exception e) {
            if (client.disconnect()) {
                client.listener.errorHandler.onConnectionLost();
            }
        }
    }
}
