/*
 * Draws one cell of a vertically stacked strip at a fixed point. The cell comes either from a
 * fixed index or from stepping through one of three built-in sequences. update sets the current
 * cell and draw copies it, so update must run between draws for the animation to move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

public final class FrameAnimator {
   private int x;
   private int step;
   private int currentFrame;
   private int y;
   private int animRow;
   int fixedFrame;
   private static int[][] FRAME_SEQUENCES = new int[][]{{6, 0, 7, 1, 6, 2, 7, 3}, {6, 5, 7, 4, 6, 3, 7, 2}, {7, 4, 6, 1, 7, 3, 6, 5}};
   boolean useFixedFrame;
   private static byte frameWidth;
   private static byte frameHeight;

   public FrameAnimator(int x, int y, int animRow, int fixedFrame, boolean useFixedFrame) {
      this.x = x;
      this.y = y;
      this.animRow = animRow;
      this.fixedFrame = fixedFrame;
      this.useFixedFrame = useFixedFrame;
      // Cell size is static, so each new instance resets it for every instance: 108 square at
      // scale 2, otherwise 54 wide by 50 high.
      frameHeight = 50;
      frameWidth = 54;
      if (Metrics.scale == 2) {
         frameHeight = 108;
         frameWidth = 108;
      }

   }

   public final void draw(Graphics g) {
      if (ItemDatabase.getFrames((short)874).index != -1) {
         // Cells are stacked vertically, so frame 3 at scale 1 starts at source y 150.
         g.drawRegion(ItemDatabase.getFrames((short)874).image, 0, this.currentFrame * frameHeight, frameWidth, frameHeight, 0, this.x, this.y, Graphics.TOP | Graphics.HCENTER);
      }

   }

   public final void update() {
      if (!this.useFixedFrame) {
         // advance one step of the sequence every second frame
         if (Game.frameCount % 2 == 0) {
            ++this.step;
            if (this.step > FRAME_SEQUENCES[this.animRow].length - 1) {
               this.step = 0;
            }
         }

         this.currentFrame = FRAME_SEQUENCES[this.animRow][this.step];
      } else {
         this.currentFrame = this.fixedFrame;
      }

   }
}
