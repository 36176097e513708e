/*
 * Animates a thrown item. update applies speed and gravity each tick and bounces the item on
 * groundY with halved speeds until bounce runs out. It then removes the item from
 * GameState.effects and runs onLand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// an item thrown on the farm: it flies, bounces on groundY and then runs onLand
public final class FlyingItem extends Widget {
    public int itemId;
    public int bounce;
    public int gravity;
    public int speedX;
    public int speedY;
    public int groundY;
    public Action onLand;

    public FlyingItem(int x, int y) {
        left = x;
        top = y;
    }

    public void update() {
        left += speedX;
        top += speedY;
        speedY += gravity;
        if (speedY > 0 && top >= groundY) {
            top = groundY;
            if (bounce-- > 0) {
                // Landing at speedY 8 sends it back up at 4. The post-decrement allows exactly
                // bounce bounces before it settles.
                speedY = -speedY / 2;
                speedX /= 2;
            } else {
                GameState.effects.removeElement(this);
                onLand.execute();
            }
        }
        depth = (short) top;
    }

    public void paint(Graphics g) {
        FarmScene.itemBoxSprite.drawFrame(0, Game.mapView.screenX(left), Game.mapView.screenY(top), 0, Graphics.BOTTOM | Graphics.HCENTER, g);
    }
}
