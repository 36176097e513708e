package unnamed;

import main.Game;

// "Close" in the route list
final class CloseRouteAction implements Action {
    CloseRouteAction(CityMapScreen screen) {
    }

    public final void execute() {
        Game.popupMenu.visible = false;
    }
}
