/*
 * Shows the phone's native text entry screen and hands the result back to the game loop. The LCDUI
 * callback only stores the text and which button was pressed. The next tick then reports OK to the
 * screen that opened the box, or closes the layer on Back.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.Game;

// text entry on the phone's own text screen; OK sends (id,0) to currentScreen.onCommand, popScreen() closes it
public final class TextBox implements CommandListener {
    private javax.microedition.lcdui.TextBox box;
    private javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command(Strings.confirm, javax.microedition.lcdui.Command.OK, 1);
    private javax.microedition.lcdui.Command cancel = new javax.microedition.lcdui.Command(Strings.back, javax.microedition.lcdui.Command.BACK, 1);
    private int id;
    private BaseScreen screen;
    private String text = "";
    private int result;

    public void showTextBox(String prompt, int id, int mode) {
        this.id = id;
        // Captured at open time, so OK reaches this screen even if currentScreen has changed
        // since.
        screen = Game.currentScreen;
        box = new javax.microedition.lcdui.TextBox(prompt, "", 64, mode == 1 ? TextField.NUMERIC : TextField.ANY);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        // Removing first keeps a reopened box from being stacked twice in the layers.
        Game.layers.removeElement(this);
        Game.pushLayer(this);
        Game.display.setCurrent(box);
    }

    public String getText() {
        return text;
    }

    /**
     * Runs on the LCDUI event thread, so it only records state; tick acts on it on the game
     * thread.
     */
    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        text = box.getString();
        result = c == ok ? 1 : 2;
    }

    public void tick() {
        int r = result;
        // Cleared before acting, so each button press is handled exactly once.
        result = 0;
        if (r == 1) {
            screen.onCommand(id, 0);
        } else if (r == 2) {
            Game.closeLayer(this);
        }
    }
}
