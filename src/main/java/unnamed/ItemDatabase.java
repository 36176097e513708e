/*
 * Looks items up by id in a fixed table and resolves what a player wears from their slots. A
 * slot's item can point through parentIndex to a root entry of the table, and findEquipped returns
 * that root. Frame images and the icon sprite are loaded on first use and kept.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// the game's item table, the reward records the server sends, frame images and item icons
public final class ItemDatabase {
    public static Item[] items = {
        new FactionItem(1, "Straw Hat", 1, 10, 40, 0, 0),
        new FactionItem(2, "Blue Shirt", 1, 20, 60, 0, 0),
        new FactionItem(3, "Red Cap", 1, 10, 90, 2, 0),
        new FactionItem(4, "Green Tunic", 1, 20, 120, 3, 0),
        new FactionItem(5, "Work Trousers", 1, 30, 70, 0, 0),
        new FactionItem(6, "Wooden Sword", 2, 40, 150, 0, 0),
        new FactionItem(7, "Red Banner", 2, 50, 200, 5, 1),
        new FactionItem(8, "Blue Banner", 2, 50, 200, 5, 2),
        new FactionItem(9, "Puppy", 5, -1, 300, 10, 0),
        new FactionItem(10, "Spice Crate", 3, 0, 100, 0, 0),
        new FactionItem(11, "Silk Roll", 8, 0, 250, 0, 0),
        new Item(12, "Gilded Cap", 1, 10, 0, 8, 2),
    };
    public static Vector records = new Vector();
    private static Hashtable frames = new Hashtable();
    private static Sprite icons;

    /**
     * Linear search by id that skips null entries and returns null when none matches.
     */
    public static Item get(short id) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Takes the first slot whose item has slotType, then follows parentIndex, which is an index
     * into items and not an id: Gilded Cap (id 12, parentIndex 2) resolves to items[2], Red Cap.
     */
    public static FactionItem findEquipped(Vector slots, int slotType) {
        ItemSlot s = findByType(slotType, slots);
        if (s == null) {
            return null;
        }
        Item it = get(s.itemId);
        return (FactionItem) (it.parentIndex >= 0 ? items[it.parentIndex] : it);
    }

    public static ItemSlot findByType(int slotType, Vector slots) {
        for (int i = 0; i < slots.size(); ++i) {
            ItemSlot s = (ItemSlot) slots.elementAt(i);
            Item it = get(s.itemId);
            // Slots holding unknown ids are skipped.
            if (it != null && it.slotType == slotType) {
                return s;
            }
        }
        return null;
    }

    public static ItemSlot findSlot(Vector slots, int itemId) {
        for (int i = 0; i < slots.size(); ++i) {
            ItemSlot s = (ItemSlot) slots.elementAt(i);
            if (s.itemId == itemId) {
                return s;
            }
        }
        return null;
    }

    public static boolean isPermanent(int slotType) {
        // Slot type 20 covers Blue Shirt and Green Tunic; ItemRowAction skips these in mode 0.
        return slotType == 20;
    }

    public static FrameData getFrames(short id) {
        Short key = new Short(id);
        FrameData f = (FrameData) frames.get(key);
        if (f == null) {
            f = new FrameData();
            // index stays -1 when the image can't be loaded, and that result is cached too, so a
            // failed id is not tried again.
            f.index = -1;
            try {
                f.image = Resources.getImage(String.valueOf(id));
                f.index = id;
            } catch (RuntimeException e) {
            }
            frames.put(key, f);
        }
        return f;
    }

    public static void drawIcon(Graphics g, int iconId, int x, int y, int anchor) {
        if (icons == null) {
            icons = Sprite.load("ic", 16 * Metrics.scale, 16 * Metrics.scale);
        }
        // Only the first row of the sheet is reached, because iconId is taken modulo the frames
        // per row; with 8 per row, icon 10 draws frame 2.
        icons.drawFrame(iconId % (icons.width / icons.frameWidth), x, y, 0, anchor, g);
    }
}
