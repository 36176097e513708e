package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMenu extends BaseScreen {
    public static TileMenu instance;
    private MenuCommand okCommand;
    private int selectedIndex = 0;
    private int gridX;
    private int gridY;
    private int cellSize;
    private int columns;
    private SpriteSheet iconSprite;
    private SpriteSheet selectedIconSprite;
    private static int targetScroll;
    private static int scrollY;
    private static int scrollRemainder;
    private static int scrollDelta;
    private static int maxScroll;
    private static Image barTile;
    public static boolean active = false;
    public static int exitCode = 0;
    private boolean touchActive = false;
    private int bounceStep = 2;
    private int bounceSpeed = 0;
    private int bounceOffset = -40;
    private int bounceDirection = 1;

    public static TileMenu getInstance() {
        if (instance == null) {
            instance = new TileMenu();
        }
        return instance;
    }

    public final void init() {
        TileMenu menu = this;
        Resources.openPack(Text.menuPack);
        barTile = Resources.getImage("tileMenuBar1");
        Resources.openPack(Text.uiPack);
        SpriteSheet.register("up", 13 * Metrics.scale, 11 * Metrics.scale);

        try {
            menu.iconSprite = new SpriteSheet(Image.createImage(Text.basePath() + "/on/6.on"), 40, 40);
            menu.selectedIconSprite = new SpriteSheet(Image.createImage(Text.basePath() + "/on/5.on"), 48, 48);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Resources.closePack();
        layoutMode = 2;
        main.instance.menu.visible = false;
        leftCommand = okCommand;
        main.instance.closeDialog();
        super.init();
        menu = this;
        gridY = 90;
        menu.cellSize = 55;
        if (main.instance.hasTouch) {
            menu.cellSize = 70;
        }

        if(main.instance.screenWidth < 200){
            menu.gridY = 10 + menu.cellSize /2;
        }

        menu.columns = main.instance.screenWidth / menu.cellSize;
        menu.gridX = (main.instance.screenWidth - menu.columns * menu.cellSize) / 2 + menu.cellSize / 2;
        if ((maxScroll = (Text.tileMenuItems.length / menu.columns + 1) * (menu.cellSize + menu.cellSize / 5) - (main.instance.screenHeight - main.instance.barHeight - menu.gridY)) < 0) {
            maxScroll = 0;
        }

        updateLayout();
        if (main.instance.startMode == 0) {
            main.instance.startMode = 1;
        }

    }

    public static void updateLayout() {
        main.instance.barHeight = 24 * Metrics.scale;
        main.instance.screenHeight = ((Displayable) main.instance.canvas).getHeight();

        for (int i = 0; i < 3; ++i) {
            main.instance.softKeys[i].y = main.instance.screenHeight - main.instance.barHeight;
        }

    }

    public final void onKey(int key, int type) {
        switch (key) {
            case 0:
                switch (this.selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        int index = this.selectedIndex;
                        main.instance.prepareTransition();
                        Navigator.current().open(3);
                        GameState.selectedTab = (byte) index;
                        break;
                    case 4:
                        main.instance.prepareTransition();
                        Navigator.current().openHome();
                }
                break;
            case 1:
                ScrollController scroller = main.instance.scroller;
                scroller.enabled = false;
                TileMenu.exitCode = 1;
                Controller screen = Navigator.current();
                screen.request((byte) -96);
                screen.show();
        }

    }

    public TileMenu() {
        this.okCommand = new MenuCommand(Text.selectLabel, 0);
        this.rightCommand = new MenuCommand(Text.backLabel, 1);
    }

    public final void update() {
        // ease the scroll position toward its target in 1/16 steps
        if (scrollY != targetScroll) {
            scrollDelta = 4 * (targetScroll - scrollY);
            scrollRemainder += scrollDelta;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 15;
        }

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

    public final void handleInput() {
        super.handleInput();
        boolean moved = false;

        if (main.instance.pointerPressed && main.instance.isPointerIn(gridX - this.cellSize / 2, gridY - this.cellSize / 2, this.columns * this.cellSize, (Text.tileMenuItems.length / this.columns + 1) * (this.cellSize + this.cellSize / 5))) {
            this.touchActive = true;
            main.instance.pointerPressed = false;
            int column = (main.instance.pointerX - (gridX - this.cellSize / 2)) / this.cellSize;
            int row;
            if ((row = (main.instance.pointerY - (gridY - this.cellSize / 2)) / (this.cellSize + this.cellSize / 5)) * this.columns + column < Text.tileMenuItems.length) {
                this.selectedIndex = row * this.columns + column;
            }
        }

        if (this.touchActive && main.instance.pointerReleased) {
            main.instance.pointerReleased = false;
            this.touchActive = false;
            if (MathUtil.abs(main.instance.pointerX - main.instance.pressX) < 10 && MathUtil.abs(main.instance.pointerY - main.instance.pressY) < 10) {
                this.leftCommand.execute();
            }
        }

        if (main.instance.isKeyPressed(2)) {
            int target;
            if ((target = this.selectedIndex - this.columns) >= 0) {
                this.selectedIndex = target;
            }

            moved = true;
        } else if (main.instance.isKeyPressed(4)) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }

            moved = true;
        } else if (main.instance.isKeyPressed(6)) {
            if (this.selectedIndex <= Text.tileMenuItems.length - 2) {
                ++this.selectedIndex;
            }

            moved = true;
        } else if (main.instance.isKeyPressed(8)) {
            int target;
            if ((target = this.selectedIndex + this.columns) < Text.tileMenuItems.length) {
                this.selectedIndex = target;
            }

            moved = true;
        }

        if (moved) {
            if ((targetScroll = this.selectedIndex / this.columns * (this.cellSize + this.cellSize / 5) - (main.instance.screenHeight - main.instance.barHeight - this.gridY) / 2) < 0) {
                targetScroll = 0;
            }

            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
        }

    }

    public final void paintContent(Graphics g) {
        SpriteSheet icons = this.iconSprite;
        SpriteSheet selectedIcons = this.selectedIconSprite;
        BitmapFont font = main.instance.font;
        main.instance.background.fill(g);
        if (main.instance.screenHeight > 220) {
            main.instance.background.drawTitle(g, main.instance.centerX, 33 + bounceOffset);
        }

        g.translate(gridX, gridY);
        g.translate(0, -scrollY);


        if (main.instance.fontMode != 0) {
            font = main.instance.altFont;
        }

        int i;
        for (i = 0; i < Text.tileMenuItems.length; ++i) {
            if (i == this.selectedIndex) {
                selectedIcons.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, 3, g);
                font.drawString(g, Text.tileMenuItems[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + selectedIcons.frameHeight / 2 + 5, 2);
            } else {
                icons.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, 3, g);
                font.drawString(g, Text.tileMenuItems[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + icons.frameHeight / 2 + 5, 2);
            }
        }

        main.instance.paintSoftKeys(g);
    }

    public static void paintBar(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, main.instance.screenWidth, main.instance.screenHeight);

        for (int i = 0; i < main.instance.screenWidth / (12 * Metrics.scale) + 1; ++i) {
            g.drawImage(
                    barTile,
                    i * (12 * Metrics.scale),
                    main.instance.screenHeight - main.instance.barHeight,
                    0);
        }

    }

    public final void paint(Graphics g) {
        paintContent(g);
        paintBar(g);
        super.paint(g);
    }
}
