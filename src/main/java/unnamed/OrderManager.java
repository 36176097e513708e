/*
 * Sends a player's state, look and order requests, each as a two-int frame through
 * NetworkClient.sendInts with 0 as the second value; apart from its lazy instance it keeps no
 * state.
 */
package unnamed;

public final class OrderManager {
    private static OrderManager instance;

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public final void sendState(int state) {
        NetworkClient.sendInts(NetListener.ACTION, state, 0);
    }

    public final void sendLook(int playerId) {
        NetworkClient.sendInts(NetListener.LOOK, playerId, 0);
    }

    public final void sendOrder(int playerId) {
        NetworkClient.sendInts(NetListener.ORDER, playerId, 0);
    }
}
