package unnamed;

import main.GameMidlet;

// choosing another player's stats row shows the own stats beside them
final class StatsRowAction implements Action {
    private final CityMapScreen screen;

    StatsRowAction(CityMapScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.showInfo(GameMidlet.playerStats);
    }
}
