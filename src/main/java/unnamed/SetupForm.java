/*
 * Edits a list of input fields one at a time. setup must run before the form is ticked or painted,
 * because it supplies the fields and commands and focuses the first field. UP and DOWN or a tap
 * move the focus. Command 1 opens the text box for the focused field, command 2 copies the text
 * back and pops the top screen, and any other command closes the overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a form of input fields; FIRE edits the focused field in the text box, the left command confirms
public final class SetupForm extends BaseScreen {
    private static SetupForm instance;
    private InputField[] fields;
    private String title;
    private String hint;
    private Command editCommand = new Command(Strings.edit, 1);

    public static SetupForm getInstance() {
        if (instance == null) {
            instance = new SetupForm();
        }
        return instance;
    }

    public void setup(InputField[] fields, String title, String hint, Command confirm) {
        this.fields = fields;
        this.title = title;
        this.hint = hint;
        leftCommand = confirm;
        middleCommand = editCommand;
        rightCommand = new Command(Strings.back, 3);
        focus(0);
        onEnter();
    }

    private void focus(int i) {
        selectedIndex = i;
        for (int j = 0; j < fields.length; ++j) {
            fields[j].setFocused(j == i);
        }
    }

    /**
     * Fields are fontHeight + 12 apart, below the title and hint. With a 12-pixel font, field 0 is
     * at 56 and field 1 at 80. paint and the tap test use the same rectangle.
     */
    private int fieldY(int i) {
        return 20 + 3 * Metrics.fontHeight + i * (Metrics.fontHeight + 12);
    }

    public void tick() {
        if (Game.isKeyPressed(8)) {
            focus((selectedIndex + 1) % fields.length);
        } else if (Game.isKeyPressed(2)) {
            // Adding fields.length keeps the index non-negative: with 3 fields, UP from 0 gives 2.
            // Key navigation needs at least one field.
            focus((selectedIndex + fields.length - 1) % fields.length);
        }
        for (int i = 0; i < fields.length; ++i) {
            if (Game.pointerPressed && Game.isPointerIn(8, fieldY(i), Game.screenWidth - 16, Metrics.fontHeight + 6)) {
                Game.pointerPressed = false;
                focus(i);
                onCommand(1, 0);
            }
        }
        super.tick();
    }

    public void onCommand(int id, int arg) {
        if (id == 1) {
            Game.textBox.showTextBox(hint, 2, fields[selectedIndex].mode);
        } else if (id == 2) {
            fields[selectedIndex].text = Game.textBox.getText();
            Game.popScreen();
        } else {
            Game.closeOverlay();
        }
    }

    public void paint(Graphics g) {
        Game.background.fill(g);
        Game.font.drawString(g, title, Game.screenWidth / 2, 8, 2);
        Game.smallFont.drawString(g, hint, Game.screenWidth / 2, 12 + Metrics.fontHeight, 2);
        for (int i = 0; i < fields.length; ++i) {
            fields[i].paint(g, 8, fieldY(i), Game.screenWidth - 16, Metrics.fontHeight + 6);
        }
        super.paint(g);
    }
}
