/*
 * Sends the city game's state, screen, tab, level and player requests. The single-value ones go as
 * two-int frames through NetworkClient.sendInts with 0 as the second value. Private messages and
 * item use build their own packets, which carry a string. Apart from its lazy instance the class
 * keeps no state.
 */
package unnamed;

// the city game's controller: state switches and player requests
public final class ScreenManager {
    private static ScreenManager instance;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public final void changeState(int state) {
        NetworkClient.sendInts(NetListener.STATE, state, 0);
    }

    public final void openScreen(int screen) {
        NetworkClient.sendInts(NetListener.SCREEN, screen, 0);
    }

    public final void selectTab(byte tab) {
        NetworkClient.sendInts(NetListener.TAB, tab, 0);
    }

    public final void selectLevel(byte tier, int levelId) {
        NetworkClient.sendInts(NetListener.SLOT, tier, levelId);
    }

    public final void showPlayer(int playerId) {
        NetworkClient.sendInts(NetListener.SHOW, playerId, 0);
    }

    public final void viewPlayer(int playerId) {
        NetworkClient.sendInts(NetListener.VIEW, playerId, 0);
    }

    public final void sendPrivate(int playerId, String text) {
        Packet p = new Packet(NetListener.PRIVATE);
        p.writeInt(playerId);
        p.writeUTF(text);
        NetClient.send(p);
    }

    /**
     * The payload is the slot as 4 bytes, the type as one byte, then the text as a length-prefixed
     * UTF string.
     */
    public final void useItem(int slot, byte type, String text) {
        Packet p = new Packet(NetListener.USE);
        p.writeInt(slot);
        p.writeByte(type);
        p.writeUTF(text);
        NetClient.send(p);
    }
}
