package unnamed;

// a row of a server item list: category 99 picks a gift for the selected player, else the price dialog
final class CatalogRowAction implements Action {
    private final CityMapScreen screen;
    private final Item item;
    private final int category;

    CatalogRowAction(CityMapScreen screen, Item item, short[] ids, int index, int category, int listId, String[] texts) {
        this.screen = screen;
        this.item = item;
        this.category = category;
    }

    /**
     * Only category 99 differs: it passes the item id to the screen's gift picker. All other
     * categories show the item detail.
     */
    public final void execute() {
        if (category == 99) {
            screen.pickGift(item.id);
        } else {
            CityMapScreen.showItemDetail(item);
        }
    }
}
