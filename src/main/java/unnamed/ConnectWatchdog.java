/*
 * Runs on its own thread. After 15 seconds, if the client is still connecting, it sets
 * NetClient.cancelled and disconnects. It reports the lost connection only when disconnect returns
 * true.
 */
package unnamed;

// gives up a connect that hangs
final class ConnectWatchdog implements Runnable {
    private final ConnectTask task;

    ConnectWatchdog(ConnectTask task) {
        this.task = task;
    }

    public final void run() {
        try {
            Thread.sleep(15000L);
        } catch (InterruptedException e) {
        }
        if (task.client.connecting) {
            NetClient.cancelled = true;
            if (task.client.disconnect()) {
                task.client.listener.errorHandler.onConnectionLost();
            }
        }
    }
}
