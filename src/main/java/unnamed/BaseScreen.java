/*
 * Base class for screens. The hooks do nothing by default and paint draws the soft keys. onEnter
 * maintains Game.screens as a back stack.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;

public abstract class BaseScreen {
    public Command leftCommand;
    public Command middleCommand;
    public Command rightCommand;
    public int selectedIndex;
    public boolean hideCursor;
    public int layoutMode;
    public static int pendingDialogs;
    public static Image tileImage;
    public static Image woodImage;

    /**
     * Entering a screen that is already on the stack truncates the stack to the entries below it.
     * Otherwise the previous screen is pushed unless Game.newRoot is set. Example: stack [A, B]
     * with C current; B.onEnter leaves stack [A] with B current.
     */
    public void onEnter() {
        BaseScreen prev = Game.currentScreen;
        if (prev == this) {
            return;
        }
        Vector stack = Game.screens;
        int i = stack.indexOf(this);
        if (i >= 0) {
            stack.setSize(i);
        } else if (prev != null && !Game.newRoot) {
            stack.addElement(prev);
        }
        // newRoot is cleared on every entry, so it affects only one transition.
        Game.newRoot = false;
        Game.setScreen(this);
    }

    public void onLeave() {
    }

    public void onShow() {
    }

    public void tick() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
        Game.paintSoftKeys(g);
    }

    public void onCommand(int id, int arg) {
    }

    public void onMenuAction(int id, int arg) {
    }

    public void select(int index, boolean confirm) {
        selectedIndex = index;
    }

    public void setDragging(boolean dragging) {
        hideCursor = dragging;
    }

    public void onSelect(int key) {
    }

    /**
     * Clears buffered and latched input and ends any scroll drag, so leftover presses do not reach
     * the next screen.
     */
    public static void resetState() {
        Game.canvas.resetKeys();
        Game.scrollState.dragging = false;
    }

    public void paintBackground(Graphics g) {
        Game.background.tile(g, woodImage, 0x3a2412);
    }
}
