/*
 * Paints the level and five stats as labelled progress bars, one every 10 scaled pixels, with the
 * block centred on y. At scale 1 the first bar is 30 pixels above y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a player's stats as bars (Strings.statNames), centred on y
final class StatsRow extends Command {
    private final Stats stats;

    StatsRow(CityMapScreen screen, String label, Action action, Stats stats) {
        super(label, action);
        this.stats = stats;
    }

    public final void paint(Graphics g, int x, int y) {
        int[] v = {stats.level, stats.strength, stats.agility, stats.stamina, stats.intellect, stats.charisma};
        int step = 10 * Metrics.scale;
        int top = y - v.length * step / 2;
        for (int i = 0; i < v.length; ++i) {
            CityMapScreen.drawProgressBar(g, Strings.statNames[i], Game.screenWidth / 2 + 8 * Metrics.scale, top + i * step, v[i]);
        }
    }
}
