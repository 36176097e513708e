/*
 * Base for drawable items with position, state and depth; update and paint default to doing
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
   public int left;
   public int top;
   public static int baseSize = Metrics.scale;
   public byte state = 0;
   public short depth = 0;

   public void update() {
   }

   public void paint(Graphics g) {
   }
}
