/*
 * Plays sounds as tones through Manager.playTone. play either sounds one short tone at once or
 * stores a tune id and starts a thread, whose run copies that id and plays a six-note phrase built
 * from the STEPS offsets. Errors from the tone call are swallowed.
 */
package unnamed;

import javax.microedition.media.Manager;

// sounds as tones: ids >= 50 are short effects (50 = button click), smaller ids are tunes (city type, module)
public final class Effects implements Runnable {
    private static Effects instance;
    private static final int[] STEPS = {0, 4, 7, 12, 7, 4, 2, 5, 9};
    private int tune;

    public static Effects getInstance() {
        if (instance == null) {
            instance = new Effects();
        }
        return instance;
    }

    public void play(int id) {
        if (id >= 50) {
            // For example, id 50 gives note 60 + 20 = 80, held for 40 ms.
            tone(60 + id % 30, 40);
        } else {
            tune = id;
            new Thread(this).start();
        }
    }

    public void run() {
        int t = tune;
        for (int i = 0; i < 6; ++i) {
            // For tune 3, the first note is 55 + 3 + STEPS[3] = 70, and each later note moves one
            // step along STEPS.
            tone(55 + t % 12 + STEPS[(t + i) % STEPS.length], 140);
            try {
                Thread.sleep(160);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void tone(int note, int ms) {
        try {
            Manager.playTone(note, ms, 50);
        } catch (Exception e) {
        }
    }
}
