package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

/**
 * Farm scene with slot-based plots, sprite actions, shop, inventory, harvesting.
 */
public final class FarmScene extends BaseScreen
{
    public static FarmScene instance;

    public static FarmScene getInstance()
    {
        if (instance == null) instance = new FarmScene();
        return instance;
    }

    @Override
    public final void onEnter()
    {
        super.onEnter();
    }

    private byte[] stateFrames = {33, 34, 35, 36, 37};

    // Widths in tiles of the two widened farm areas
    public static int offsetY, offsetX;

    public static int currentFarmId;
    private String farmName;

    // Game data
    public static Vector plots;
    private static Vector pendingSales = new Vector(); // seeds in stock
    public static Vector inventoryItems = new Vector(); // owned items
    public static Vector sellItems = new Vector(); // sellable items
    public static Vector products;
    public static Vector harvestSlotsA, harvestSlotsB;
    public static Vector buildings = new Vector();

    // Floating seed effects
    public static Vector[] floatingEffects = new Vector[2];

    // Images
    public static Image[] images;
    public static Image coinImage;
    public static Image coinIcon;

    // Sprites
    public static Sprite viewportSprite, cutSprite, waterSprite;
    public static Sprite mountainSprite, towerSprite, itemBoxSprite;

    public GridPoint slotPositions[];

    private Vector deferredActions;

    private static int slotsPerBlock = 12; // 6 slots per row * 2 rows
    private static int columnsPerBlock = 6; // 6 columns per block
    private static int pendingIndex = -1;

    // Player action state
    public static byte actionType = -1; // -1 = idle; 0 and 1 act on a plot, 4 on a building
    public static byte animFrame = 0;
    private GridPoint targetTile;
    private int actionTicks;
    private long lastSaveTime;
    private static int reminderCounter = 0;

    private long actionStartTime = -1;
    public static GridPoint cursorTile;
    public static GridPoint playerTile;
    public static GridPoint exitTile;
    public static GridPoint entranceTile;
    private Building activeBuilding;
    public static boolean dirty = false;
    private boolean needsReset;
    private int frameCounter;
    private int blinkFrame = 0;

    public Vector tabs = new Vector();

    private static final byte[][] animFrames;

    static
    {
        byte[][] af = new byte[5][];
        af[3] = new byte[] {6, 6, 6, 6, 6, 7, 7, 7, 7, 7};
        af[2] = new byte[] {4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
        af[1] = new byte[] {2, 2, 2, 2, 2, 3, 3, 3, 3, 3};
        af[4] = new byte[] {8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
        af[0] = new byte[10];
        af[0][5] = 1;
        af[0][6] = 1;
        af[0][7] = 1;
        af[0][8] = 1;
        af[0][9] = 1;
        animFrames = af;
    }

    private static Command normalPanel;
    private static Command sellPanel;
    private static Command pickPanel;
    private static Command cancelPanel;

    public FarmScene()
    {
        floatingEffects[0] = new Vector();
        floatingEffects[1] = new Vector();
        initPanels();
        Resources.openPack(Strings.farmImagePack);
        coinIcon = Resources.getImage("coin");
        itemBoxSprite = Sprite.load("iB", 9 * Metrics.scale, 13 * Metrics.scale);
        Resources.closePack();
        initTabs();
    }

    public static void loadImages()
    {
        if (cutSprite != null) return;
        Resources.openPack(Strings.farmImagePack);
        coinImage = Resources.getImage("buyLand");
        cutSprite = Sprite.load("cut", 24 * Metrics.scale, 24 * Metrics.scale);
        viewportSprite = Sprite.load("vp", 16 * Metrics.scale, 16 * Metrics.scale);
        images = new Image[2];
        images[0] = Resources.getImage("w");
        images[1] = Resources.getImage("g");
        waterSprite = Sprite.load("wg", 13 * Metrics.scale, 9 * Metrics.scale);

        mountainSprite = Sprite.load("m", 27 * Metrics.scale, 17 * Metrics.scale);
        towerSprite = Sprite.load("tc", 13 * Metrics.scale, 13 * Metrics.scale);
        Resources.closePack();
    }

    public final void initPanels()
    {
        normalPanel = new Command(Strings.select, 0);
        if (Game.inputMode == 0)
        {
            sellPanel = new Command(Strings.menuLabel, 1);
        }
        pickPanel = new Command(null, 2);
        cancelPanel = new Command(null, 3);
        rightCommand = sellPanel;
    }

    /* Called when the player stands at a harvest spot; shows the item picker */
    private void showHarvestMenu()
    {
        Vector items = new Vector();
        for (int i = 0; i < inventoryItems.size(); i++)
        {
            StockItem ii = (StockItem) inventoryItems.elementAt(i);
            ItemDef def = findItemDef(ii.id);
            if (def.useType == 5 && (def.targetCategory == 4 || def.targetCategory == 101))
            {
                items.addElement(new ItemMenuEntry(this, def.name, new HarvestItemAction(this, ii), def));
            }
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    // Menu tabs: city map menu + bag
    private void initTabs()
    {
        tabs.addElement(CityMapScreen.getInstance().menuCommand);
        Command buildBagCommand = new Command(Strings.bagTitle, 20);
        tabs.addElement(buildBagCommand);
    }

    private void showInventoryMenu()
    {
        if (pendingSales.size() == 0)
        {
            Game.showMessage(Strings.noSeedsMessage);
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < pendingSales.size(); i++)
        {
            StockItem inv = (StockItem) pendingSales.elementAt(i);

            items.addElement(new SeedMenuEntry(this, inv.name + "(" + inv.count + ")", 5, i, inv));
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    public static void showConfirm(String title)
    {
        Vector cmds = new Vector();
        cmds.addElement(new Command(Strings.firstOptionLabel, 51));
        cmds.addElement(new Command(Strings.secondOptionLabel, 52));
        cmds.addElement(Game.backCommand);
        Game.showChoice(title, cmds);
    }

    private void showPlotMenu(Plot plot)
    {
        Vector items = new Vector();
        Command cutItem = new Command(Strings.waterLabel, 1);
        if (currentFarmId == GameMidlet.player.id || plot.cropId == -1 || plot.stage >= 6)
        {
            items.addElement(new Command(Strings.clearLabel, new ClearPlotAction(this, plot)));
        }
        items.addElement(cutItem);
        if (!(plot.cropId == -1 || plot.stage >= 6))
        {
            for (int i = 0; i < inventoryItems.size(); i++)
            {
                StockItem ii = (StockItem) inventoryItems.elementAt(i);
                ItemDef def = findItemDef(ii.id);
                if (def.targetCategory != 0)
                {
                    continue;
                }

                String msg = def.name + "(" + ii.count + ")";
                items.addElement(new ItemMenuEntry(this, msg, 6, i, def));
            }
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    public final void onMenuAction(int actionCode, int x)
    {
        int index;
        switch (actionCode)
        {
        case 1:
            startAction((byte) 1, pendingIndex);
            break;
        case 2:
            if (GameState.focused != null)
            {
                Game.refresh();
                FarmRequests.getInstance().collectBuilding(currentFarmId, ((NamedEntity) GameState.focused).id);
            }
            break;
        case 3:
            if (GameState.focused != null)
            {
                Building building = findBuildingById(((NamedEntity) GameState.focused).id);
                BuildingDef def = GameData.getBuilding(building.templateId);
                boolean toInput = def.category == 1;
                for (int i = 0; i < inventoryItems.size(); i++)
                {
                    if (x == i)
                    {
                        StockItem ii = (StockItem) inventoryItems.elementAt(i);
                        throwItems(ii, toInput ? 0 : 1);
                    }
                }
            }
            break;
        case 4:
            if (GameState.focused != null)
            {
                for (int i = 0; i < inventoryItems.size(); i++)
                {
                    if (x == i)
                    {
                        StockItem ii = (StockItem) inventoryItems.elementAt(i);
                        ItemDef def = findItemDef(ii.id);
                        if (def.useType == 4)
                        {
                            startAction((byte) 4, ii.id);
                            activeBuilding = (Building) (GameState.focused);
                            activeBuilding.working = true;
                            activeBuilding.workStart = Game.currentTime();
                        }
                        FarmRequests.getInstance().useItem(currentFarmId, ((NamedEntity) GameState.focused).id, ii.id);
                    }
                }
            }
            break;
        case 5:
            // Plant the chosen seed on the plot under the cursor
            for (int ie = 0; ie < pendingSales.size(); ie++)
            {
                if (ie == x)
                {
                    int farmId = currentFarmId;
                    int index2 = findSlotIndex(cursorTile.x, cursorTile.y);
                    if (index2 < plots.size())
                    {
                        if (Game.popupsEnabled) Popup.advance();
                        StockItem ii = (StockItem) pendingSales.elementAt(ie);
                        FarmRequests.getInstance().plant(farmId, index2, ii.id);
                    }
                }
            }
            break;
        case 6:
            // Use the chosen item on the plot under the cursor
            for (int i = 0; i < inventoryItems.size(); i++)
            {
                if (i == x)
                {
                    StockItem ii = (StockItem) inventoryItems.elementAt(i);
                    if (ii.count <= 0)
                    {
                        Game.showMessage(Strings.outOfItemPrefix + ii.name);
                    }
                    else
                    {
                        int farmId = currentFarmId;
                        index = findSlotIndex(cursorTile.x, cursorTile.y);
                        if (index >= plots.size() || inventoryItems.size() == 0)
                        {
                            break;
                        }
                        ItemDef def = findItemDef(ii.id);
                        byte a3 = def.useType;
                        if (a3 == 7) a3 = 3;
                        startAction(a3, def.id);
                        FarmRequests.getInstance().useItem(farmId, index, def.id);
                    }
                }
            }
            break;
        case 20:
            // Open the bag tab of the game menu
            Game.popScreen();
            ActionBar.getInstance().openTab(8);
            break;
        }
    }

    private void showSeedMenu()
    {
        Vector items = new Vector();
        Building building = findBuildingById(((NamedEntity) (GameState.focused)).id);
        BuildingDef def = GameData.getBuilding(building.templateId);
        items.addElement(new Command(Strings.collectLabel, 2));
        int i;
        for (i = 0; i < inventoryItems.size(); i++)
        {
            StockItem ii = (StockItem) inventoryItems.elementAt(i);
            ItemDef id = findItemDef(ii.id);
            if (id.targetCategory != def.category || id.useType != 5)
            {
                continue;
            }

            if (def.category == 4 || def.category == 1)
            {
                int count = ii.count;
                if (def.category == 4)
                {
                    count -= floatingEffects[1].size();
                }
                else if (def.category == 1)
                {
                    count -= floatingEffects[0].size();
                }
                items.addElement(new ItemMenuEntry(this, id.name + "(" + count + ")", 3, i, id));
            }
        }
        for (i = 0; i < inventoryItems.size(); i++)
        {
            StockItem ii = (StockItem) inventoryItems.elementAt(i);
            ItemDef id = findItemDef(ii.id);
            if (id.useType == 5)
            {
                continue;
            }

            if (id.targetCategory == 0)
            {
                continue;
            }

            if (id.targetCategory != def.category && id.targetCategory != 101
                && (id.targetCategory != 100 || def.category == 4))
            {
                continue;
            }

            items.addElement(new ItemMenuEntry(this, id.name + "(" + ii.count + ")", 4, i, id));
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    protected final void throwItems(StockItem ii, int type)
    {
        int dir = (GameMidlet.player.facing == 0) ? 1 : -1;
        int effCount = floatingEffects[type].size();
        if (ii.count - effCount <= 0)
        {
            Game.showMessage(Strings.noItemsLeftMessage);
            return;
        }
        for (int j = 0; j < 3 && j < ii.count - effCount; j++)
        {
            FlyingItem ps = new FlyingItem(GameMidlet.player.left, GameMidlet.player.top - 40);
            ItemDef id = findItemDef(ii.id);
            ps.itemId = ii.id;
            ps.bounce = 2;
            ps.gravity = 2;
            ps.speedY = -(4 + (Util.random(3) * 1));
            ps.speedX = dir * (2 + (Util.random(3) * 1));
            ps.groundY = GameMidlet.player.top - 20 + ((Util.random(4) * 5));
            if (id.targetCategory == 4)
            {
                int ti = GameState.tileIndexAt(GameMidlet.player.left, GameMidlet.player.top + 23);
                if (GameState.tiles[ti] == 14)
                {
                    ps.groundY = 50 + (Util.random(50));
                    ps.speedX = dir * ((Util.random(3) * 1));
                }
            }
            ps.onLand = new FlyingItemCallback(this, ps);
            floatingEffects[type].addElement(ps);
            GameState.effects.addElement(ps);
        }
    }

    public static void showValueChange(int oldVal, int newVal, Plot plot, Building building)
    {
        if (oldVal != newVal)
        {
            String s = "";
            if (newVal - oldVal > 0)
            {
                s += "+";
            }
            int x, y;
            if (plot != null)
            {
                x = (plot.col * GameState.tileSize) + (GameState.tileSize / 2);
                y = (plot.row * GameState.tileSize) - (GameState.tileSize / 2);
            }
            else
            {
                x = building.left;
                y = building.top - 30;
            }
            Game.showFloatingText(s + (newVal - oldVal), x, y, -1, 0, -1);
        }
    }

    private int findSlotIndex(int col, int row)
    {
        for (int bi2 = 0; bi2 < slotPositions.length; bi2++)
        {
            for (int j = 0; j < slotsPerBlock; j++)
            {
                int slotPos = slotPositions[bi2].x + (j % columnsPerBlock);
                int rowPos = slotPositions[bi2].y + (j / columnsPerBlock);
                if (col == slotPos && row == rowPos)
                {
                    return bi2 * slotsPerBlock + j;
                }
            }
        }
        return -1;
    }

    private void startAction(byte action, int x)
    {
        pendingIndex = x;
        FarmScene.actionType = action;
        GameMidlet.player.moveState = -1;
        GameMidlet.player.pathStep = -1;
        GameMidlet.player.pathStep = -1;

        if (FarmScene.actionType == 4)
        {
            targetTile = new GridPoint(GameState.focused.left / GameState.tileSize, GameState.focused.top / GameState.tileSize);
        }
        else
        {
            targetTile = new GridPoint(cursorTile.x, cursorTile.y);
        }
        GameMidlet.player.targetY = (targetTile.y * GameState.tileSize) + (GameState.tileSize / 2);
        GameMidlet.player.targetX = (targetTile.x * GameState.tileSize);
        if (GameMidlet.player.facing == City.oppositeFacing)
        {
            GameMidlet.player.targetX += GameState.tileSize;
        }
    }

    private void layoutGrid()
    {
        for (int i = 0; i < slotPositions.length; i++)
        {
            for (int j = 0; j < slotsPerBlock; j++)
            {
                int col = slotPositions[i].x + (j % columnsPerBlock);
                int row = slotPositions[i].y + (j / columnsPerBlock);

                GameState.setAttribute(col, row, (byte) 51);

                if ((i * slotsPerBlock + j) < plots.size())
                {
                    Plot plot = (Plot) plots.elementAt(i * slotsPerBlock + j);
                    plot.col = col;
                    plot.row = row;
                    plot.left = (col * GameState.tileSize) + (GameState.tileSize / 2);
                    plot.top = (row * GameState.tileSize) + 18;
                    refreshPlot(i * slotsPerBlock + j);
                    GameState.objects.addElement(plot);
                }
                else
                {
                    // The first free slot shows the land for sale
                    if ((i * slotsPerBlock + j) == plots.size())
                    {
                        GameState.objects.addElement(new MapObject(-3, (col * GameState.tileSize) + 20, (row * GameState.tileSize) + 20, coinImage.getWidth()));
                    }
                    if (GameState.tiles[row * GameState.mapWidth + col] == stateFrames[0])
                    {
                        GameState.sort(GameState.objects);
                        return;
                    }
                    GameState.tiles[row * GameState.mapWidth + col] = 4;
                }
            }
        }
        GameState.sort(GameState.objects);
    }

    /* Per-frame update */
    public final void update()
    {
        if (++frameCounter >= 10) frameCounter = 0;
        if (FarmScene.actionType != -1)
        {
            FarmScene.animFrame = animFrames[FarmScene.actionType][frameCounter];
            actionTicks++;
            if (actionTicks > 20)
            {
                actionTicks = 0;
                finishAction();
            }
        }

        if (GameState.mapId == 24 || GameState.mapId == 53) doFarmUpdate();

        Game.mapView.update();

        if (GameState.mapId != 25)
        {
            int ex2 = GameMidlet.player.facing == City.oppositeFacing ? GameMidlet.player.left - 23 : GameMidlet.player.left
                + 23;
            int tx = ex2 / GameState.tileSize;
            int ty = GameMidlet.player.top / GameState.tileSize;
            int ti = ty * GameState.mapWidth + tx;
            short tv = GameState.attributes[ti];
            int si = findSlotIndex(tx, ty);
            if (tv == 51 && si <= plots.size())
            {
                cursorTile.x = tx;
                cursorTile.y = ty;
                if (actionType == 0 || actionType == 1)
                {
                    middleCommand = null;
                }
                else
                {
                    middleCommand = normalPanel;
                }
            }
            else
            {
                if (middleCommand == normalPanel || middleCommand == cancelPanel)
                {
                    middleCommand = null;
                }
                cursorTile.x = -1;
                cursorTile.y = -1;
                boolean skip = false;
                if (GameState.focused == null)
                {
                    int fi = GameState.tileIndexAt(GameMidlet.player.left + 12, GameMidlet.player.top);
                    int bi2 = GameState.tileIndexAt(GameMidlet.player.left, GameMidlet.player.top + 12);

                    if ((GameState.tiles[fi] == 100 && GameMidlet.player.facing == 0) || GameState.tiles[bi2] == 14)
                    {
                        skip = true;
                        middleCommand = cancelPanel;
                    }
                    else
                    {
                        middleCommand = null;
                    }
                }
                if (!skip)
                {
                    if (GameState.focused != null)
                    {
                        if (middleCommand == null)
                        {
                            if (leftCommand == null)
                            {
                                leftCommand = GameState.focusCommand;
                            }
                            middleCommand = pickPanel;
                        }
                    }
                    if (GameState.focused == null && middleCommand == pickPanel)
                    {
                        middleCommand = null;
                        leftCommand = null;
                    }
                }
            }
        }
        if (actionType != -1 && actionStartTime == -1 && GameMidlet.player.action == 0)
        {
            actionStartTime = System.currentTimeMillis() / 100;
            int index = -1;
            if (targetTile != null)
            {
                index = findSlotIndex(targetTile.x, targetTile.y);
            }
            if (actionType == 4) index = 0;
            if (targetTile.x * GameState.tileSize < GameMidlet.player.left)
            {
                GameMidlet.player.facing = City.oppositeFacing;
            }
            else
            {
                GameMidlet.player.facing = 0;
            }
            GameMidlet.player.startFacing = GameMidlet.player.facing;
            if (activeBuilding != null)
            {
                activeBuilding.working = false;
                activeBuilding = null;
            }
            if (index != -1)
            {
                MapObject indicator = new MapObject(-2, GameMidlet.player.left, GameMidlet.player.top - 5, cutSprite.width);
                GameState.objects.addElement(indicator);
                int xOff = 0;
                if (actionType == 0)
                {
                    xOff = 5;
                    indicator.top = GameMidlet.player.top - 8;
                }
                if (GameMidlet.player.facing == 0)
                {
                    indicator.left = GameMidlet.player.left + 10 + xOff;
                }
                else
                {
                    indicator.left = GameMidlet.player.left - 10 - xOff;
                }
            }
            else
            {
                finishAction();
            }
        }
        if (actionStartTime != -1
            && (actionType == 1 || actionType == 0 || actionType == 2)
            && (System.currentTimeMillis() / 100) - actionStartTime > 2)
        {
            actionStartTime = System.currentTimeMillis() / 100;
            if (GameMidlet.player.action == 6)
            {
                GameMidlet.player.setAction((byte) 0);
            }
            else
            {
                GameMidlet.player.setAction((byte) 6);
            }
        }
        if ((GameState.mapId == 24 || GameState.mapId == 53) && buildings.size() > 0)
        {
            reminderCounter++;
            if (reminderCounter > 250)
            {
                reminderCounter = 0;
                int buildingIndex = Util.random(buildings.size());
                Building building = (Building) buildings.elementAt(buildingIndex);
                String msg = "";
                if (building.needs[0])
                {
                    msg += Strings.firstNeedReminder;
                }
                if (building.needs[1])
                {
                    if (!msg.equals("")) msg += ", ";
                    msg += Strings.secondNeedReminder;
                }
                if (building.alert)
                {
                    if (!msg.equals("")) msg += ", ";
                    msg += Strings.alertReminder;
                }
                if (building.condition < 20)
                {
                    if (!msg.equals("")) msg += ", ";
                    msg += Strings.lowConditionReminder;
                }
                if (!msg.equals(""))
                {
                    building.bubble = new SpeechBubble(25, msg, (byte) 0);
                    building.bubble.setPosition(building.left, building.top - 45);
                }
            }
        }
    }

    // Re-requests the farm data every five minutes
    private void doFarmUpdate()
    {
        if ((System.currentTimeMillis() - lastSaveTime) / 1000 > 300)
        {
            lastSaveTime = System.currentTimeMillis();
            FarmRequests.getInstance().requestFarm(currentFarmId);
        }
    }

    private void finishAction()
    {
        MapObject indicator;
        for (int i = 0; i < GameState.objects.size(); i++)
        {
            indicator = (MapObject) GameState.objects.elementAt(i);
            if (indicator.type == -2)
            {
                GameState.objects.removeElementAt(i);
                if (i > 0) i--;
            }
        }
        actionStartTime = -1;
        int targetPlot = -1;
        if (targetTile != null)
        {
            int tx = targetTile.x;
            int ty = targetTile.y;
            for (int k = 0; k < plots.size(); k++)
            {
                Plot plot = (Plot) plots.elementAt(k);
                if (plot.col == tx && plot.row == ty)
                {
                    targetPlot = k;
                    break;
                }
            }
        }
        if (targetPlot == -1)
        {
            FarmScene.actionType = -1;
            GameMidlet.player.action = 0;
            GameMidlet.player.moveState = 0;
            return;
        }

        Plot plot;
        int index2 = targetPlot;
        if (pendingIndex == -1)
        {
            plot = (Plot) plots.elementAt(index2);
            switch (FarmScene.actionType)
            {
            case 0:
                plot.tileFrame = stateFrames[1];
                plot.stage = 0;
                GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
                if (plot.cropId != -1)
                {
                    FarmRequests.getInstance().plant(currentFarmId, index2, -1);
                }
                plot.cropId = -1;
                if (Game.popupsEnabled)
                {
                    Popup.advance();
                }
                break;
            case 1:
                plot.tileFrame = stateFrames[4];
                plot.dry = false;
                GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
                FarmRequests.getInstance().useItem(currentFarmId, index2, 100);
                break;
            default:
                break;
            }
        }

        pendingIndex = -1;
        targetTile = null;
        FarmScene.actionType = -1;
        GameMidlet.player.moveState = 0;
        GameMidlet.player.action = 0;
    }

    @Override
    public final void tick()
    {
        if (Game.touchScreen)
        {
            if (needsReset && GameMidlet.player.moveState == 0 && GameMidlet.player.left == GameMidlet.player.targetX
                && GameMidlet.player.top == GameMidlet.player.targetY)
            {
                needsReset = false;
                GameMidlet.player.facing = 0;
            }
            if (Game.pointerPressed)
            {
                /* A tap on the cursor tile runs its action */
                dirty = false;
                int cellSize = GameState.tileSize * Metrics.scale;
                int dragX = Game.pointerX + Game.mapView.cameraX;
                int dragY = Game.pointerY + Game.mapView.cameraY;

                if (middleCommand != null && cursorTile != null && (dragX / cellSize) == cursorTile.x
                    && (dragY / cellSize) == cursorTile.y)
                {
                    middleCommand.execute();
                }
                else
                {
                    /* A tap on a plot tile */
                    int ti;
                    if ((ti = (dragY / cellSize) * GameState.mapWidth + (dragX / cellSize)) >= 0
                        && ti < GameState.attributes.length)
                    {
                        int tv = GameState.attributes[ti];
                        if (tv == 51)
                        {
                            Game.dragStartX = Game.pointerX -= GameState.tileSize;
                            needsReset = true;
                        }
                    }
                }
            }
        }
        /* Menu key */
        if (Game.keys[5] && (GameState.mapId == 24 || GameState.mapId == 53))
        {
            if (middleCommand == null && rightCommand != null)
            {
                rightCommand.execute();
            }
        }
        super.tick();
        Game.mapView.updateCamera();
        if (actionType == -1)
        {
            GameMidlet.player.update();
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        paintWorld(g);
        if (Game.popup == null || !Popup.modal)
        {
            super.paint(g);
        }
    }

    public final void paintWorld(Graphics g)
    {
        Game.mapView.paintGround(g);
        Game.mapView.paintObjects(g);
        if (Game.inputMode == 0 && cursorTile != null && cursorTile.x != -1 && GameState.mapId != 25)
        {
            if (blinkFrame >= 8) blinkFrame = 0;
            g.drawImage(CityMapScreen.bgImage,
                Game.mapView.screenX((cursorTile.x * GameState.tileSize) + (GameState.tileSize / 2)), Game.mapView.screenY((cursorTile.y * GameState.tileSize)
                    - 4 + (blinkFrame / 2)),
                Graphics.HCENTER | Graphics.VCENTER);
            blinkFrame++;
        }
        if (GameState.mapId != 25)
        {
            Game.font.drawString(g, farmName, Game.mapView.screenX(playerTile.x + 26), Game.mapView.screenY(playerTile.y
                - 14) + (Metrics.scale - 1) * 7, 2);
        }

        Game.paintHud(g);
        Game.mapView.paintTop(g);
    }

    /**
     * Push a new snapshot of all farm-related data lists.
     */
    public static void setLists(Vector pendingSales, Vector products, Vector inv, Vector sellItems)
    {
        FarmScene.pendingSales = pendingSales;
        int i;
        for (i = 0; i < pendingSales.size(); i++)
        {
            StockItem ii = (StockItem) pendingSales.elementAt(i);
            CropDef pp;
            if ((pp = GameData.findCrop(ii.id)) != null) ii.name = pp.name;
        }
        FarmScene.products = products;
        for (i = 0; i < products.size(); i++)
        {
            StockItem p = (StockItem) products.elementAt(i);
            if (p.id < 50)
            {
                p.icons[0] = GameData.findCrop(p.id).iconId;
                p.name = GameData.findCrop(p.id).name;
            }
            else if (p.id < 100)
            {
                p.icons[0] = GameData.getBuilding(p.id).iconId;
                if (p.id == 51) p.name = Strings.product51Name;
                else if (p.id == 50) p.name = Strings.product50Name;
            }
        }

        FarmScene.inventoryItems = inv;
        FarmScene.sellItems = sellItems;
    }

    public static ItemDef findItemDef(int i)
    {
        for (int j = 0; j < GameData.items.size(); j++)
        {
            ItemDef id = (ItemDef) GameData.items.elementAt(j);
            if (id.id == i) return id;
        }
        return null;
    }

    public static void addItem(StockItem ii, int remainder, byte type)
    {
        GameMidlet.player.money[type] = remainder;
        if (ii.count <= 0) return;
        if (ii.id >= 111)
        {
            StockItem existing = StockItem.find(inventoryItems, ii.id);
            if (existing != null)
            {
                existing.count += ii.count;
            }
            else
            {
                ii.name = FarmScene.findItemDef(ii.id).name;
                inventoryItems.addElement(ii);
            }
        }
        else if (ii.id <= 100 && ii.id < 50)
        {
            StockItem existing = StockItem.find(pendingSales, ii.id);
            if (existing != null)
            {
                existing.count += ii.count;
            }
            else
            {
                pendingSales.addElement(ii);
                ii.name = GameData.findCrop(ii.id).name;
            }
            if (pendingSales.size() == 0) pendingSales.addElement(ii);
        }
    }

    public final void enterScene(int farmId, Vector plots2, Vector buildings2, byte x, byte x2)
    {
        currentFarmId = farmId;
        VisitState.pendingRefresh = false;
        if (farmId != GameMidlet.player.id)
        {
            FarmInfo city = FarmDirectory.find(farmId);
            if (city == null)
            {
                Game.showMessage(Strings.farmNotFoundMessage);
                return;
            }
            if (city.name == null) city.loadName(city.nameId);
            farmName = city.name;

            floatingEffects[0].removeAllElements();
            floatingEffects[1].removeAllElements();
        }
        else
        {
            farmName = GameMidlet.player.name;
        }
        plots = plots2;
        if (GameState.mapId != 24 && GameState.mapId != 53 && buildings.size() == 0)
        {
            buildings = buildings2;
        }
        refreshBuildings();
        if (GameState.mapId != 24 && GameState.mapId != 53)
        {
            cursorTile = new GridPoint();
            FarmScene.actionType = -1;
            actionTicks = 0;
            BarnLayout.selection = -1;
            VisitState.selection = -1;
            slotPositions = new GridPoint[4];
            Game.mapView.setMap(25);
            Game.worldState = 0;
            int expandY = x, expandX = x2;
            try
            {
                offsetY = expandY + BarnLayout.baseColumns;
                offsetX = expandX + FieldLayout.baseColumns;
                int rightCol = entranceTile.x / 24;
                int leftCol = exitTile.x / 24 + 2;
                InputStream is = GameState.openMap(25);
                GameState.tiles = new short[is.available()];
                for (int i = 0; i < GameState.tiles.length; i++)
                {
                    GameState.tiles[i] = (short) is.read();
                }
                is.close();
                // Widen the map by repeating the columns after both area edges
                short[] buf = new short[GameState.tiles.length + (GameState.mapHeight * (expandX + expandY))];
                int i = 0;
                for (int j = 0; j < GameState.tiles.length; j++)
                {
                    buf[i] = GameState.tiles[j];
                    i++;
                    if (j % GameState.mapWidth == rightCol)
                    {
                        for (int l = 0; l < expandX; l++)
                        {
                            buf[i] = GameState.tiles[j];
                            i++;
                        }
                    }
                    if (j % GameState.mapWidth == leftCol)
                    {
                        for (int l = 0; l < expandY; l++)
                        {
                            buf[i] = GameState.tiles[j];
                            i++;
                        }
                    }
                }
                GameState.mapWidth += expandX + expandY;
                GameState.tiles = buf;
                GameState.objects.removeAllElements();
                Game.mapView.load(null, GameState.mapId + 1, true);
                GameMidlet.player.left += expandY * 24;

                int x3 = entranceTile.x + 12 + (Util.random(offsetX - 2) * 24);
                int y = entranceTile.y + 12 + (Util.random(3) * 24);
                GameState.placeObject(849, (x3), (y));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            harvestSlotsA = new Vector();
            harvestSlotsB = new Vector();
            placeItems(1, CoopLayout.origin, (byte) 87, -8, harvestSlotsA);
            placeItems(2, BarnLayout.origin, (byte) 86, -7, harvestSlotsB);
            int maxBuildings = buildings.size();
            for (int i = 0; i < maxBuildings; i++)
            {
                Building building = (Building) buildings.elementAt(i);
                building.init();
                GameState.entities.addElement(building);
            }
            Game.worldState = 1;
            Game.refresh();
        }
        for (int i = 0; i < GameState.objects.size(); i++)
        {
            MapObject obj = (MapObject) GameState.objects.elementAt(i);
            if ((obj.type < 800 && obj.type >= 100) || obj.type == -3 || obj instanceof Plot)
            {
                GameState.objects.removeElement(obj);
                i--;
            }
        }
        layoutGrid();
        lastSaveTime = System.currentTimeMillis();
        if (Game.currentScreen != this) super.onEnter();
        if (Game.popupsEnabled)
        {
            Popup.advance();
        }
    }

    private static void placeItems(int farmType, GridPoint origin, byte tileVal,
        int who, Vector harvestSlots)
    {
        int typeCount = 0;
        for (int i = 0; i < buildings.size(); i++)
        {
            Building b = (Building) buildings.elementAt(i);
            BuildingDef def = GameData.getBuilding(b.templateId);
            if (def.category != farmType) continue;
            if (def.productIconId == -1) continue;
            boolean assigned = false;
            for (int j = 0; j < harvestSlots.size(); j++)
            {
                GridPoint st = (GridPoint) harvestSlots.elementAt(j);
                if (st.id == b.templateId)
                {
                    assigned = true;
                    break;
                }
            }
            if (!assigned)
            {
                int px = origin.x + (typeCount * 24);
                harvestSlots.addElement(new GridPoint(px, origin.y, b.templateId));
                int midIdx = GameState.tileIndexAt(px, origin.y);
                GameState.attributes[midIdx] = tileVal;
                GameState.placeObject(who, px, origin.y);
                typeCount++;
            }
        }
    }

    public static void refreshBuildings()
    {
        Vector seenTypes = new Vector();
        for (int i = 0; i < buildings.size(); i++)
        {
            Building building = (Building) buildings.elementAt(i);
            BuildingDef def = GameData.getBuilding(building.templateId);
            if (building instanceof GroupedBuilding)
            {
                boolean dup = false;
                for (int j = 0; j < seenTypes.size(); j++)
                {
                    GridPoint stv = (GridPoint) seenTypes.elementAt(j);
                    if (stv.id == building.templateId)
                    {
                        ((GroupedBuilding) building).leaderId = stv.x;
                        dup = true;
                        break;
                    }
                }
                if (!dup)
                {
                    ((GroupedBuilding) building).leaderId = building.id;
                    seenTypes.addElement(new GridPoint(building.id, 0, building.templateId));
                }
            }
            int level = def.growMinutes * 60 / 3;
            if (level > 0) building.stage = building.growTime / level;
            if (building.stage > 2) building.stage = 2;
            if (building.growTime == -1 || def.category == 3) building.stage = 0;
        }
    }

    public final void harvestSlot(int x, int x2)
    {
        if (GameState.mapId != 24 && GameState.mapId != 53) return;
        StockItem ii = StockItem.find(FarmScene.pendingSales, x2);
        if (ii != null)
        {
            Plot plot;
            (plot = (Plot) plots.elementAt(x)).cropId = x2;
            plot.tileFrame = stateFrames[4];
            GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
            plot.stage = 0;
            plot.weeds = (plot.pests = false);
            plot.growTime = 0;
            plot.lastUpdate = 0L;
            plot.health = 100;
            plot.pickState = 0;
            ii.count--;
            if (ii.count <= 0) FarmScene.pendingSales.removeElement(ii);
        }
    }

    public final void refreshPlot(int x)
    {
        Plot plot = (Plot) plots.elementAt(x);
        if (plot.cropId == -1) plot.tileFrame = stateFrames[2];
        else
        {
            CropDef pp = GameData.getCrop(plot.cropId);
            int levTime = pp.growMinutes * 60;
            levTime = levTime / 5;
            plot.stage = plot.growTime / levTime;
            if (plot.stage >= 5) plot.stage = 5;
            if (plot.growTime < 0 || plot.growTime - pp.growMinutes * 60 > pp.ripeMinutes * 60 || plot.pickState == 100
                || plot.stage < 0) plot.stage = 6;

            if (plot.dry) plot.tileFrame = stateFrames[3];
            else plot.tileFrame = stateFrames[4];
        }
        GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
    }

    public static void collectProduct(int x, int x2)
    {
        Plot plot = (Plot) plots.elementAt(x);
        if (FarmScene.currentFarmId == GameMidlet.player.id)
        {
            plot.stage = 6;
            plot.pickState = 100;
            plot.weeds = false;
            plot.pests = false;
        }
        if (x2 > 0)
        {
            CropDef pp = GameData.findCrop(plot.cropId);
            FrameDef frame = GameData.frames[pp.frameIds[5]];
            Game.showFloatingNumber(x2, (plot.col * GameState.tileSize) + 11, (plot.row * GameState.tileSize),
                -1, Util.subImage(frame.x * Metrics.scale, frame.y * Metrics.scale,
                    frame.width * Metrics.scale, frame.height * Metrics.scale,
                    GameData.sheets[frame.sheet]), -1);
        }
        StockItem ep = StockItem.find(FarmScene.products, plot.cropId);
        if (ep != null)
        {
            ep.count += x2;
        }
        else
        {
            ep = new StockItem();
            ep.id = (byte) plot.cropId;
            ep.count = (byte) x2;
            ep.icons[0] = GameData.findCrop(plot.cropId).iconId;
            ep.name = GameData.findCrop(plot.cropId).name;
            FarmScene.products.addElement(ep);
        }
    }

    public static void addProduct(int x, int x2)
    {
        Building building = FarmScene.findBuildingById(x);
        if (x2 > 0 && building != null)
        {
            BuildingDef def = GameData.getBuilding(building.templateId);
            StockItem ep = StockItem.find(FarmScene.products, building.templateId);
            if (ep != null)
            {
                ep.count += x2;
            }
            else
            {
                ep = new StockItem();
                ep.id = (short) building.templateId;
                ep.count = x2;
                ep.name = def.productName;
                ep.icons[0] = def.iconId;
                FarmScene.products.addElement(ep);
            }
            if (ImageRes.get(def.productIconId) != null)
            {
                GridPoint st = null;
                if (def.category == 1) st = findTile(harvestSlotsA,
                    building.templateId);
                else if (def.category == 2) st = findTile(harvestSlotsB,
                    building.templateId);
                if (st != null)
                {
                    Game.showFloatingNumber(x2, st.x, st.y - 25, -1,
                        ImageRes.get(def.productIconId).image, -1);
                }
            }
        }
    }

    private static GridPoint findTile(Vector v, int templateId)
    {
        for (int i = 0; i < v.size(); i++)
        {
            GridPoint st = (GridPoint) v.elementAt(i);
            if (st.id == templateId) return st;
        }
        return null;
    }

    public static void onServerMessage(int actId, int newVal, byte acceptType, String message)
    {
        if (actId != FarmScene.currentFarmId) return;
        GameMidlet.player.money[acceptType] = newVal;
        Game.showMessage(message);
    }

    public static void sendRequest(int cmd)
    {
        FarmRequests.getInstance().requestFarm(cmd);
    }

    public final void confirmBuy(short id)
    {
        Game.showConfirm(Strings.buyConfirmPrompt, new BuyConfirmCallback(this, id));
    }

    public final void openShop()
    {
        Vector land = new Vector();
        int i = 0;
        for (i = 0; i < GameData.lands.length; i++)
        {
            land.addElement(new LandShopEntry(this, Strings.select, 7, i, i));
        }
        int maxBuildings = GameData.buildingDefs.size();
        for (i = 0; i < maxBuildings; i++)
        {
            BuildingDef def = (BuildingDef) GameData.buildingDefs.elementAt(i);
            land.addElement(new BuildingShopEntry(this, Strings.select, 8, i, def, i));
        }
        DialogScreen.getInstance().onEnter();
        DialogScreen.getInstance().setTabs(new String[] {Strings.landTabTitle, Strings.itemTabTitle, Strings.sellTabTitle},
            new Vector[] {land, buildItemList(), buildSellList()},
            null);
        if (Game.popupsEnabled && !Popup.shopShown)
        {
            Game.popup = new Popup();
            Game.popup.guideDialog(DialogScreen.instance);
        }
    }

    private Vector buildItemList()
    {

        Vector items = new Vector();
        for (int j = 0; j < GameData.items.size(); j++)
        {
            ItemDef id = (ItemDef) GameData.items.elementAt(j);
            if (id.inShop)
            {
                if (id.cashPrice > 0 || id.coinPrice > 0)
                {
                    items.addElement(new ItemShopEntry(this, Strings.select, 9, j, id, j));
                }
            }
        }
        return items;
    }

    private Vector buildSellList()
    {
        Vector items = new Vector();
        int i;
        for (i = 0, i = 0; i < products.size(); i++)
        {
            StockItem p = (StockItem) products.elementAt(i);
            items.addElement(new ProductSellEntry(this, Strings.collectLabel, 10, i, p, i));
        }
        for (i = 0; i < sellItems.size(); i++)
        {
            StockItem ii = (StockItem) sellItems.elementAt(i);
            ItemDef id = findItemDef(ii.id);
            items.addElement(new ItemSellEntry(this, "", 11, i, id, i, ii));
        }
        return items;
    }

    public final void openInventory()
    {
        if (GameMidlet.player.id != currentFarmId)
        {
            Game.showMessage(Strings.notOwnFarmMessage);
            return;
        }
        Vector invItems = new Vector();
        int i;
        for (i = 0; i < pendingSales.size(); i++)
        {
            invItems.addElement(new SeedStockEntry(this, "", 12, i, i));
        }
        for (i = 0; i < inventoryItems.size(); i++)
        {
            invItems.addElement(new ItemStockEntry(this, "", 13, i, i));
        }
        DialogScreen.getInstance().onEnter();
        DialogScreen.getInstance().setTabs(new String[] {Strings.sellTabTitle, Strings.bagTitle},
            new Vector[] {buildSellList(), invItems}, null);
    }

    public final void onButton(int type, int itemIndex)
    {
        if (itemIndex == 3 || DialogScreen.isConfirmed())
        {
            int qty = DialogScreen.getQuantity();
            int sellPrice = 0, buyPrice = 0;
            if (itemIndex == 0)
            {
                CropDef pp = GameData.getCrop(type);
                sellPrice = pp.prices[0];
                buyPrice = pp.prices[1];
            }
            else if (itemIndex == 2)
            {
                sellPrice = GameData.getLand(type).prices[0];
                buyPrice = GameData.getLand(type).prices[1];
            }
            else if (itemIndex == 4)
            {
                ItemDef ii = findItemDef(type);
                if (ii != null)
                {
                    sellPrice = ii.coinPrice;
                    buyPrice = ii.cashPrice;
                }
            }
            Game.showPurchase(sellPrice * qty, buyPrice * qty, new CoinPurchaseAction(this, type, qty,
                sellPrice), new CashPurchaseAction(this, type, qty, buyPrice), null);
        }
        else
        {
            DialogScreen.closeDetail();
            if (Game.popupsEnabled)
            {
                Game.popup = new Popup();
                if (Popup.step > 2) Popup.step--;
                Game.popup.guideDialog(DialogScreen.instance);
            }
        }
    }

    public final void onCommand(int command, int param)
    {
        switch (command)
        {
        case 0:
        {
            int index = findSlotIndex(cursorTile.x, cursorTile.y);
            if (index >= 0 && index < plots.size())
            {
                Plot plot = (Plot) plots.elementAt(index);
                if (plot.cropId == -1 && plot.tileFrame != stateFrames[1])
                {
                    showPlotMenu(plot);
                    break;
                }
                if (plot.cropId == -1 && plot.tileFrame == stateFrames[1])
                {
                    showInventoryMenu();
                    break;
                }
            }
            if (GameState.mapId != 25)
            {
                int slot = findSlotIndex(cursorTile.x, cursorTile.y);
                int size = plots.size();
                // The slot right after the last plot is the land for sale
                if (slot - size == 0)
                {
                    Game.popScreen();
                    FarmRequests.getInstance().buyLand(currentFarmId);
                }
                if (slot >= 0 && slot < size)
                {
                    Plot plot = (Plot) plots.elementAt(slot);
                    if (plot.cropId == -1)
                    {
                        showInventoryMenu();
                        break;
                    }
                    if (plot.stage == 5)
                    {
                        int ripeIndex = findSlotIndex(cursorTile.x, cursorTile.y);
                        Plot ripePlot = (Plot) plots.elementAt(ripeIndex);
                        if (GameMidlet.player.id != currentFarmId)
                        {
                            VisitState.helping = true;
                            if (ripePlot.pickState >= 20)
                            {
                                Game.showMessage(Strings.alreadyHelpedMessage);
                                return;
                            }
                            ripePlot.pickState = 20;
                            Game.showFloatingText(Strings.helpText, ripePlot.col * GameState.tileSize + 11,
                                ripePlot.row * GameState.tileSize, -1, 1, -1);
                            if (VisitState.busyCount > 0)
                            {
                                if (deferredActions == null)
                                {
                                    deferredActions = new Vector();
                                }
                                deferredActions.addElement(new DeferredPlotHarvest(this, ripeIndex));
                                return;
                            }
                        }
                        FarmRequests.getInstance().harvestPlot(currentFarmId, ripeIndex);
                        break;
                    }
                    showPlotMenu(plot);
                }
            }
            return;
        }
        case 1:
            if (VisitState.helping && (GameState.mapId == 24 || GameState.mapId == 53)
                || Game.popup != null && !Popup.modal)
            {
                break;
            }
            Game.popupMenu.showTabs(tabs, 0);
            return;
        case 2:
            showSeedMenu();
            return;
        case 3:
            showHarvestMenu();
            return;
        case 4:
            initTabs();
            return;
        case 51:
            FarmRequests.getInstance().sendOption(currentFarmId, 1);
            lastSaveTime = System.currentTimeMillis();
            FarmRequests.getInstance().requestFarm(currentFarmId);
            return;
        case 52:
            FarmRequests.getInstance().sendOption(currentFarmId, 2);
            lastSaveTime = System.currentTimeMillis();
            FarmRequests.getInstance().requestFarm(currentFarmId);
            return;
        case 53:
            startAction((byte) 0, -1);
            Game.refresh();
            return;
        case 54:
            leaveFarm();
            break;
        default:
            break;
        }
    }

    public final void buyBuilding(BuildingDef def)
    {
        Game.showPurchase(def.prices[0], def.prices[1], new BuildingCoinPurchaseAction(this, def),
            new SubmitAction(this, def), null);
    }

    public static void confirmLeave()
    {
        if (GameState.mapId == 24 || GameState.mapId == 53)
        {
            PopupMenu menu = Game.popupMenu;
            Game.popupMenu.visible = false;
            menu.focused = false;
            Game.showCommandPrompt(Strings.leaveFarmPrompt, 54);
        }
    }

    public static boolean useItemOnPlot(short itemId, int plotIndex)
    {
        StockItem item;
        if ((item = StockItem.find(inventoryItems, itemId)) == null)
        {
            return false;
        }
        FarmRequests.getInstance().useItem(currentFarmId, plotIndex, itemId);
        return false;
    }

    public final void showToolMenu(byte category, byte mode)
    {
        Vector items = new Vector();
        for (int i = 0; i < inventoryItems.size(); i++)
        {
            StockItem ii = (StockItem) inventoryItems.elementAt(i);
            ItemDef def = findItemDef(ii.id);
            if ((def.targetCategory == category || def.targetCategory == 101) && def.useType == 5)
            {
                items.addElement(new ItemMenuEntry(this, def.name + "(" + ii.count + ")",
                    new SetValueAction(this, category, ii), def));
            }
        }
        Game.popupMenu.show(items, Game.popupAnchor, GameState.tileSize * Metrics.scale, GameState.tileSize * Metrics.scale);
    }

    private void harvestBuilding(Building building, GridPoint spot)
    {
        if (VisitState.helping && currentFarmId != GameMidlet.player.id)
        {
            Game.showFloatingText(Strings.helpText, spot.x, spot.y - 25, -1, 1, -1);
            if (VisitState.busyCount > 0)
            {
                deferredActions.addElement(new SendStateAction(this, building));
                return;
            }
            FarmRequests.getInstance().harvestBuilding(currentFarmId, building.id);
            return;
        }
        FarmRequests.getInstance().harvestBuilding(currentFarmId, building.id);
    }

    public final void collectFromSlot(int category, int slotIndex, Vector slots)
    {
        if (slotIndex >= 0 && slotIndex < slots.size())
        {
            if (GameMidlet.player.id != currentFarmId)
            {
                VisitState.helping = true;
            }
            if (VisitState.helping && deferredActions == null)
            {
                deferredActions = new Vector();
            }
            GridPoint slot = (GridPoint) slots.elementAt(slotIndex);
            for (int i = 0; i < buildings.size(); i++)
            {
                Building building = (Building) buildings.elementAt(i);
                BuildingDef def = GameData.getBuilding(building.templateId);
                if (building.pendingProducts > 0 && slot.id == building.templateId)
                {
                    building.pendingProducts = 0;
                    if (category == 1 && def.category == category)
                    {
                        harvestBuilding(building, CoopLayout.origin);
                    }
                    if (category == 2 && def.category == category)
                    {
                        harvestBuilding(building, BarnLayout.origin);
                    }
                }
            }
        }
    }

    public final void onItemSold(int itemId, int newCoins, short qty)
    {
        GameMidlet.player.money[1] = newCoins;
        Game.showMessage(new StringBuffer().append(Strings.soldPrefix).append(itemId).append(
            Strings.soldSuffix).toString());
        StockItem item = StockItem.find(products, qty);
        if (item == null)
        {
            StockItem sold = StockItem.find(sellItems, qty);
            sellItems.removeElement(sold);
        }
        else
        {
            products.removeElement(item);
        }
        if (Game.currentScreen == DialogScreen.getInstance())
        {
            Game.closeOverlay();
            if (GameState.mapId == 25)
            {
                openShop();
                DialogScreen.selectedTab = 2;
            }
            else openInventory();
        }
        Game.refresh();
    }

    public static void finishSale(int building, int newCoins)
    {
        Building b = FarmScene.findBuildingById(building);
        if (b != null)
        {
            int oldVal = GameMidlet.player.money[1];
            GameState.focused = null;
            BuildingDef def = GameData.getBuilding(b.templateId);
            ImageRes ft = ImageRes.get(def.stageImageIds[b.stage]);
            Game.showFloatingNumber(newCoins - oldVal, b.left, (b.top - 7), -1, Util.subImage(0,
                b.frameRow * b.frameHeight, ft.image.getWidth(), b.frameHeight, ft.image), -1);
            buildings.removeElement(b);
            GameState.entities.removeElement(b);
        }
        GameMidlet.player.money[1] = newCoins;
    }

    public final void showPrompt(byte code, String message)
    {
        Game.showConfirm(message, new SendByteAction(this, code));
    }

    public final void leaveFarm()
    {
        if (deferredActions != null)
        {
            for (int i = 0; i < deferredActions.size(); i++)
            {
                ((Action) deferredActions.elementAt(i)).execute();
            }
        }
        BarnLayout.selection = -1;
        VisitState.selection = -1;
        deferredActions = null;
        leftCommand = null;
        plots.removeAllElements();
        NetworkClient.getInstance().requestMap(25, 0);
    }

    public static void releaseImages()
    {
        cutSprite = null;
        coinImage = null;
        viewportSprite = null;
        images = null;
        waterSprite = null;
    }

    public final void close()
    {
        deferredActions = null;
        leaveFarm();
    }

    public static Building findBuildingById(int i)
    {
        for (int j = 0; j < buildings.size(); j++)
        {
            Building b = (Building) buildings.elementAt(j);
            if (b.id == i) return b;
        }
        return null;
    }

    static void tryEnter(FarmScene farmScene, Plot plot)
    {
        byte actionType;
        if (plot.cropId == -1 || plot.stage >= 6) actionType = 0;
        else
        {
            Game.showCommandPrompt(Strings.clearConfirmPrompt, 53);
            return;
        }
        farmScene.startAction(actionType, -1);
        Game.refresh();
    }

    static Vector getPendingSales()
    {
        return pendingSales;
    }

}
