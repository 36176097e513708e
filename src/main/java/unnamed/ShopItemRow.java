/*
 * Paints a shop row from its Item: icon, name and a right-aligned price. paintItem is static so
 * the plain catalogue row reuses the same layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a shop row: icon, name and price
final class ShopItemRow extends Command {
    private final Item item;

    ShopItemRow(CityMapScreen screen, String label, Action action, Item item, int index) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        paintItem(g, item, x, y);
    }

    static void paintItem(Graphics g, Item item, int x, int y) {
        int s = Metrics.scale;
        ItemDatabase.drawIcon(g, item.id, x + 8 * s, y, Graphics.HCENTER | Graphics.VCENTER);
        Game.font.drawString(g, item.name, x + 18 * s, y - Metrics.fontHeight / 2, 0);
        // prices[0] is shown plain and prices[1] with the gems suffix; with both, e.g. 60 and 8,
        // the text is formatted 60, " / ", formatted 8 and the suffix, and with neither it stays
        // empty.
        String price = item.prices[0] > 0 ? Game.formatNumber(item.prices[0]) : "";
        if (item.prices[1] > 0) {
            price = (price.length() > 0 ? price + " / " : "") + Game.formatNumber(item.prices[1]) + Strings.gemsSuffix;
        }
        Game.smallFont.drawString(g, price, Game.screenWidth - 6 * s, y - Metrics.fontHeight / 2, 1);
    }
}
