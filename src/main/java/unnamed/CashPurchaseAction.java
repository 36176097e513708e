/*
 * Sends a purchase of qty of item id with payment kind 2; the coin action sends kind 1.
 */
package unnamed;

final class CashPurchaseAction implements Action {
    private final int id;
    private final int qty;

    CashPurchaseAction(FarmScene scene, int id, int qty, int price) {
        this.id = id;
        this.qty = qty;
    }

    public final void execute() {
        FarmRequests.getInstance().buy(id, qty, 2);
    }
}
