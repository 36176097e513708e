/*
 * A pet entity that trails its owner City. It is built from the owner's pet id, that item's name
 * and the owner's position, and each update then moves it at most 3 units per axis toward a point
 * beside the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a player's pet: it follows its owner
public final class Pet extends NamedEntity {
    public City owner;

    public Pet(City owner) {
        this.owner = owner;
        state = 1;
        id = owner.petId;
        Item it = ItemDatabase.get(owner.petId);
        name = it == null ? "" : it.name;
        left = owner.left;
        top = owner.top;
    }

    public void update() {
        // Facing 0 puts the target 14 units left of the owner, any other facing 14 right; the
        // clamp to [-3, 3] makes the pet catch up over several frames, e.g. a gap of 10 closes as
        // 3, 3, 3, 1.
        int x = owner.left + (owner.facing == 0 ? -14 : 14);
        left += Math.max(-3, Math.min(3, x - left));
        top += Math.max(-3, Math.min(3, owner.top - 1 - top));
        depth = (short) top;
    }

    public void paint(Graphics g) {
        ItemDatabase.drawIcon(g, id, Game.mapView.screenX(left), Game.mapView.screenY(top), Graphics.BOTTOM | Graphics.HCENTER);
    }
}
