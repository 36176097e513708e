package unnamed;

// an entry of a server entry menu (a shop department): its value is the item category of the catalogue
final class EntryAction implements Action {
    private final RouteEntry entry;

    EntryAction(CityMapScreen screen, RouteEntry entry) {
        this.entry = entry;
    }

    public final void execute() {
        CityMapScreen.selectedAction = (byte) entry.value;
        CityMapScreen.openRoute();
    }
}
