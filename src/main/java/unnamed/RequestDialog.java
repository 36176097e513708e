/*
 * Holds a two-answer request's title, text and commands, and paints them as a centred box. The
 * constructor keeps only title, ok and cancel. urgent starts false, and text stays empty until
 * setText.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a request with two answers, queued and shown by the chat screen (ScreenStack)
public final class RequestDialog {
    public String title;
    public String text = "";
    public Command ok;
    public Command cancel;
    public boolean urgent;

    public RequestDialog(String title, int type, Command ok, Command cancel, boolean closable) {
        this.title = title;
        this.ok = ok;
        this.cancel = cancel;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void paint(Graphics g) {
        int w = Game.screenWidth - 16 * Metrics.scale;
        Vector lines = Popup.wrap(text, w - 8);
        int lh = Metrics.fontHeight + 2;
        // The box has one more line than the wrapped text, for the title. An empty text still
        // wraps to one line, so with a 12-pixel font the box is 2 × 14 + 12 = 40 pixels high.
        int h = (lines.size() + 1) * lh + 12;
        int x = (Game.screenWidth - w) / 2;
        int y = (Game.screenHeight - Game.barHeight - h) / 2;
        g.setColor(0x20304a);
        g.fillRect(x, y, w, h);
        g.setColor(0xffd040);
        g.drawRect(x, y, w - 1, h - 1);
        Game.font.drawString(g, title, Game.centerX, y + 4, 2);
        for (int i = 0; i < lines.size(); ++i) {
            Game.smallFont.drawString(g, (String) lines.elementAt(i), x + 4, y + 8 + (i + 1) * lh, 0);
        }
    }
}
