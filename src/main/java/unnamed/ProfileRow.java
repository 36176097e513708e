/*
 * Paints the profile header around the row's y. The city name sits a font and a half above y, the
 * money label is centred on y over a dark box, and the pet's name goes below when there is a pet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// the profile header: name, the money line (label and its width) and the pet
final class ProfileRow extends Command {
    private final City city;
    private final Pet pet;
    private final RouteEntry money;

    ProfileRow(CityMapScreen screen, Action action, City city, Pet pet, RouteEntry money) {
        super(null, action);
        this.city = city;
        this.pet = pet;
        this.money = money;
    }

    public final void paint(Graphics g, int x, int y) {
        int fh = Metrics.fontHeight;
        int cx = Game.screenWidth / 2;
        Game.font.drawString(g, city.name, cx, y - fh * 3 / 2, 2);
        // money.value is the label's pixel width, and the box adds 2 pixels on each side: a
        // 60-pixel label gets a 64-pixel box starting at cx - 32.
        Painter.fillRect(cx - money.value / 2 - 2, y - fh / 2 - 1, money.value + 4, fh + 2, 0x203040, g);
        Game.smallFont.drawString(g, money.label, cx - money.value / 2, y - fh / 2, 0);
        if (pet != null) {
            Game.smallFont.drawString(g, pet.name, cx, y + fh / 2 + 1, 2);
        }
    }
}
