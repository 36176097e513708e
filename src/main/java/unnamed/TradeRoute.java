/*
 * A ground item entity with an item id and amount. setTarget places it and records its start
 * position and depth, update counts frames, and paint bobs the icon, drawing the amount beside it
 * when above one. Setting the amount to zero or less removes it from the entity list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// an item lying on the ground of the area (state 5): routeId names it, amount is how many
public final class TradeRoute extends Widget {
    public byte kind;
    public short itemId;
    public int amount;
    public int routeId;
    public int startX;
    public int startY;
    private int frame;

    public TradeRoute(byte kind, short itemId, int amount) {
        state = 5;
        this.kind = kind;
        this.itemId = itemId;
        this.amount = amount;
    }

    public void setTarget(int routeId, short x, short y) {
        this.routeId = routeId;
        left = startX = x;
        top = startY = y;
        depth = y;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        if (amount <= 0) {
            GameState.entities.removeElement(this);
        }
    }

    public void update() {
        ++frame;
    }

    public void paint(Graphics g) {
        int x = Game.mapView.screenX(left);
        // frame / 8 % 2 alternates 0 and 1 every 8 frames, so frames 0-7 rest and 8-15 are drawn
        // baseSize higher.
        int y = Game.mapView.screenY(top) - (frame / 8 % 2) * baseSize;
        ItemDatabase.drawIcon(g, itemId, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        if (amount > 1) {
            Game.smallFont.drawString(g, String.valueOf(amount), x + 9 * baseSize, y - Metrics.fontHeight, 0);
        }
    }
}
