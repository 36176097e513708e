/*
 * Shows a player's stats as a column of labelled bars over a cleared background, one bar per value
 * passed to setValues. It is opened with openFrom, which remembers the calling screen, and any
 * command returns to that screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a player's stats as bars (values from the server), opened over the screen that asked for them
public final class StatsScreen extends BaseScreen {
    private static StatsScreen instance;
    /**
     * Starts empty, so painting before setValues draws no bars.
     */
    private int[] values = new int[0];
    private BaseScreen from;

    public static StatsScreen getInstance() {
        if (instance == null) {
            instance = new StatsScreen();
        }
        return instance;
    }

    public StatsScreen() {
        rightCommand = new Command(Strings.back, 1);
    }

    public final void setValues(int[] values) {
        this.values = values;
    }

    public final void openFrom(BaseScreen screen) {
        from = screen;
        onEnter();
    }

    /**
     * Every command, including Back, re-enters the screen passed to openFrom, so openFrom must run
     * first.
     */
    public final void onCommand(int id, int arg) {
        from.onEnter();
    }

    public final void paint(Graphics g) {
        Game.resetClip(g);
        Game.background.fill(g);
        Game.font.drawString(g, Strings.profileTitle, Game.centerX, 2, 2);
        // Row spacing is the larger of the font height and 12 scaled pixels, plus 4; with font
        // height 10 and scale 1 that is 12 + 4 = 16.
        int step = Math.max(Metrics.fontHeight, 12 * Metrics.scale) + 4;
        for (int i = 0; i < values.length; ++i) {
            // Values past the end of statNames get an empty label rather than failing.
            CityMapScreen.drawProgressBar(g, i < Strings.statNames.length ? Strings.statNames[i] : "", Game.centerX + 16 * Metrics.scale, Metrics.fontHeight + 8 + i * step, values[i]);
        }
        super.paint(g);
    }
}
