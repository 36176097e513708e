/*
 * Compiles stubs/GameServer.java into target/stub-classes, loads it through its own class loader
 * and starts it on a free port. It then runs the MIDlet in MicroEmulator's Headless runner with a
 * copy of Program.jad pointed at that port. Each injected key or tap is followed by a wait of a
 * few game frames. Every wait polls its condition every 20 ms and fails the test after 8 seconds.
 * Reflection helpers read and write private fields on the game and on the server class; stillBot
 * and botClock use them to make the server's behaviour repeatable.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import main.Game;

// Runs the game in MicroEmulator without a window (its Headless device) against the stand-in server in this JVM.
// Keys and taps go through the emulator's display to the game's canvas; the game's own frame loop runs them.
final class Play {
    static final int LEFT = -6, RIGHT = -7;
    /**
     * Set by serve. stillBot and botClock dereference it, so serve must have run first.
     */
    static Class<?> server;

    static int serve() throws Exception {
        File out = new File("target/stub-classes");
        out.mkdirs();
        javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "stubs/GameServer.java");
        server = new URLClassLoader(new URL[] {out.toURI().toURL()}).loadClass("GameServer");
        int port = freePort();
        server.getMethod("start", int.class).invoke(null, port);
        return port;
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    static void start(int port) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("Program.jad")), "UTF-8");
        FileWriter w = new FileWriter(jad);
        // Swaps only the port digits after the Game-Server socket host, keeping the rest through
        // $1, so a line ending :5000 ends in the new port.
        w.write(text.replaceAll("(Game-Server: socket://[^:]+:)\\d+", "$1" + port));
        w.close();
        // --usesystemclassloader loads the game from this JVM's classpath, which is what lets the
        // tests read fields such as Game.currentScreen directly.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "main.GameMidlet"});
        until("the first screen", () -> Game.currentScreen != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void keys(int... codes) {
        for (int c : codes) {
            display().keyPressed(c);
            display().keyReleased(c);
            // Three frames after each key let the game's loop handle it before the next key is
            // pressed.
            frames(3);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(3);
    }

    static void type(String text) throws Exception {
        until("the text box", () -> display().getCurrent() instanceof javax.microedition.lcdui.TextBox);
        Displayable box = display().getCurrent();
        ((javax.microedition.lcdui.TextBox) box).setString(text);
        display().commandAction((Command) field(Game.textBox, "ok"), box);
        frames(3);
    }

    static void frames(int n) {
        // The count is taken from now, so n means n more frames.
        int end = Game.frameCount + n;
        until("frames", () -> Game.frameCount >= end);
    }

    static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        // Given a Class, it reads a static field declared there. Given an object, it reads only
        // fields declared on its exact class, not on a superclass.
        return f.get(o instanceof Class ? null : o);
    }

    static String message() throws Exception {
        // Joins the dialog's lines with spaces, so wrapped text compares as one string. Without a
        // DialogBox it returns "".
        return Game.dialog instanceof DialogBox ? String.join(" ", (java.util.Vector<String>) field(Game.dialog, "lines")) : "";
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(o instanceof Class ? null : o, value);
    }

    static Object stillBot() throws Exception {
        set(server, "random", new java.util.Random() {
            public int nextInt(int n) {
                // Every bounded draw returns the midpoint n / 2, so the server's choices repeat
                // from run to run.
                return n / 2;
            }
        });
        return field(server, "bot");
    }

    static void botClock(int t) throws Exception {
        Field f = server.getDeclaredField("tick");
        f.setAccessible(true);
        f.setInt(null, t);
    }
}
