/*
 * Shows the area from the lobby over the city map's overlays, with a title. tick moves the camera
 * and the player. Command 0 enters the area; any other id goes back through CityMapScreen.onBack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;
import main.GameMidlet;

// the area seen from the lobby (TileMenu.stage 2): FIRE steps into it, back returns to the world map
public final class LobbyScreen extends BaseScreen {
    private static LobbyScreen instance;

    public static LobbyScreen getInstance() {
        if (instance == null) {
            instance = new LobbyScreen();
        }
        return instance;
    }

    public LobbyScreen() {
        middleCommand = new Command(Strings.enterLabel, 0);
        rightCommand = new Command(Strings.back, 1);
    }

    public final void onCommand(int id, int arg) {
        if (id == 0) {
            // The stage is reset before onEnter is called, so onEnter already sees stage 0.
            TileMenu.stage = 0;
            CityMapScreen.getInstance().onEnter();
        } else {
            CityMapScreen.getInstance().onBack();
        }
    }

    public final void tick() {
        Game.mapView.updateCamera();
        GameMidlet.player.update();
    }

    public final void update() {
        Game.mapView.update();
    }

    public final void paint(Graphics g) {
        CityMapScreen.getInstance().paintOverlays(g);
        Game.titleFont.drawString(g, Strings.lobbyTitle, Game.centerX, 2, 2);
        super.paint(g);
    }
}
