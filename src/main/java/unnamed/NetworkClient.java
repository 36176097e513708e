/*
 * Builds and sends the city game's requests to the server. Each public method wraps one
 * NetListener request type. Requests that carry at most two integers go through sendInts, which
 * puts 0 in any unused slot. Moves, chat, purchases, gifts, choices and setup build their own
 * Packet. Every request leaves through NetClient.send, and the class keeps no state besides its
 * lazily created single instance.
 */
package unnamed;

// the city game's requests (types: NetListener)
public final class NetworkClient {
    private static NetworkClient instance;

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * OrderManager and ScreenManager use this too. The payload is always two 4-byte big-endian
     * ints, so a single-value request still sends 8 bytes: requestTrade(7) sends 7, then 0.
     */
    static void sendInts(byte type, int a, int b) {
        Packet p = new Packet(type);
        p.writeInt(a);
        p.writeInt(b);
        NetClient.send(p);
    }

    public final void requestMap(int mapType, int ownerId) {
        sendInts(NetListener.MAP, mapType, ownerId);
    }

    /**
     * Coordinates go out as 16-bit values and facing as one byte, so only their low 16 and 8 bits
     * reach the server.
     */
    public final void sendMove(int x, int y, int facing) {
        Packet p = new Packet(NetListener.MOVE);
        p.writeShort(x);
        p.writeShort(y);
        p.writeByte(facing);
        NetClient.send(p);
    }

    public final void sendChat(String text) {
        Packet p = new Packet(NetListener.CHAT);
        p.writeUTF(text);
        NetClient.send(p);
    }

    public final void requestInteraction(int kind, int playerId) {
        sendInts(NetListener.INTERACT, kind, playerId);
    }

    public final void sendCommand(int playerId, int kind) {
        sendInts(NetListener.COMMAND, playerId, kind);
    }

    public final void requestPlayer(int playerId) {
        sendInts(NetListener.ASK, playerId, 0);
    }

    public final void answerRequest(int playerId, boolean accept) {
        sendInts(NetListener.ANSWER, playerId, accept ? 1 : 0);
    }

    public final void requestTrade(int playerId) {
        sendInts(NetListener.TRADE, playerId, 0);
    }

    public final void requestList(int kind) {
        sendInts(NetListener.LIST, kind, 0);
    }

    public final void equipItem(int itemId) {
        sendInts(NetListener.EQUIP, itemId, 0);
    }

    public final void discardItem(int itemId) {
        sendInts(NetListener.DISCARD, itemId, 0);
    }

    /**
     * currency counts from 1: it selects item.prices[currency - 1], so currency 1 sends prices[0].
     * A currency of 0, or one past the array, throws before anything is sent.
     */
    public final void buyItem(Item item, int currency) {
        Packet p = new Packet(NetListener.BUY);
        p.writeInt(item.id);
        p.writeByte(currency);
        p.writeInt(item.prices[currency - 1]);
        NetClient.send(p);
    }

    public final void giveItem(int playerId, Item item, int currency) {
        Packet p = new Packet(NetListener.GIFT);
        p.writeInt(item.id);
        p.writeByte(currency);
        p.writeInt(item.prices[currency - 1]);
        p.writeInt(playerId);
        NetClient.send(p);
    }

    public final void choose(int listId, int param, int index) {
        Packet p = new Packet(NetListener.CHOOSE);
        p.writeInt(listId);
        p.writeInt(param);
        p.writeInt(index);
        NetClient.send(p);
    }

    public final void claimReward(int type) {
        sendInts(NetListener.CLAIM, type, 0);
    }

    public final void sendFaction(int faction) {
        sendInts(NetListener.FACTION, faction, 0);
    }

    public final void sendSetup(String first, String second) {
        Packet p = new Packet(NetListener.SETUP);
        p.writeUTF(first);
        p.writeUTF(second);
        NetClient.send(p);
    }
}
