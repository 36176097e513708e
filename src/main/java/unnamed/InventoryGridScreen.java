package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Engine;
import main.GameMidlet;

public final class InventoryGridScreen extends BaseScreen {
   public static InventoryGridScreen instance;
   public static byte viewMode = 1;
   public static TileMap scroller;
   private static Image lockIcon;
   private static Image playIcon;
   private int columns;
   private Vector items;
   private int offsetX;
   private int offsetY;
   public byte itemKind;
   private byte cellSize;
   private Command secondaryButton;
   private Command primaryButton;
   private Command tertiaryButton;
   private int pendingQuantity;
   private int scrollY = 0;

   public static InventoryGridScreen getInstance() {
      if (instance == null) {
         instance = new InventoryGridScreen();
      }

      return instance;
   }

   public final void enter() {
      this.leftCommand = this.tertiaryButton;
      if (Engine.depth == 0) {
         this.middleCommand = this.secondaryButton;
      }

      this.rightCommand = this.primaryButton;
      this.selectedIndex = 0;
      this.updateScrollBounds();
      GameMidlet.settings.screenMode = 4;
      if (TileMenu.touchActive) {
         TileMenu.getInstance();
         TileMenu.updateLayout();
      }

      super.enter();
      BaseScreen.resetState();
      Engine.menuState = 1;
      if (Engine.depth > 0) {
         this.hideCursor = true;
      }

   }

   public static void loadAssets() {
      Resources.setBank(Strings.bankName);
      if (scroller == null) {
         lockIcon = Resources.loadImage("lock");
         playIcon = Resources.loadImage("play");
         BaseScreen.tileImage = Resources.loadImage("tile1");
         BaseScreen.woodImage = Resources.loadImage("wood");
      }

      Engine.sound.play(viewMode);
      Resources.release();
   }

   public InventoryGridScreen() {
      this.primaryButton = new Command(Strings.menuLabel, 0);
      this.secondaryButton = new Command(Strings.selectLabel, 1);
      this.tertiaryButton = new Command(Strings.backLabel, 2);
      this.cellSize = (byte)(60 * Metrics.scale);
      if (Engine.wideLayout && Metrics.scale != 2) {
         this.cellSize = 80;
      }

      this.columns = Engine.screenWidth / this.cellSize;
      if (this.columns * this.cellSize >= Engine.screenWidth) {
         --this.cellSize;
      }

      // center the grid horizontally in the leftover width
      this.offsetX = this.cellSize / 2;
      if (Engine.screenWidth > this.columns * this.cellSize) {
         this.offsetX += (Engine.screenWidth - this.columns * this.cellSize) / 2;
      }

      this.offsetY = this.offsetX;
   }

   public final void handleMenuCommand(int command, int arg) {
      switch(command) {
      case 1:
         Engine.closeOverlay();
         ItemService.getInstance().clearSelection();
         return;
      case 2:
         Engine.showToast(Strings.loadingText);
         ItemService.getInstance().selectItems(this.itemKind);
         return;
      case 3:
         Engine.textBox.showTextBox(Strings.quantityPrompt, 100, 1);
         return;
      case 4:
         Engine.closeOverlay();
         ScreenManager.getInstance().openScreen(GameMidlet.settings.id);
         return;
      default:
      }
   }

   public final void handleAction(int action, int arg) {
      switch(action) {
      case 0:
         Vector menu = new Vector<>();
         menu.addElement(new Command(Strings.clearLabel, 1));
         menu.addElement(new Command(Strings.selectItemsLabel, 2));
         menu.addElement(new Command(Strings.quantityPrompt, 3));
         menu.addElement(CityMapScreen.getInstance().menuCommand);
         menu.addElement(new Command(Strings.openLabel, 4));
         Engine.menuStack.showMenu(menu, 0);
         return;
      case 1:
         this.selectCurrent();
         return;
      case 2:
         ScrollState scroll;
         (scroll = Engine.scrollState).looping = false;
         ItemService.getInstance().cancelSelection();
         Engine.closeOverlay();
         return;
      case 100:
         try {
            this.pendingQuantity = Integer.parseInt(Engine.textBox.getText());
         } catch (Exception e) {
            return;
         }

         Engine.textBox.showTextBox(Strings.textPrompt, 101, 0);
         return;
      case 101:
         ItemService.getInstance().applyQuantity(this.itemKind, (byte)this.pendingQuantity, Engine.textBox.getText());
         Engine.popScreen();
         return;
      case 102:
         InventoryItem item = (InventoryItem)this.items.elementAt(this.selectedIndex);
         ItemService.getInstance().applyItem(this.itemKind, item.id, Engine.textBox.getText());
         Engine.popScreen();
         return;
      default:
      }
   }

   private void selectCurrent() {
      InventoryItem item;
      if ((item = (InventoryItem)this.items.elementAt(this.selectedIndex)).locked) {
         Engine.textBox.showTextBox(Strings.lockedPrompt, 102, 0);
      } else {
         ItemService.getInstance().applyItem(this.itemKind, item.id, "");
         Engine.closeOverlay();
      }
   }

   public final void paintScreen(Graphics g) {
      if (Engine.activeScreen == this) {
         this.scrollY = ScrollState.scrollPos;
      }

      this.paintGrid(g);
      if (TileMenu.touchActive) {
         TileMenu.paintBackground(g);
      }

      super.paintScreen(g);
   }

   public final void paintGrid(Graphics g) {
      Engine.paintHud(g);
      paintBackground(g);
      Engine.paintHud(g);
      g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight + Engine.bottomBarHeight);
      g.translate(0, -this.scrollY);
      // only the rows around the visible area are drawn
      int first;
      if ((first = this.scrollY / this.cellSize * this.columns - this.columns) < 0) {
         first = 0;
      }

      int last;
      if ((last = first + Engine.screenHeight / this.cellSize * this.columns + (this.columns << 1)) > this.items.size()) {
         last = this.items.size();
      }

      g.translate(this.offsetX, this.offsetY);

      for(int index = first; index < last; ++index) {
         int cellX = index % this.columns * this.cellSize;
         int cellY = index / this.columns * this.cellSize;
         InventoryItem item = (InventoryItem)this.items.elementAt(index);
         scroller.paintTile(item.image, cellX, cellY, 0, 3, g);
         Engine.smallFont.draw(g, item.id + "", cellX, cellY - Metrics.fontHeight / 2, 2);
         if (!this.hideCursor && index == this.selectedIndex) {
            g.setColor(14328855);
            g.drawRect(cellX - this.cellSize / 2 - 1, cellY - this.cellSize / 2, this.cellSize, this.cellSize);
            g.drawRect(cellX - this.cellSize / 2 + 1 - 1, cellY - this.cellSize / 2 + 1, this.cellSize - 2, this.cellSize - 2);
         }

         if (item.locked) {
            g.drawImage(lockIcon, cellX - this.cellSize / 4, cellY - this.cellSize / 4, 3);
         }

         if (item.quantity > 0) {
            Engine.bigFont.draw(g, item.label, cellX + this.cellSize / 2 - 1, cellY + this.cellSize / 2 - 11, 1);
         }

         if (item.selected) {
            g.drawImage(playIcon, cellX - this.cellSize / 2 + 9, cellY + this.cellSize / 2 - 18, 0);
         }

         if (viewMode == 1 && item.count < 4) {
            Engine.bigFont.draw(g, item.count + "", cellX - this.cellSize / 2 + 14, cellY + this.cellSize / 2 - 18, 0);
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
      if (Engine.depth == 0) {
         this.middleCommand = this.secondaryButton;
      }

   }

   public final void updateScrollBounds() {
      int rows = this.items.size() / this.columns;
      if (this.items.size() % this.columns != 0) {
         ++rows;
      }

      Engine.scrollState.setup(this.offsetX - this.cellSize / 2, this.offsetY - this.cellSize / 2, this.cellSize, this.cellSize, this.columns * this.cellSize, (this.offsetY - this.cellSize / 2 << 1) + rows * this.cellSize, Engine.screenWidth, Engine.screenHeight - Engine.bottomBarHeight, this.items.size());
   }

   public final void selectIndex(int index, boolean confirm) {
      if (confirm && this.selectedIndex == index) {
         this.selectCurrent();
      }

      if (index >= 0 && index < this.items.size()) {
         super.selectIndex(index, confirm);
      }
   }
}
