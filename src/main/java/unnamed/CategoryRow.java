/*
 * A Command whose row shows the item's picture and details through ShopItemRow.paintItem rather
 * than plain label text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// a catalogue row of a slot tab
final class CategoryRow extends Command {
    private final Item item;

    CategoryRow(CityMapScreen screen, String label, Action action, Item item, int index) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        ShopItemRow.paintItem(g, item, x, y);
    }
}
