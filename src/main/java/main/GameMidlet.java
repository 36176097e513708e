/*
 * Entry point that holds the static player, stats, bag and settings read elsewhere. The first
 * startApp sets up Game, creates the player data, enters the tile menu, starts the loop and
 * connects. Later calls only show the canvas again.
 */
package main;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import unnamed.City;
import unnamed.NetClient;
import unnamed.Stats;
import unnamed.TileMenu;

public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static City player;
    public static Stats playerStats;
    public static Vector bagItems;
    public static int state;
    public static AppSettings settings = new AppSettings();

    public static final class AppSettings {
        public int screenMode;
        public int id;
    }

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // A canvas means startup already ran, so a resume just brings it back.
        if (Game.canvas != null) {
            Game.display.setCurrent(Game.canvas);
            return;
        }
        // Game starts first and the player objects exist before the first screen is entered and
        // the loop runs; connecting to the JAD's Game-Server address comes last.
        Game.start(this);
        player = new City();
        playerStats = new Stats();
        TileMenu.getInstance().onEnter();
        Game.startLoop();
        NetClient.connect(getAppProperty("Game-Server"));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void openUrl(String title, String url) {
        // If the platform cannot open the URL, the title is shown as a message instead.
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            Game.showMessage(title);
        }
    }
}
