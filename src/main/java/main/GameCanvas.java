/*
 * Input callbacks share one lock with latch. They buffer key and pointer flags here, though
 * pointer coordinates go straight into Game. latch copies the flags into Game's static input
 * fields and empties the buffer, so each press appears in one latch only. Digit keys and
 * directional game actions mark a ten-slot array by keypad number. A soft key comes from key codes
 * -6 or -7, or from a tap that starts and ends on the same entry of Game.softKeys.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// the lcdui canvas: records keys and pointer events; Game.frame() takes them once per frame
public final class GameCanvas extends Canvas {
    /**
     * Indexed by keypad number 0-9; set by the key callbacks and cleared by latch.
     */
    private boolean[] pending = new boolean[10];
    /**
     * Pending soft-key slot for latch to return once; -1 means none.
     */
    private int soft = -1;
    private int key;
    private boolean pressed;
    private boolean dragged;
    private boolean released;
    /**
     * Index of the soft-key area where the current pointer press began, or -1 when it began
     * elsewhere.
     */
    private int barKey = -1;

    protected void paint(Graphics g) {
        Game.paint(g);
    }

    /**
     * Digits map to themselves; otherwise the game action maps to its keypad position (UP 2, LEFT
     * 4, FIRE 5, RIGHT 6, DOWN 8); anything else gives -1.
     */
    private int digit(int k) {
        if (k >= '0' && k <= '9') {
            return k - '0';
        }
        switch (getGameAction(k)) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return 5;
        }
        return -1;
    }

    protected synchronized void keyPressed(int k) {
        // -6 becomes slot 0 and -7 slot 2; returning early keeps these codes out of lastKey.
        if (k == -6 || k == -7) {
            soft = k == -6 ? 0 : 2;
            return;
        }
        int n = digit(k);
        if (n >= 0) {
            pending[n] = true;
        }
        // Recorded even when digit() gave -1, so Game.lastKey carries the raw code.
        key = k;
    }

    protected synchronized void keyRepeated(int k) {
        int n = digit(k);
        // Only 2, 4, 6 and 8 repeat while held; 0, 5 and the odd digits need a fresh press.
        if (n > 0 && n % 2 == 0) {
            pending[n] = true;
        }
    }

    /**
     * Returns the first of the three areas holding the point, using half-open bounds, or -1.
     */
    private int softKeyAt(int x, int y) {
        for (int i = 0; i < 3; ++i) {
            Game.Area a = Game.softKeys[i];
            if (x >= a.x && x < a.x + a.w && y >= a.y && y < a.y + a.h) {
                return i;
            }
        }
        return -1;
    }

    protected synchronized void pointerPressed(int x, int y) {
        // A press on a soft-key area is not passed to the game; it is only remembered until
        // release.
        barKey = softKeyAt(x, y);
        if (barKey < 0) {
            Game.pointerX = Game.dragStartX = x;
            Game.pointerY = Game.dragStartY = y;
            // dragged is set on the press too, so the first latched frame already reports a drag.
            pressed = dragged = true;
        }
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (barKey < 0) {
            Game.pointerX = x;
            Game.pointerY = y;
            dragged = true;
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (barKey >= 0) {
            // Fires only if the release lands on the same area; sliding off cancels the soft key.
            if (softKeyAt(x, y) == barKey) {
                soft = barKey;
            }
            barKey = -1;
        } else {
            Game.pointerX = x;
            Game.pointerY = y;
            released = true;
        }
    }

    /**
     * Copies each buffered flag into Game and then clears it. With no key pressed, lastKey becomes
     * 0. Returns the soft slot or -1.
     */
    synchronized int latch() {
        for (int i = 0; i < 10; ++i) {
            Game.keys[i] = pending[i];
            pending[i] = false;
        }
        Game.pointerPressed = pressed;
        Game.pointerDragged = dragged;
        Game.pointerReleased = released;
        pressed = dragged = released = false;
        Game.lastKey = key;
        key = 0;
        int s = soft;
        soft = -1;
        return s;
    }

    public synchronized void resetKeys() {
        // The first call empties the buffer and the second copies that empty buffer, leaving
        // Game's keys and pointer flags false and lastKey 0; any pending soft key is dropped.
        latch();
        latch();
    }

    public void sizeChanged(int w, int h) {
        Game.layout();
    }
}
