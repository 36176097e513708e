/*
 * Draws and moves one avatar on the city map. update runs every frame: it restores a timed pose,
 * counts down the action timer and rotates the buff icon. It then moves the avatar, with the own
 * player stepping tile by tile from the direction keys and the others following queued waypoints.
 * Each step moves along x first and then along y. The items vector of ItemSlots chooses the
 * colours and pieces that paint draws from plain rectangles. paintTop adds the name, the badge,
 * the current buff and the action icon above the head.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;
import main.GameMidlet;

// a player's avatar in a city area (the own one is GameMidlet.player); left, top is where its feet stand
public final class City extends NamedEntity {
    /**
     * An equipped item's colour is COLORS[itemId % 8].
     */
    static final int[] COLORS = {0xd04040, 0x4060d0, 0x40a040, 0xe0c040, 0x9050c0, 0x40c0c0, 0xe08030, 0x606060};
    /**
     * Chosen by look % 3.
     */
    static final int[] SKINS = {0xf0c8a0, 0xc89060, 0x8a5a30};
    public boolean busy;
    public boolean removed;
    public boolean needsPlacement;
    public byte faction;
    public byte action;
    public byte facing;
    public byte startFacing;
    public byte bodyType;
    public byte groupId = -1;
    public byte petLevel;
    public byte moveState;
    public short duration;
    public short petId = -1;
    public short badge = -1;
    public int pose;
    public int lastPose;
    public int frame;
    public int targetX;
    public int targetY;
    public int pathStep = -1;
    public int partnerId;
    public int initiatorId;
    public int offerId;
    public int look;
    public int buffIndex;
    /**
     * update methods write index 0 and index 1.
     */
    public int[] money = new int[3];
    public Vector items = new Vector();
    public Vector waypoints = new Vector();
    /**
     * Holds Short icon ids, shown one at a time by paintTop.
     */
    public Vector buffs;
    private int heading;

    public void setAction(byte a) {
        action = a;
        frame = 0;
    }

    /**
     * Pose 11 also shows an overlay through OverlayRegistry for this avatar's id.
     */
    public void setPose(int p) {
        pose = p;
        frame = 0;
        if (p == 11) {
            OverlayRegistry.show(id, 0, 48);
        }
    }

    /**
     * Setting the target to the same spot, and clearing the queue, stops any walk in progress.
     */
    public void placeAt(int x, int y) {
        left = targetX = x;
        top = targetY = y;
        waypoints.removeAllElements();
    }

    /**
     * setPet(-1) removes this avatar's pet from the entity list and adds no new one.
     */
    public void despawn() {
        GameState.entities.removeElement(this);
        setPet((short) -1);
        bubble = null;
        moveState = -3;
    }

    public void updateMoney(int total) {
        money[0] = total;
    }

    public void updateGems(int total) {
        money[1] = total;
    }

    /**
     * Replaces the slot that holds the same slot type. If the item is not in the database, the new
     * slot is simply appended.
     */
    public void equip(ItemSlot slot) {
        Item it = ItemDatabase.get(slot.itemId);
        ItemSlot old = it == null ? null : ItemDatabase.findByType(it.slotType, items);
        if (old != null) {
            items.removeElement(old);
        }
        items.addElement(slot);
    }

    public void addItem(ItemSlot slot) {
        items.addElement(slot);
    }

    public int getLook() {
        return look;
    }

    public void setLook(int look) {
        this.look = look;
    }

    /**
     * Insertion sort by slot type, so paint order follows slot type. Equal types keep their order,
     * and unknown items count as type 0.
     */
    public void refreshLook() {
        for (int i = 1; i < items.size(); ++i) {
            ItemSlot s = (ItemSlot) items.elementAt(i);
            int j = i;
            while (j > 0 && slotType((ItemSlot) items.elementAt(j - 1)) > slotType(s)) {
                items.setElementAt(items.elementAt(j - 1), j);
                --j;
            }
            items.setElementAt(s, j);
        }
    }

    private static int slotType(ItemSlot s) {
        Item it = ItemDatabase.get(s.itemId);
        return it == null ? 0 : it.slotType;
    }

    /**
     * A pet entity is added only while this avatar is itself in the entity list.
     */
    public void setPet(short itemId) {
        Pet old = GameState.findPet(id);
        if (old != null) {
            GameState.entities.removeElement(old);
        }
        petId = itemId;
        if (itemId != -1 && GameState.entities.contains(this)) {
            GameState.entities.addElement(new Pet(this));
        }
    }

    /**
     * Only the first slot of type -1 moves out of items and becomes the pet.
     */
    public void refreshPet() {
        for (int i = 0; i < items.size(); ++i) {
            ItemSlot s = (ItemSlot) items.elementAt(i);
            if (slotType(s) == -1) {
                items.removeElement(s);
                setPet(s.itemId);
                return;
            }
        }
    }

    public void update() {
        super.update();
        ++frame;
        // Frames count up from the last setPose or setAction call; after 40 of them a changed pose
        // falls back to lastPose.
        if (pose != lastPose && frame > 40) {
            pose = lastPose;
        }
        // A duration of 0 means no timer. Otherwise the action clears on the frame the count
        // reaches zero.
        if (duration > 0 && --duration == 0) {
            action = 0;
        }
        if (buffs != null && buffs.size() > 0 && frame % 30 == 0) {
            buffIndex = (buffIndex + 1) % buffs.size();
        }
        if (this == GameMidlet.player) {
            walkByKeys();
        } else if (left == targetX && top == targetY && waypoints.size() > 0) {
            GridPoint w = (GridPoint) waypoints.elementAt(0);
            waypoints.removeElementAt(0);
            targetX = w.x;
            targetY = w.y;
            pathStep = 0;
            // Facing is taken from the waypoint id only for a purely vertical move, and only when
            // that id is 0 or oppositeFacing.
            if (targetX == left && (w.id == 0 || w.id == oppositeFacing)) {
                facing = (byte) w.id;
            }
        }
        // Speed doubles to 8 while more than two waypoints are queued.
        int speed = waypoints.size() > 2 ? 8 : 4;
        if (left != targetX) {
            facing = targetX < left ? oppositeFacing : 0;
            // Each step is clamped to speed. From 100 to a target of 110 at speed 4, left goes
            // 104, 108, 110.
            left += Math.max(-speed, Math.min(speed, targetX - left));
        } else if (top != targetY) {
            top += Math.max(-speed, Math.min(speed, targetY - top));
        } else {
            pathStep = -1;
        }
        depth = (short) top;
    }

    /**
     * No walking while the popup menu or a dialog is open. The key flags are read without being
     * consumed, so the highest held key among 2, 4, 6 and 8 wins. A step starts only after the
     * avatar has reached its current target.
     */
    private void walkByKeys() {
        if (Game.popupMenu.visible || Game.dialog != null) {
            return;
        }
        for (int k = 2; k <= 8; k += 2) {
            if (Game.keys[k]) {
                heading = k;
            }
        }
        if (heading == 0 || left != targetX || top != targetY) {
            return;
        }
        int ts = GameState.tileSize;
        // Aims at the centre of the neighbouring tile. With a tile size of 16, left at 37 and
        // heading right, x = 32 + 8 + 16 = 56.
        int x = left / ts * ts + ts / 2 + (heading == 4 ? -ts : heading == 6 ? ts : 0);
        int y = top / ts * ts + ts / 2 + (heading == 2 ? -ts : heading == 8 ? ts : 0);
        if (heading == 4 || heading == 6) {
            facing = heading == 4 ? oppositeFacing : 0;
        }
        // The heading is cleared even when the tile is blocked, so the key has to be read again on
        // a later frame.
        heading = 0;
        if (Game.mapView.walkable(x, y)) {
            CityMapScreen.setPosition(x, y, facing);
        }
    }

    /**
     * Returns none when no item of that slot type is worn.
     */
    private int color(int slotType, int none) {
        ItemSlot s = ItemDatabase.findByType(slotType, items);
        return s == null ? none : COLORS[s.itemId % COLORS.length];
    }

    public void paint(Graphics g) {
        int s = baseSize;
        int x = Game.mapView.screenX(left);
        int y = Game.mapView.screenY(top);
        // While moving, the legs swap length every 3 frames: one loses 2 * s and the other gains
        // it.
        int step = (left != targetX || top != targetY) && frame / 3 % 2 == 1 ? 2 * s : 0;
        int body = bodyType == 1 ? 12 * s : 10 * s;
        // dir is 1 when facing 0 and -1 otherwise, which mirrors the side-dependent parts.
        int dir = facing == 0 ? 1 : -1;
        if (GameState.focused == this || CityMapScreen.selectedCity == this) {
            g.setColor(0xffff60);
            g.drawArc(x - 9 * s, y - 3 * s, 18 * s, 6 * s, 0, 360);
        }
        if (ItemDatabase.findByType(50, items) != null) {
            g.setColor(0x604020);
            g.fillRect(x - dir * 7 * s, y - 34 * s, s, 24 * s);
            g.setColor(color(50, 0));
            g.fillRect(dir > 0 ? x - 13 * s : x + 7 * s, y - 34 * s, 6 * s, 5 * s);
        }
        g.setColor(color(30, 0x404060));
        g.fillRect(x - 4 * s, y - 9 * s, 3 * s, 9 * s - step);
        g.fillRect(x + s, y - 9 * s, 3 * s, 9 * s - 2 * s + step);
        // With no slot-20 item, the body colour falls back to a colour picked from the faction.
        g.setColor(color(20, COLORS[(faction + 7) % COLORS.length]));
        g.fillRect(x - body / 2, y - 19 * s, body, 11 * s);
        g.setColor(SKINS[look % SKINS.length]);
        // pose % 3 picks the arms: 1 raises them, 2 draws them short and wide, and 0 lets them
        // hang.
        int p = pose % 3;
        int ay = p == 1 ? y - 26 * s : y - 18 * s;
        int ah = p == 2 ? 3 * s : 9 * s;
        int aw = p == 2 ? 6 * s : 2 * s;
        g.fillRect(x - body / 2 - aw, ay, aw, ah);
        g.fillRect(x + body / 2, ay, aw, ah);
        g.fillArc(x - 5 * s, y - 29 * s, 10 * s, 10 * s, 0, 360);
        g.setColor(0);
        g.fillRect(x + dir * 2 * s, y - 25 * s, s, s);
        ItemSlot hat = ItemDatabase.findByType(10, items);
        if (hat != null) {
            g.setColor(color(10, 0));
            g.fillRect(x - 6 * s, y - 30 * s, 12 * s, 3 * s);
            g.fillRect(x - 4 * s, y - 33 * s, 8 * s, 3 * s);
        }
        if (ItemDatabase.findByType(40, items) != null) {
            g.setColor(color(40, 0));
            g.fillRect(x + dir * (body / 2 + 2 * s) - s, ay - 8 * s, 2 * s, 10 * s);
        }
    }

    public void paintTop(Graphics g) {
        int x = Game.mapView.screenX(left);
        // The name sits above the drawn figure, 36 * baseSize above the feet plus one line of
        // text.
        int y = Game.mapView.screenY(top) - 36 * baseSize - Metrics.fontHeight;
        Game.smallFont.drawString(g, name, x, y, 2);
        // The badge goes left of the name and the current buff right of it, each 9 * baseSize
        // beyond the text's half width.
        int half = Game.smallFont.stringWidth(name) / 2 + 9 * baseSize;
        if (badge >= 0) {
            ItemDatabase.drawIcon(g, badge, x - half, y + Metrics.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (buffs != null && buffs.size() > 0) {
            ItemDatabase.drawIcon(g, ((Short) buffs.elementAt(buffIndex % buffs.size())).shortValue(), x + half, y + Metrics.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The action icon is drawn only while no speech bubble is set.
        if (action > 0 && bubble == null) {
            ItemDatabase.drawIcon(g, action, x, y - 2 * baseSize, Graphics.BOTTOM | Graphics.HCENTER);
        }
        super.paintTop(g);
    }
}
