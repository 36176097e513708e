package unnamed;

// confirmed map legend: open the city map
final class LegendAction implements Action {
    LegendAction(CityMapScreen screen) {
    }

    public final void execute() {
        CityMapScreen.openCityMap();
    }
}
