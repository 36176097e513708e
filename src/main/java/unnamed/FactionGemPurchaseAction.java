package unnamed;

// pay a gift for the selected player with gems
final class FactionGemPurchaseAction implements Action {
    private final FactionItem item;

    FactionGemPurchaseAction(CityMapScreen screen, FactionItem item) {
        this.item = item;
    }

    public final void execute() {
        NetworkClient.getInstance().giveItem(CityMapScreen.selectedCity.id, item, 2);
    }
}
