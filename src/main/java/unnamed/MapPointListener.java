package unnamed;

import main.Game;

// the world map's commands for the city game: back asks to leave the game, other ids go to CityMapScreen
final class MapPointListener implements Action {
    private final CityMapScreen screen;

    MapPointListener(CityMapScreen screen) {
        this.screen = screen;
    }

    final void onCommand(int id, int arg) {
        if (id == 1) {
            Game.showConfirm(Strings.exitPrompt, this);
        } else {
            screen.onCommand(id, arg);
        }
    }

    public final void execute() {
        WorldMapScreen.active = false;
        CityMapScreen.resetGame();
        Game.screens.removeAllElements();
        Game.newRoot = true;
        TileMenu.getInstance().onEnter();
    }
}
