/*
 * Sends a purchase of qty of item id with payment kind 1; the cash action sends kind 2.
 */
package unnamed;

final class CoinPurchaseAction implements Action {
    private final int id;
    private final int qty;

    CoinPurchaseAction(FarmScene scene, int id, int qty, int price) {
        this.id = id;
        this.qty = qty;
    }

    public final void execute() {
        FarmRequests.getInstance().buy(id, qty, 1);
    }
}
