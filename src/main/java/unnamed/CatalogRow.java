/*
 * Runs its action like any Command, but paints the item through ShopItemRow.paintItem instead of
 * drawing its label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// a row of a server item list
final class CatalogRow extends Command {
    private final Item item;

    CatalogRow(CityMapScreen screen, String label, Action action, Item item, short[] ids, int index, int listId) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        ShopItemRow.paintItem(g, item, x, y);
    }
}
