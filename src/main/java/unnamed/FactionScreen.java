/*
 * Lets a player pick a side from Strings.factionNames. tick moves the selection by keys or taps,
 * and paint highlights the selected row. onCommand stores the choice, sends it and loads the city
 * map; it runs from the middle command or from a second tap on the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;
import main.GameMidlet;

// a player without a side chooses one before the world map opens
public final class FactionScreen extends BaseScreen {
    private static FactionScreen instance;

    public static FactionScreen getInstance() {
        if (instance == null) {
            instance = new FactionScreen();
        }
        return instance;
    }

    public FactionScreen() {
        middleCommand = new Command(Strings.select, 0);
    }

    public final void onCommand(int id, int arg) {
        // Sides are stored and sent 1-based, so the first row becomes faction 1.
        GameMidlet.player.faction = (byte) (selectedIndex + 1);
        Game.popupsEnabled = true;
        Popup.stage = 1;
        Popup.step = 0;
        NetworkClient.getInstance().sendFaction(selectedIndex + 1);
        CityMapScreen.getInstance().loadMap();
    }

    private int rowTop(int i) {
        // Rows are two font heights tall and start three font heights down; with fontHeight 10,
        // row 1 spans y 50 to 70.
        return 3 * Metrics.fontHeight + i * 2 * Metrics.fontHeight;
    }

    public final void tick() {
        int n = Strings.factionNames.length;
        if (Game.isKeyPressed(2)) {
            // Adding n - 1 instead of subtracting 1 keeps the value non-negative, so moving up
            // from row 0 wraps to n - 1.
            selectedIndex = (selectedIndex + n - 1) % n;
        } else if (Game.isKeyPressed(8)) {
            selectedIndex = (selectedIndex + 1) % n;
        }
        for (int i = 0; Game.pointerPressed && i < n; ++i) {
            if (Game.isPointerIn(0, rowTop(i), Game.screenWidth, 2 * Metrics.fontHeight)) {
                // Clearing the flag ends the loop after the first hit. A tap on the already
                // selected row confirms it; any other tap only selects.
                Game.pointerPressed = false;
                if (i == selectedIndex) {
                    onCommand(0, 0);
                }
                selectedIndex = i;
            }
        }
    }

    public final void paint(Graphics g) {
        Game.resetClip(g);
        Game.background.fill(g);
        Game.font.drawString(g, Strings.factionTitle, Game.centerX, Metrics.fontHeight, 2);
        for (int i = 0; i < Strings.factionNames.length; ++i) {
            if (i == selectedIndex) {
                g.setColor(0x3a6090);
                g.fillRect(0, rowTop(i), Game.screenWidth, 2 * Metrics.fontHeight);
            }
            Game.font.drawString(g, Strings.factionNames[i], Game.centerX, rowTop(i) + Metrics.fontHeight / 2, 2);
        }
        super.paint(g);
    }
}
