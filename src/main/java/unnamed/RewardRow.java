/*
 * Paints a reward's name at the left and its value as +amount at the right edge. Both are raised
 * half a font height so the text sits centred on y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a reward row: its text and amount
final class RewardRow extends Command {
    private final RewardEntry entry;

    RewardRow(CityMapScreen screen, String label, Action action, RewardEntry entry, int index) {
        super(label, action);
        this.entry = entry;
    }

    public final void paint(Graphics g, int x, int y) {
        int ty = y - Metrics.fontHeight / 2;
        Game.font.drawString(g, entry.name, x + 4 * Metrics.scale, ty, 0);
        Game.smallFont.drawString(g, "+" + Game.formatNumber(entry.value), Game.screenWidth - 6 * Metrics.scale, ty, 1);
    }
}
