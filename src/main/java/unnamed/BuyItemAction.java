package unnamed;

// a shop row: the item's price dialog
final class BuyItemAction implements Action {
    private final Item item;

    BuyItemAction(CityMapScreen screen, Item item) {
        this.item = item;
    }

    public final void execute() {
        CityMapScreen.showItemDetail(item);
    }
}
