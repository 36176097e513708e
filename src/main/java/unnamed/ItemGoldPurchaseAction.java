/*
 * Buys the given item with gold, which buyItem receives as currency 1.
 */
package unnamed;

final class ItemGoldPurchaseAction implements Action {
    private final Item item;

    ItemGoldPurchaseAction(Item item) {
        this.item = item;
    }

    public final void execute() {
        NetworkClient.getInstance().buyItem(item, 1);
    }
}
