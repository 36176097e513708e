package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a map entity with an id, a name and a speech bubble
public abstract class NamedEntity extends Widget {
    public static final byte oppositeFacing = 1;
    public int id;
    public String name = "";
    public SpeechBubble bubble;

    public void update() {
        if (bubble != null && --bubble.ticks <= 0) {
            bubble = null;
        }
    }

    public void paintTop(Graphics g) {
        if (bubble != null) {
            bubble.paint(g, Game.mapView.screenX(left), Game.mapView.screenY(top) - 38 * baseSize - Metrics.fontHeight);
        }
    }
}
