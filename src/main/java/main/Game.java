/*
 * Runs the engine for the whole program: start sets up the full-screen canvas, its size, the fonts
 * and the shared widgets, and startLoop must be called after it because frame and paint use those
 * objects. The loop thread calls frame and then refresh about fifteen times a second. frame sends
 * input to the topmost layer only: the top dialog box first, then the popup menu, then the current
 * screen. paint draws from back to front in the same layer order. All of this state lives in
 * static fields that the screens read and write directly.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.*;

// the engine: canvas, frame loop, input routing, screen stack, modal layers, fonts
public final class Game implements Runnable {
    public static Display display;
    public static GameCanvas canvas;
    /**
     * The screen that gets input, update and paint; while it is null, paint fills the canvas with
     * black.
     */
    public static BaseScreen currentScreen;
    /**
     * Stack of screens to return to; closeOverlay takes the last element, or home if the stack is
     * empty.
     */
    public static Vector screens = new Vector();
    public static boolean newRoot;
    /**
     * Fallback screen for closeOverlay, saved by prepareTransition just before it empties the
     * stack.
     */
    public static BaseScreen home;
    /**
     * Size of the screen stack at the last setScreen call.
     */
    public static int depth;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int barHeight;
    /**
     * The three soft-key strips, each a third of the width across the bottom bar, recomputed by
     * layout.
     */
    public static Area[] softKeys = {new Area(), new Area(), new Area()};
    public static boolean touchScreen;
    public static boolean hasSoftLabels = true;
    public static boolean wideLayout;
    /**
     * 2 when the width is under 200, otherwise 0 for a touch screen and 1 for a non-touch screen.
     */
    public static int deviceType;
    public static int fontMode;
    public static int inputMode;
    public static int worldState;
    public static int frameCount;
    /**
     * Press flags indexed 0 to 9. The shown code reads 2, 4, 6 and 8 as up, left, right and down,
     * and 5 as fire.
     */
    public static boolean[] keys = new boolean[10];
    static int lastKey;
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    public static boolean pointerDragged;
    public static int pointerX;
    public static int pointerY;
    public static int dragStartX;
    public static int dragStartY;
    public static PopupMenu popupMenu;
    /**
     * Modal stack; dialog always mirrors its last element, or null when it is empty.
     */
    public static Vector layers = new Vector();
    /**
     * Top of layers. frame sends keys to it only when it is a DialogBox.
     */
    public static Object dialog;
    public static ScrollController scrollState = new ScrollController();
    public static TextBox textBox;
    public static BitmapFont smallFont;
    public static BitmapFont font;
    public static BitmapFont altFont;
    public static BitmapFont bigFont;
    public static BitmapFont titleFont;
    public static Background background = new Background();
    public static Effects music;
    public static Vector messages = new Vector();
    public static SetupForm activeForm;
    public static Popup popup;
    public static boolean popupsEnabled;
    public static MapView mapView;
    public static Command backCommand = new Command(Strings.back, new IdleAction());
    public static int popupAnchor = 1;
    /**
     * A single shared instance, so showLoading can detect it with contains and never stacks it
     * twice.
     */
    private static DialogBox loadingBox;

    public static final class Area {
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public static final class Background {
        public void fill(Graphics g) {
            tile(g, BaseScreen.tileImage, 0x1c3a5a);
        }

        public void drawTitle(Graphics g, int x, int y) {
            titleFont.drawString(g, GameMidlet.instance.getAppProperty("MIDlet-Name"), x, y, 2);
        }

        /**
         * Clears to rgb and then repeats img from the top-left corner; the last tiles in a row or
         * column are cut off at the edge, and a null img leaves only the colour.
         */
        public void tile(Graphics g, Image img, int rgb) {
            g.setColor(rgb);
            g.fillRect(0, 0, screenWidth, screenHeight);
            for (int y = 0; img != null && y < screenHeight; y += img.getHeight()) {
                for (int x = 0; x < screenWidth; x += img.getWidth()) {
                    g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    static final class FloatingText {
        String text;
        int x;
        int y;
        int life;
        BitmapFont font;
        Image icon;
    }

    /**
     * Full-screen mode is set before layout reads the canvas size, so the sizes are for the full
     * screen. Widths of 480 or more double Metrics.scale, which also moves each font up one size.
     */
    public static void start(GameMidlet midlet) {
        display = Display.getDisplay(midlet);
        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);
        Metrics.scale = canvas.getWidth() < 480 ? 1 : 2;
        layout();
        touchScreen = canvas.hasPointerEvents();
        wideLayout = screenWidth > screenHeight;
        deviceType = screenWidth < 200 ? 2 : touchScreen ? 0 : 1;
        int size = Metrics.scale == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        smallFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Metrics.scale == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL), 0xffffff);
        font = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size), 0xffffff);
        altFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size), 0xffe080);
        bigFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size), 0xffffff);
        titleFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xffd040);
        Metrics.fontHeight = font.font.getHeight();
        popupMenu = new PopupMenu();
        textBox = new TextBox();
        music = Effects.getInstance();
        loadingBox = new DialogBox(Strings.loadingText);
        mapView = new MapView();
    }

    /**
     * Starts the frame loop on a new thread; start must have run first.
     */
    public static void startLoop() {
        new Thread(new Game()).start();
    }

    /**
     * Example at 240x320 with scale 1: barHeight is 24 and the soft keys sit at x 0, 80 and 160,
     * each 80 wide, at y 296.
     */
    public static void layout() {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        centerX = screenWidth / 2;
        barHeight = 24 * Metrics.scale;
        for (int i = 0; i < 3; ++i) {
            Area a = softKeys[i];
            a.x = i * screenWidth / 3;
            a.w = screenWidth / 3;
            a.y = screenHeight - barHeight;
            a.h = barHeight;
        }
    }

    /**
     * Each pass aims at 66 ms. If a frame took 60 ms the thread sleeps 6 ms, but it never sleeps
     * less than 5 ms. A RuntimeException in one frame is printed and the loop goes on; an
     * interrupt ends the thread.
     */
    public void run() {
        while (true) {
            long t = System.currentTimeMillis();
            try {
                frame();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            refresh();
            long wait = 66 - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * serviceRepaints blocks until paint has finished, so the next frame never runs while the
     * canvas is being drawn.
     */
    public static void refresh() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * A latched soft key goes only to the topmost layer. When no soft key was latched, that layer
     * ticks instead. The screen ticks only when no dialog box or popup menu is open. Scrolling,
     * screen update and the floating texts still advance on every frame.
     */
    static void frame() {
        int soft = canvas.latch();
        NetClient.dispatch();
        textBox.tick();
        BaseScreen s = currentScreen;
        if (dialog instanceof DialogBox) {
            DialogBox d = (DialogBox) dialog;
            if (soft >= 0) {
                d.softKey(soft);
            } else {
                d.tick();
            }
        } else if (popupMenu.visible) {
            if (soft >= 0) {
                popupMenu.softKey(soft);
            } else {
                popupMenu.tick();
            }
        } else if (s != null) {
            if (popup != null) {
                popup.update();
            }
            // With no soft key, the fire flag runs the middle command; it is cleared first so the
            // command does not fire again next frame.
            Command c = soft >= 0 ? screenCommand(soft) : keys[5] ? s.middleCommand : null;
            if (c != null) {
                keys[5] = false;
                c.execute();
            }
            // Reads currentScreen again instead of s, so a screen that the command has just
            // switched to receives the select and the tick.
            if (lastKey != 0) {
                currentScreen.onSelect(lastKey);
            }
            currentScreen.tick();
        }
        if (scrollState.enabled) {
            scrollState.update();
        }
        if (currentScreen != null) {
            currentScreen.update();
        }
        // Walks backwards so that removing an entry does not skip the next one. A life of 20 makes
        // the text rise 20 units and then vanish.
        for (int i = messages.size() - 1; i >= 0; --i) {
            FloatingText f = (FloatingText) messages.elementAt(i);
            f.y--;
            if (--f.life <= 0) {
                messages.removeElementAt(i);
            }
        }
        ++frameCount;
    }

    /**
     * Index 0 is left, 1 is middle and any other value is right.
     */
    private static Command screenCommand(int i) {
        BaseScreen s = currentScreen;
        return s == null ? null : i == 0 ? s.leftCommand : i == 1 ? s.middleCommand : s.rightCommand;
    }

    /**
     * Draws back to front: the screen, the floating texts, the popup, the popup menu, then every
     * stacked dialog box from bottom to top.
     */
    static void paint(Graphics g) {
        resetClip(g);
        if (currentScreen == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        currentScreen.paint(g);
        paintHud(g);
        if (popup != null) {
            popup.paint(g);
        }
        resetClip(g);
        if (popupMenu.visible) {
            popupMenu.paint(g);
        }
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.elementAt(i) instanceof DialogBox) {
                ((DialogBox) layers.elementAt(i)).paint(g);
            }
        }
    }

    /**
     * Labels come from the top dialog box. None are drawn while the popup menu is visible;
     * otherwise the screen's commands supply them. The text is vertically centred in the bar; with
     * barHeight 24 and fontHeight 16 it starts 20 pixels above the bottom edge.
     */
    public static void paintSoftKeys(Graphics g) {
        resetClip(g);
        for (int i = 0; i < 3; ++i) {
            Command c = dialog instanceof DialogBox ? ((DialogBox) dialog).softCommand(i) : popupMenu.visible ? null : screenCommand(i);
            if (c != null && c.label != null) {
                smallFont.drawString(g, c.label, i == 0 ? 3 : i == 1 ? centerX : screenWidth - 3, screenHeight - (barHeight + Metrics.fontHeight) / 2, i == 0 ? 0 : i == 1 ? 2 : 1);
            }
        }
    }

    /**
     * Positions are stored in map units, so they are scaled and then shifted by the map camera. An
     * icon goes just left of the centred text, with a 2 pixel gap.
     */
    public static void paintHud(Graphics g) {
        resetClip(g);
        for (int i = 0; i < messages.size(); ++i) {
            FloatingText f = (FloatingText) messages.elementAt(i);
            int x = f.x * Metrics.scale - mapView.cameraX;
            int y = f.y * Metrics.scale - mapView.cameraY;
            f.font.drawString(g, f.text, x, y, 2);
            if (f.icon != null) {
                g.drawImage(f.icon, x - f.font.stringWidth(f.text) / 2 - 2, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Undoes any translation left by earlier drawing and opens the clip to the whole canvas.
     */
    public static void resetClip(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Consumes the flag, so one press is handled by only one caller.
     */
    public static boolean isKeyPressed(int n) {
        boolean k = keys[n];
        keys[n] = false;
        return k;
    }

    /**
     * Half-open rectangle: x + w and y + h are outside.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /**
     * Positive when the pointer has moved left of, or above, where the drag started.
     */
    public static int dragX() {
        return dragStartX - pointerX;
    }

    public static int dragY() {
        return dragStartY - pointerY;
    }

    /**
     * Calls onLeave on the old screen, but not onShow on the new one; closeOverlay does that
     * itself. Clearing the keys stops a held key from leaking into the new screen.
     */
    public static void setScreen(BaseScreen s) {
        if (currentScreen != null) {
            currentScreen.onLeave();
        }
        currentScreen = s;
        depth = screens.size();
        canvas.resetKeys();
    }

    public static void prepareTransition() {
        home = currentScreen;
        screens.removeAllElements();
        newRoot = true;
        popupMenu.visible = false;
    }

    /**
     * Returns to the last stacked screen, or to home, and takes that screen off the stack. If the
     * target is null or already current, nothing changes apart from hiding the popup menu.
     */
    public static void closeOverlay() {
        popupMenu.visible = false;
        BaseScreen s = screens.isEmpty() ? home : (BaseScreen) screens.lastElement();
        if (s != null && s != currentScreen) {
            screens.removeElement(s);
            setScreen(s);
            s.onShow();
        }
    }

    /**
     * The new layer becomes the input target, and the popup menu is hidden so the two never take
     * input together.
     */
    public static void pushLayer(Object o) {
        layers.addElement(o);
        dialog = o;
        popupMenu.visible = false;
    }

    /**
     * Removes o from any position, not just the top. Closing the text box hands the display back
     * to the canvas.
     */
    public static void closeLayer(Object o) {
        layers.removeElement(o);
        dialog = layers.isEmpty() ? null : layers.lastElement();
        if (o == textBox) {
            display.setCurrent(canvas);
        }
    }

    /**
     * Closes only the top modal layer; the screen stack is not touched.
     */
    public static void popScreen() {
        if (dialog != null) {
            closeLayer(dialog);
        }
    }

    /**
     * With no ok text the box gets no button at all.
     */
    private static void showBox(String text, String ok, Action action) {
        DialogBox d = new DialogBox(text);
        if (ok != null) {
            d.add(ok, action);
        }
        pushLayer(d);
    }

    public static void showMessage(String text) {
        showBox(text, Strings.confirm, null);
    }

    public static void showToast(String text) {
        showBox(text, null, null);
    }

    public static void showAlertWithCommand(String text, int id) {
        showBox(text, Strings.confirm, new Command(Strings.confirm, id));
    }

    public static void showCommandPrompt(String text, int id) {
        showConfirm(text, new Command(Strings.confirm, id));
    }

    public static void showConfirm(String text, Action yes) {
        DialogBox d = new DialogBox(text);
        d.add(Strings.confirm, yes);
        d.add(Strings.back, null);
        pushLayer(d);
    }

    public static void showChoice(String text, Vector commands) {
        DialogBox d = new DialogBox(text);
        for (int i = 0; i < commands.size(); ++i) {
            Command c = (Command) commands.elementAt(i);
            d.add(c.label, c);
        }
        pushLayer(d);
    }

    /**
     * Only a positive price gets a payment row. For example, gold 1500 and gems 0 give one row
     * reading moneyLabel + "1,500", plus the back row.
     */
    public static void showPurchase(int gold, int gems, Action payGold, Action payGems, Object text) {
        DialogBox d = new DialogBox(text == null ? Strings.buy : text.toString());
        if (gold > 0) {
            d.add(Strings.moneyLabel + formatNumber(gold), payGold);
        }
        if (gems > 0) {
            d.add(Strings.gemsLabel + formatNumber(gems) + Strings.gemsSuffix, payGems);
        }
        d.add(Strings.back, null);
        pushLayer(d);
    }

    public static void showLoading() {
        if (!layers.contains(loadingBox)) {
            pushLayer(loadingBox);
        }
    }

    /**
     * Closes every stacked dialog box whose first soft command is null, working from the top down.
     */
    public static void hideLoading() {
        for (int i = layers.size() - 1; i >= 0; --i) {
            Object o = layers.elementAt(i);
            if (o instanceof DialogBox && ((DialogBox) o).softCommand(0) == null) {
                closeLayer(o);
            }
        }
    }

    /**
     * A color of -1 picks the default yellow, size 1 picks the normal font and any other size the
     * small one, and a life of -1 means 20 frames.
     */
    public static void showFloatingText(String text, int x, int y, int color, int size, int life) {
        FloatingText f = new FloatingText();
        f.text = text;
        f.x = x;
        f.y = y;
        f.font = new BitmapFont((size == 1 ? font : smallFont).font, color == -1 ? 0xffe040 : color);
        f.life = life == -1 ? 20 : life;
        messages.addElement(f);
    }

    public static void showFloatingNumber(int n, int x, int y, int color, Image icon, int life) {
        // Positive numbers get a "+" prefix. Negative numbers keep their own "-", and 0 is shown
        // as plain "0".
        showFloatingText((n > 0 ? "+" : "") + n, x, y, color, 1, life);
        ((FloatingText) messages.lastElement()).icon = icon;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void clearScreen() {
        messages.removeAllElements();
        popupMenu.visible = false;
    }

    /**
     * A comma goes before each digit that has a multiple of three digits after it. For 1234567
     * that happens at i = 1 and i = 4, giving "1,234,567"; the sign is added back at the end.
     */
    public static String formatNumber(int n) {
        String s = String.valueOf(MathUtil.abs(n));
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append(',');
            }
            b.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + b.toString();
    }

    public static String formatMoney(int major, int minor, boolean withMinor) {
        // A minor part under 10 gets a leading zero, so (12, 5, true) gives "12.05".
        return formatNumber(major) + (withMinor ? (minor < 10 ? ".0" : ".") + minor : "");
    }
}
