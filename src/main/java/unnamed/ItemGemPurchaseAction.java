/*
 * Buys the given item with gems, which buyItem receives as currency 2.
 */
package unnamed;

final class ItemGemPurchaseAction implements Action {
    private final Item item;

    ItemGemPurchaseAction(Item item) {
        this.item = item;
    }

    public final void execute() {
        NetworkClient.getInstance().buyItem(item, 2);
    }
}
