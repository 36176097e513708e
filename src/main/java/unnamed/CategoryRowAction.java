package unnamed;

// a catalogue row of a slot tab: try the item on, then its price dialog
final class CategoryRowAction implements Action {
    private final Item item;

    CategoryRowAction(CityMapScreen screen, Item item) {
        this.item = item;
    }

    public final void execute() {
        CityMapScreen.applyItemSwap(item);
        CityMapScreen.showItemDetail(item);
    }
}
