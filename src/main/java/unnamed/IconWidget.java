/*
 * A command whose paint draws its route entry's icon centered on the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconWidget extends Command {
   private final RouteEntry entry;

   IconWidget(CityMapScreen screen, String label, Action action, RouteEntry entry) {
      super(label, action);
      this.entry = entry;
   }

   public final void paint(Graphics g, int x, int y) {
      ItemDatabase.drawIcon(g, this.entry.iconId, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }
}
