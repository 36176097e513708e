/*
 * Sends item grid requests as GRID packets. Each packet holds an operation byte (0 apply item, 1
 * apply quantity, 2 select, 3 clear, 4 cancel), then a kind byte, an int and a string, with unused
 * fields sent as 0 or empty.
 */
package unnamed;

// requests of the item grid (InventoryGridScreen): one GRID message, the first byte says which
public final class ItemService {
    private static ItemService instance;

    public static ItemService getInstance() {
        if (instance == null) {
            instance = new ItemService();
        }
        return instance;
    }

    private static void send(int op, int kind, int id, String text) {
        Packet p = new Packet(NetListener.GRID);
        p.writeByte(op);
        p.writeByte(kind);
        p.writeInt(id);
        p.writeUTF(text);
        NetClient.send(p);
    }

    public final void applyItem(byte kind, int id, String text) {
        // applyItem also records the id, narrowed to a byte, in Session.table before sending.
        Session.table = (byte) id;
        send(0, kind, id, text);
    }

    public final void applyQuantity(byte kind, byte quantity, String text) {
        send(1, kind, quantity, text);
    }

    public final void selectItems(byte kind) {
        send(2, kind, 0, "");
    }

    public final void clearSelection() {
        // Clearing reuses the kind currently held by InventoryGridScreen.
        send(3, InventoryGridScreen.getInstance().itemKind, 0, "");
    }

    public final void cancelSelection() {
        send(4, 0, 0, "");
    }
}
