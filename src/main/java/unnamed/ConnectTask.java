package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
    private final String url;
    final NetClient client;

    ConnectTask(NetClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public final void run() {
        NetClient.cancelled = false;
        (new Thread(new ConnectWatchdog(this))).start();
        this.client.connecting = true;
        Thread.currentThread().setPriority(1);
        this.client.running = true;

        try {
            String address = this.url;
            NetClient target = this.client;
            target.socket = (SocketConnection)Connector.open(address);
            target.output = ((OutputConnection)target.socket).openDataOutputStream();
            target.input = ((InputConnection)target.socket).openDataInputStream();
            (new Thread(target.getReader())).start();
            target.keepAliveThread = new Thread(new KeepAlive(target));
            target.keepAliveThread.start();

            target.lastSendTime = System.currentTimeMillis();
            target.write(new Packet((byte)-27));
            target.connecting = false;
            return;
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            if (NetClient.cancelled) {
                return;
            }

            if (this.client.listener != null) {
                this.client.disconnect();
                NetListener listener = this.client.listener;
                listener.errorHandler.onConnectionLost();
            }
        }

    }
}
