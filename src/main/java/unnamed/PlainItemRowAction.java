package unnamed;

// a row of the catalogue without slot tabs: the item's price dialog
final class PlainItemRowAction implements Action {
    private final Item item;

    PlainItemRowAction(CityMapScreen screen, Item item) {
        this.item = item;
    }

    public final void execute() {
        CityMapScreen.showItemDetail(item);
    }
}
