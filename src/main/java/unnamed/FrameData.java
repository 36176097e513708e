/*
 * Mutable holder grouping frames, parts, an image, bytes and an index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameData {
   public Frame[] frames;
   public Image image;
   public byte[] data;
   public Part[] parts;
   public short index;
}
