package unnamed;

// the city's Back soft key: leave the area for the world map
final class LeftMenuAction implements Action {
    private final CityMapScreen screen;

    LeftMenuAction(CityMapScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.onBack();
    }
}
