/*
 * A singleton screen that lays out a vector of inventory items as a grid of square cells and turns
 * softkey and menu choices into item-service calls. It draws only the rows near the scrolled
 * viewport. The constructor fixes cell size, column count and margins from the screen width.
 * setItems must supply the vector before onEnter, updateScrollBounds or paint, since all of them
 * read it. Selecting an unlocked item applies it at once, while a locked item first asks for text.
 * Quantity entry runs as two chained text boxes whose results come back to onCommand as codes 100
 * and 101.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

public final class InventoryGridScreen extends BaseScreen {
   public static InventoryGridScreen instance;
   /**
    * Shared across screens: loadAssets passes it to the music player, and the grid draws counts
    * only when it is 1.
    */
   public static byte viewMode = 1;
   public static Sprite itemSprite;
   private static Image lockIcon;
   private static Image playIcon;
   private int columns;
   private Vector items;
   private int offsetX;
   private int offsetY;
   /**
    * Passed unchanged to every item-service call to name the kind of item this grid lists.
    */
   public byte itemKind;
   private byte cellSize;
   private Command selectButton;
   private Command menuButton;
   private Command backButton;
   /**
    * Holds the number parsed from the first quantity box until the second box returns with code
    * 101.
    */
   private int pendingQuantity;
   private int scrollY = 0;

   public static InventoryGridScreen getInstance() {
      if (instance == null) {
         instance = new InventoryGridScreen();
      }

      return instance;
   }

   public final void onEnter() {
      this.leftCommand = this.backButton;
      // The select softkey is offered only at depth 0; at deeper levels the cursor is also hidden
      // further down.
      if (Game.depth == 0) {
         this.middleCommand = this.selectButton;
      }

      this.rightCommand = this.menuButton;
      this.selectedIndex = 0;
      this.updateScrollBounds();
      GameMidlet.settings.screenMode = 4;
      if (TileMenu.active) {
         TileMenu.getInstance();
         TileMenu.updateLayout();
      }

      super.onEnter();
      BaseScreen.resetState();
      Game.worldState = 1;
      if (Game.depth > 0) {
         this.hideCursor = true;
      }

   }

   public static void loadAssets() {
      Resources.openPack(Strings.bankName);
      // The sprite guards a one-time load of all five images, but the pack is opened and closed on
      // every call.
      if (itemSprite == null) {
         itemSprite = Sprite.load("tables", 40 * Metrics.scale, 40 * Metrics.scale);
         lockIcon = Resources.getImage("lock");
         playIcon = Resources.getImage("play");
         BaseScreen.tileImage = Resources.getImage("tile1");
         BaseScreen.woodImage = Resources.getImage("wood");
      }

      Game.music.play(viewMode);
      Resources.closePack();
   }

   public InventoryGridScreen() {
      this.menuButton = new Command(Strings.menuLabel, 0);
      this.selectButton = new Command(Strings.select, 1);
      this.backButton = new Command(Strings.back, 2);
      this.cellSize = (byte)(60 * Metrics.scale);
      if (Game.wideLayout && Metrics.scale != 2) {
         this.cellSize = 80;
      }

      // Example: width 240 with 60-pixel cells gives 4 columns that fill the width exactly, so the
      // cell shrinks to 59, leaving 4 spare pixels.
      this.columns = Game.screenWidth / this.cellSize;
      if (this.columns * this.cellSize >= Game.screenWidth) {
         --this.cellSize;
      }

      // center the grid horizontally in the leftover width
      this.offsetX = this.cellSize / 2;
      if (Game.screenWidth > this.columns * this.cellSize) {
         this.offsetX += (Game.screenWidth - this.columns * this.cellSize) / 2;
      }

      // The top margin reuses the horizontal one.
      this.offsetY = this.offsetX;
   }

   public final void onMenuAction(int command, int arg) {
      switch(command) {
      // Codes 1 to 4 match the commands built for the popup in onCommand case 0.
      case 1:
         Game.closeOverlay();
         ItemService.getInstance().clearSelection();
         return;
      case 2:
         Game.showToast(Strings.loadingText);
         ItemService.getInstance().selectItems(this.itemKind);
         return;
      case 3:
         // Asks for a number; the reply arrives in onCommand as code 100.
         Game.textBox.showTextBox(Strings.quantityPrompt, 100, 1);
         return;
      case 4:
         Game.closeOverlay();
         ScreenManager.getInstance().openScreen(GameMidlet.settings.id);
         return;
      default:
      }
   }

   public final void onCommand(int action, int arg) {
      switch(action) {
      case 0:
         Vector menu = new Vector<>();
         menu.addElement(new Command(Strings.clearLabel, 1));
         menu.addElement(new Command(Strings.selectItemsLabel, 2));
         menu.addElement(new Command(Strings.quantityPrompt, 3));
         menu.addElement(CityMapScreen.getInstance().menuCommand);
         menu.addElement(new Command(Strings.openLabel, 4));
         Game.popupMenu.show(menu, 0);
         return;
      case 1:
         this.selectCurrent();
         return;
      case 2:
         Game.scrollState.enabled = false;
         ItemService.getInstance().cancelSelection();
         Game.closeOverlay();
         return;
      case 100:
         // A non-numeric entry ends the flow silently, without showing the second prompt.
         try {
            this.pendingQuantity = Integer.parseInt(Game.textBox.getText());
         } catch (Exception e) {
            return;
         }

         Game.textBox.showTextBox(Strings.textPrompt, 101, 0);
         return;
      case 101:
         // Second step of quantity entry: sends the kind, the number saved at code 100 (narrowed
         // to a byte) and this box's text, then leaves the screen.
         ItemService.getInstance().applyQuantity(this.itemKind, (byte)this.pendingQuantity, Game.textBox.getText());
         Game.popScreen();
         return;
      case 102:
         // Code 102 answers the locked-item prompt from selectCurrent; the item is looked up again
         // at the current selected index.
         InventoryItem item = (InventoryItem)this.items.elementAt(this.selectedIndex);
         ItemService.getInstance().applyItem(this.itemKind, item.id, Game.textBox.getText());
         Game.popScreen();
         return;
      default:
      }
   }

   private void selectCurrent() {
      InventoryItem item;
      // Locked items need text first and answer with code 102; unlocked items are applied at once
      // with an empty string.
      if ((item = (InventoryItem)this.items.elementAt(this.selectedIndex)).locked) {
         Game.textBox.showTextBox(Strings.lockedPrompt, 102, 0);
      } else {
         ItemService.getInstance().applyItem(this.itemKind, item.id, "");
         Game.closeOverlay();
      }
   }

   public final void paint(Graphics g) {
      if (Game.currentScreen == this) {
         // Only the top screen takes the live scroll position; otherwise the last stored value is
         // reused.
         this.scrollY = ScrollController.scrollY;
      }

      this.paintGrid(g);
      if (TileMenu.active) {
         TileMenu.paintBar(g);
      }

      super.paint(g);
   }

   public final void paintGrid(Graphics g) {
      Game.paintHud(g);
      paintBackground(g);
      Game.paintHud(g);
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight + Game.barHeight);
      g.translate(0, -this.scrollY);
      // only the rows around the visible area are drawn
      int first;
      // Starts one row above the first visible row. With scrollY 130, 59-pixel cells and 4
      // columns: 130 / 59 = 2 rows, so 8 - 4 = 4.
      if ((first = this.scrollY / this.cellSize * this.columns - this.columns) < 0) {
         first = 0;
      }

      int last;
      // Covers a screenful of rows plus two extra rows, capped at the item count. With height 320:
      // 320 / 59 = 5 rows, so 4 + 20 + 8 = 32.
      if ((last = first + Game.screenHeight / this.cellSize * this.columns + (this.columns << 1)) > this.items.size()) {
         last = this.items.size();
      }

      g.translate(this.offsetX, this.offsetY);

      for(int index = first; index < last; ++index) {
         // Cell centers relative to the translated origin; index 5 with 4 columns lands in column
         // 1, row 1.
         int cellX = index % this.columns * this.cellSize;
         int cellY = index / this.columns * this.cellSize;
         InventoryItem item = (InventoryItem)this.items.elementAt(index);
         itemSprite.drawFrame(item.image, cellX, cellY, 0, Graphics.HCENTER | Graphics.VCENTER, g);
         Game.smallFont.drawString(g, item.id + "", cellX, cellY - Metrics.fontHeight / 2, 2);
         if (!this.hideCursor && index == this.selectedIndex) {
            g.setColor(14328855);
            // Two nested rectangles form a two-pixel frame around the selected cell.
            g.drawRect(cellX - this.cellSize / 2 - 1, cellY - this.cellSize / 2, this.cellSize, this.cellSize);
            g.drawRect(cellX - this.cellSize / 2 + 1 - 1, cellY - this.cellSize / 2 + 1, this.cellSize - 2, this.cellSize - 2);
         }

         if (item.locked) {
            g.drawImage(lockIcon, cellX - this.cellSize / 4, cellY - this.cellSize / 4, Graphics.HCENTER | Graphics.VCENTER);
         }

         if (item.quantity > 0) {
            Game.bigFont.drawString(g, item.label, cellX + this.cellSize / 2 - 1, cellY + this.cellSize / 2 - 11, 1);
         }

         if (item.selected) {
            g.drawImage(playIcon, cellX - this.cellSize / 2 + 9, cellY + this.cellSize / 2 - 18, Graphics.TOP | Graphics.LEFT);
         }

         // In view mode 1, counts below 4 are written in the lower-left corner of the cell.
         if (viewMode == 1 && item.count < 4) {
            Game.bigFont.drawString(g, item.count + "", cellX - this.cellSize / 2 + 14, cellY + this.cellSize / 2 - 18, 0);
         }
      }

   }

   public final void onLeave() {
      super.onLeave();
   }

   public final void onShow() {
   }

   public final void setItems(Vector items) {
      this.items = items;
      if (Game.depth == 0) {
         this.middleCommand = this.selectButton;
      }

   }

   public final void updateScrollBounds() {
      // Rows round up, so 9 items in 4 columns need 3 rows.
      int rows = this.items.size() / this.columns;
      if (this.items.size() % this.columns != 0) {
         ++rows;
      }

      // Content height counts the top margin twice, once above and once below the rows; the
      // viewport leaves out the bar height.
      Game.scrollState.setup(this.offsetX - this.cellSize / 2, this.offsetY - this.cellSize / 2, this.cellSize, this.cellSize, this.columns * this.cellSize, (this.offsetY - this.cellSize / 2 << 1) + rows * this.cellSize, Game.screenWidth, Game.screenHeight - Game.barHeight, this.items.size());
   }

   public final void select(int index, boolean confirm) {
      // Confirming the already selected index acts as pressing select. This runs before the range
      // check below, which guards only the selection change.
      if (confirm && this.selectedIndex == index) {
         this.selectCurrent();
      }

      if (index >= 0 && index < this.items.size()) {
         super.select(index, confirm);
      }
   }
}
