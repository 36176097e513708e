/*
 * Draws one row of an item list: an icon, the item name and a right-aligned note; choosing the row
 * runs the given action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a bag or equipment row: icon, name, the action's label and the wear (durability) if any
final class ItemRow extends Command {
    private final ItemSlot slot;

    ItemRow(CityMapScreen screen, String label, Action action, ItemSlot slot, int index, int mode) {
        super(label, action);
        this.slot = slot;
    }

    public final void paint(Graphics g, int x, int y) {
        int s = Metrics.scale;
        // The text top sits half a font height up so it centres on the row's y.
        int ty = y - Metrics.fontHeight / 2;
        ItemDatabase.drawIcon(g, slot.itemId, x + 8 * s, y, Graphics.HCENTER | Graphics.VCENTER);
        Game.font.drawString(g, ItemDatabase.get(slot.itemId).name, x + 18 * s, ty, 0);
        // Worn items show their wear, so 45 gives "45%". At 100 the label shows instead, and a
        // null label draws nothing.
        String right = slot.durability < 100 ? slot.durability + "%" : label;
        if (right != null) {
            Game.smallFont.drawString(g, right, Game.screenWidth - 6 * s, ty, 1);
        }
    }
}
