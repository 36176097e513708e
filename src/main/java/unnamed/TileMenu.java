/*
 * Full-screen menu of icon tiles, one for each entry of Strings.tileMenuItems, laid out in a
 * centered grid and reached through a lazily created shared instance. onEnter loads the images and
 * computes the grid layout and scroll limit. tick turns touches and direction keys into a selected
 * index and a scroll target. update eases the drawn scroll toward that target and bounces the
 * title, and paint draws the background, the tiles and the bottom bar. The select command opens a
 * screen chosen by the index; the back command returns to the current navigator screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;

public final class TileMenu extends BaseScreen {
    public static TileMenu instance;
    private Command okCommand;
    private int selectedIndex = 0;
    private int gridX;
    private int gridY;
    private int cellSize;
    private int columns;
    private Sprite iconSprite;
    private Sprite selectedIconSprite;
    private static int targetScroll;
    private static int scrollY;
    private static int scrollRemainder;
    private static int scrollDelta;
    private static int maxScroll;
    private static Image barTile;
    public static boolean active = false;
    public static int exitCode = 0;
    public static int stage = 0;
    private boolean touchActive = false;
    private int bounceStep = 2;
    private int bounceSpeed = 0;
    /**
     * The title starts 40 pixels above its resting place, and update moves it until bounceSpeed
     * goes negative.
     */
    private int bounceOffset = -40;
    private int bounceDirection = 1;

    public static TileMenu getInstance() {
        if (instance == null) {
            instance = new TileMenu();
        }
        return instance;
    }

    public final void onEnter() {
        Resources.openPack(Strings.menuPack);
        // The bar tile comes from the menu pack. The arrow sprite and icon sheets come from the UI
        // pack, which is closed after they are loaded.
        barTile = Resources.getImage("tileMenuBar1");
        Resources.openPack(Strings.uiPack);
        Sprite.load("up", 13 * Metrics.scale, 11 * Metrics.scale);

        try {
            this.iconSprite = new Sprite(Image.createImage(Strings.basePath() + "/on/6.on"), 40, 40);
            this.selectedIconSprite = new Sprite(Image.createImage(Strings.basePath() + "/on/5.on"), 48, 48);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Resources.closePack();
        layoutMode = 2;
        Game.popupMenu.visible = false;
        leftCommand = okCommand;
        Game.popScreen();
        super.onEnter();
        active = true;
        // Rows are spaced cellSize plus a fifth apart: 55-pixel cells give 66-pixel rows, and
        // 70-pixel touch cells give 84.
        gridY = 90;
        this.cellSize = 55;
        if (Game.touchScreen) {
            this.cellSize = 70;
        }

        if(Game.screenWidth < 200){
            this.gridY = 10 + this.cellSize /2;
        }

        this.columns = Game.screenWidth / this.cellSize;
        // Leftover width is split evenly, and gridX is the center of the first column. A 240-wide
        // screen with 55-pixel cells gets 4 columns and gridX = 10 + 27 = 37.
        this.gridX = (Game.screenWidth - this.columns * this.cellSize) / 2 + this.cellSize / 2;
        // Content height is (length / columns + 1) rows, and the view is the screen height below
        // gridY minus the bar. With 10 items, 4 columns and 66-pixel rows on a 320-high screen
        // with a 24-pixel bar, 198 - 206 is negative, so maxScroll is 0.
        if ((maxScroll = (Strings.tileMenuItems.length / this.columns + 1) * (this.cellSize + this.cellSize / 5) - (Game.screenHeight - Game.barHeight - this.gridY)) < 0) {
            maxScroll = 0;
        }

        updateLayout();
        if (Game.worldState == 0) {
            Game.worldState = 1;
        }

    }

    public static void updateLayout() {
        // Recomputed from the canvas on each call, so the soft keys stay on top of the bar after
        // the height changes.
        Game.barHeight = 24 * Metrics.scale;
        Game.screenHeight = Game.canvas.getHeight();

        for (int i = 0; i < Game.softKeys.length; ++i) {
            Game.softKeys[i].y = Game.screenHeight - Game.barHeight;
        }

    }

    public final void onCommand(int command, int arg) {
        switch (command) {
            case 0:
                // Indices 0 to 3 open navigator screen 3 and pass the index on as
                // CityMapScreen.pendingMode. Index 4 opens the home screen, and any other index
                // does nothing.
                switch (this.selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        int index = this.selectedIndex;
                        Game.prepareTransition();
                        Navigator.current().open(3);
                        CityMapScreen.pendingMode = (byte) index;
                        break;
                    case 4:
                        Game.prepareTransition();
                        Navigator.current().openHome();
                }
                break;
            case 1:
                // Back disables the shared scroll controller, sets exitCode to 1 and sends a
                // request to the current navigator screen before showing it.
                Game.scrollState.enabled = false;
                TileMenu.exitCode = 1;
                Controller screen = Navigator.current();
                screen.request((byte) -96);
                screen.show();
        }

    }

    public TileMenu() {
        this.okCommand = new Command(Strings.select, 0);
        this.rightCommand = new Command(Strings.back, 1);
        this.middleCommand = new Command(null, 0);
    }

    public final void update() {
        // ease the scroll position toward its target in 1/16 steps
        if (scrollY != targetScroll) {
            // Each frame adds a quarter of the gap through a fixed-point accumulator with 4
            // fraction bits. A gap of 10 adds 40, which moves scrollY by 2 and keeps 8 sixteenths
            // for the next frame.
            scrollDelta = 4 * (targetScroll - scrollY);
            scrollRemainder += scrollDelta;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 15;
        }

        // Runs only while bounceSpeed is non-negative. Passing the resting offset 0 reverses
        // direction and cuts the speed by twice the step, and a speed at or below zero flips the
        // direction again.
        if (bounceSpeed >= 0) {
            bounceOffset += bounceSpeed * bounceDirection;
            bounceSpeed += bounceStep * bounceDirection;
            if (bounceSpeed <= 0) {
                bounceDirection = -bounceDirection;
            }

            if (bounceOffset > 0) {
                bounceDirection = -bounceDirection;
                bounceSpeed -= 2 * bounceStep;
            }
        }

    }

    public final void tick() {
        super.tick();
        boolean moved = false;

        // The hit box spans all columns and every laid-out row; a touch past the last item in the
        // final row changes nothing.
        if (Game.pointerPressed && Game.isPointerIn(gridX - this.cellSize / 2, gridY - this.cellSize / 2, this.columns * this.cellSize, (Strings.tileMenuItems.length / this.columns + 1) * (this.cellSize + this.cellSize / 5))) {
            this.touchActive = true;
            Game.pointerPressed = false;
            int column = (Game.pointerX - (gridX - this.cellSize / 2)) / this.cellSize;
            int row;
            if ((row = (Game.pointerY - (gridY - this.cellSize / 2)) / (this.cellSize + this.cellSize / 5)) * this.columns + column < Strings.tileMenuItems.length) {
                this.selectedIndex = row * this.columns + column;
            }
        }

        if (this.touchActive && Game.pointerReleased) {
            Game.pointerReleased = false;
            this.touchActive = false;
            // A release within 10 pixels of the drag start counts as a tap and runs the select
            // command on the chosen tile.
            if (MathUtil.abs(Game.pointerX - Game.dragStartX) < 10 && MathUtil.abs(Game.pointerY - Game.dragStartY) < 10) {
                this.leftCommand.execute();
            }
        }

        if (Game.isKeyPressed(2)) {
            int target;
            // Keys stop at the edges instead of wrapping: up and down move by a whole row, left
            // and right by one item.
            if ((target = this.selectedIndex - this.columns) >= 0) {
                this.selectedIndex = target;
            }

            moved = true;
        } else if (Game.isKeyPressed(4)) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }

            moved = true;
        } else if (Game.isKeyPressed(6)) {
            if (this.selectedIndex <= Strings.tileMenuItems.length - 2) {
                ++this.selectedIndex;
            }

            moved = true;
        } else if (Game.isKeyPressed(8)) {
            int target;
            if ((target = this.selectedIndex + this.columns) < Strings.tileMenuItems.length) {
                this.selectedIndex = target;
            }

            moved = true;
        }

        if (moved) {
            // The target puts the selected row in the middle of the visible area, clamped to
            // 0..maxScroll, and update then eases toward it.
            if ((targetScroll = this.selectedIndex / this.columns * (this.cellSize + this.cellSize / 5) - (Game.screenHeight - Game.barHeight - this.gridY) / 2) < 0) {
                targetScroll = 0;
            }

            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
        }

    }

    public final void paintContent(Graphics g) {
        Sprite icons = this.iconSprite;
        Sprite selectedIcons = this.selectedIconSprite;
        BitmapFont font = Game.font;
        Game.background.fill(g);
        if (Game.screenHeight > 220) {
            Game.background.drawTitle(g, Game.centerX, 33 + bounceOffset);
        }

        g.translate(gridX, gridY);
        g.translate(0, -scrollY);


        if (Game.fontMode != 0) {
            font = Game.altFont;
        }

        int i;
        for (i = 0; i < Strings.tileMenuItems.length; ++i) {
            if (i == this.selectedIndex) {
                selectedIcons.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, Graphics.HCENTER | Graphics.VCENTER, g);
                // The label sits 5 pixels below the icon, measured from the frame height of the
                // sheet actually drawn.
                font.drawString(g, Strings.tileMenuItems[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + selectedIcons.frameHeight / 2 + 5, 2);
            } else {
                icons.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, Graphics.HCENTER | Graphics.VCENTER, g);
                font.drawString(g, Strings.tileMenuItems[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + icons.frameHeight / 2 + 5, 2);
            }
        }

        Game.paintSoftKeys(g);
    }

    public static void paintBar(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        // One tile beyond the screen width is drawn, so a partial last tile fills the right edge.
        for (int i = 0; i < Game.screenWidth / (12 * Metrics.scale) + 1; ++i) {
            g.drawImage(
                    barTile,
                    i * (12 * Metrics.scale),
                    Game.screenHeight - Game.barHeight,
                    Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void paint(Graphics g) {
        paintContent(g);
        paintBar(g);
        super.paint(g);
    }
}
