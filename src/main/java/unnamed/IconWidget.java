package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconWidget extends Command {
   private final RouteEntry icon;

   IconWidget(CityMapScreen screen, String label, Action action, RouteEntry icon) {
      super(label, action);
      this.icon = icon;
   }

   public final void paint(Graphics g, int x, int y) {
      ItemDatabase.drawIcon(g, this.icon.iconId, x, y, 3);
   }
}
