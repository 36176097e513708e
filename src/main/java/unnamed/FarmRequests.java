/*
 * Sends the farm's requests to the server. Each public method maps to one NetListener message type
 * and passes send three ints, filling unused places with 0. send builds the Packet and only queues
 * it with NetClient.send; KeepAlive writes it later. buy and submit share the FBUY message, and
 * submit buys a single unit of a building.
 */
package unnamed;

// the farm's requests (types: NetListener); every one is three ints
public final class FarmRequests {
    private static FarmRequests instance;

    public static FarmRequests getInstance() {
        if (instance == null) {
            instance = new FarmRequests();
        }
        return instance;
    }

    /**
     * Every message carries exactly three ints after its type, whatever the request needs.
     */
    private static void send(byte type, int a, int b, int c) {
        Packet p = new Packet(type);
        p.writeInt(a);
        p.writeInt(b);
        p.writeInt(c);
        NetClient.send(p);
    }

    public final void requestFarm(int farmId) {
        send(NetListener.FARM, farmId, 0, 0);
    }

    public final void plant(int farmId, int plot, int seed) {
        send(NetListener.PLANT, farmId, plot, seed);
    }

    public final void useItem(int farmId, int target, int itemId) {
        send(NetListener.USEITEM, farmId, target, itemId);
    }

    public final void harvestPlot(int farmId, int plot) {
        // Only a harvest on another player's farm is counted in VisitState.busyCount; harvesting
        // one's own farm leaves it unchanged.
        if (farmId != main.GameMidlet.player.id) {
            ++VisitState.busyCount;
        }
        send(NetListener.HARVEST, farmId, plot, 0);
    }

    public final void collectBuilding(int farmId, int buildingId) {
        send(NetListener.COLLECT, farmId, buildingId, 0);
    }

    public final void harvestBuilding(int farmId, int buildingId) {
        send(NetListener.GATHER, farmId, buildingId, 0);
    }

    public final void buyLand(int farmId) {
        send(NetListener.BUYLAND, farmId, 0, 0);
    }

    public final void sendOption(int farmId, int option) {
        send(NetListener.LANDOPT, farmId, option, 0);
    }

    public final void sendAction(int farmId, byte code) {
        // The byte code travels widened to a full int.
        send(NetListener.FANSWER, farmId, code, 0);
    }

    public final void buy(int id, int qty, int currency) {
        send(NetListener.FBUY, id, qty, currency);
    }

    public final void submit(BuildingDef def, int currency) {
        buy(def.id, 1, currency);
    }

    public final void sell(int id, int qty) {
        send(NetListener.FSELL, id, qty, 0);
    }
}
