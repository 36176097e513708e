package unnamed;

// pay a gift for the selected player with gold
final class FactionGoldPurchaseAction implements Action {
    private final FactionItem item;

    FactionGoldPurchaseAction(CityMapScreen screen, FactionItem item) {
        this.item = item;
    }

    public final void execute() {
        NetworkClient.getInstance().giveItem(CityMapScreen.selectedCity.id, item, 1);
    }
}
