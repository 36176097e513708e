/*
 * Plays an animation above a player for a set number of frames. update advances the animator and
 * counts down ticks, and the overlay removes itself from CityMapScreen.overlays when ticks reaches
 * zero. paint looks up the owner on every call and draws nothing if that player is gone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// an animation (frame strip 874) over a player for some frames
public final class Overlay {
    public int ownerId;
    private int ticks;
    private FrameAnimator animator;

    public Overlay(int ownerId, int animRow, int ticks) {
        this.ownerId = ownerId;
        this.ticks = ticks;
        animator = new FrameAnimator(0, -45 * Metrics.scale, animRow, 0, false);
    }

    public void update() {
        animator.update();
        if (--ticks <= 0) {
            CityMapScreen.overlays.removeElement(this);
        }
    }

    public void paint(Graphics g) {
        City c = GameState.findPlayer(ownerId);
        if (c != null) {
            int x = Game.mapView.screenX(c.left);
            int y = Game.mapView.screenY(c.top);
            g.translate(x, y);
            animator.draw(g);
            g.translate(-x, -y);
        }
    }
}
