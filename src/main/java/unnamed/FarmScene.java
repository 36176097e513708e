/*
 * Runs the farm screen. It lays plots out in blocks of slots, moves the player to a plot or
 * building to act on it, and turns menu picks into FarmRequests calls. Server replies come back
 * through the static methods setLists, addItem, collectProduct, addProduct, onItemSold and
 * finishSale, which update the shared static vectors of seeds, items, products, plots and
 * buildings. enterScene must run before update and tick, because it creates cursorTile,
 * slotPositions and the plot layout. Each frame, update runs the current action, then picks the
 * cursor tile in front of the player and the middle soft command; tick handles taps and keys. The
 * confirmed command codes arrive back through onCommand.
 */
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
    /**
     * Singleton reference; it stays null until getInstance runs for the first time.
     */
    public static FarmScene instance;

    /**
     * Creates the scene lazily on the first call. The constructor opens the farm image pack, so
     * the first call does resource I/O.
     */
    public static FarmScene getInstance()
    {
        if (instance == null) instance = new FarmScene();
        return instance;
    }

    /**
     * Only forwards to BaseScreen. The farm-specific setup is in enterScene, which calls
     * super.onEnter itself when this screen is not already current.
     */
    @Override
    public final void onEnter()
    {
        super.onEnter();
    }

    /**
     * Tile values written into GameState.tiles for plot states. Entry 1 marks a cleared plot, 2 an
     * empty plot, 3 a dry planted plot and 4 a watered or freshly planted plot. layoutGrid stops
     * laying out slots when it meets a tile equal to entry 0.
     */
    private byte[] stateFrames = {33, 34, 35, 36, 37};

    // Widths in tiles of the two widened farm areas
    public static int barnWidth, fieldWidth;

    /**
     * Id of the farm on show. Code compares it with GameMidlet.player.id to tell the player's own
     * farm from a visit. Visits enable helping and block the inventory.
     */
    public static int currentFarmId;
    /**
     * Drawn above playerTile by paintWorld. enterScene takes it from FarmDirectory when visiting,
     * or from the player's name on the player's own farm.
     */
    private String farmName;

    // Game data
    public static Vector plots;
    /**
     * Replaced as a whole by setLists. plantSlot decrements the count of the seed it uses and
     * drops the entry when the count reaches zero. Other classes read it through getSeeds.
     */
    private static Vector seeds = new Vector(); // seeds in stock
    public static Vector inventoryItems = new Vector(); // owned items
    public static Vector sellItems = new Vector(); // sellable items
    /**
     * setLists fills this with crop ids below 50 and building template ids from 50 to 99.
     * collectProduct and addProduct merge new amounts into it by id.
     */
    public static Vector products;
    /**
     * Holds one GridPoint per building template, with pixel x and y and the template id in id: A
     * for category 1 and B for category 2. enterScene rebuilds both through placeHarvestSlots, and
     * addProduct uses them to place floating numbers.
     */
    public static Vector harvestSlotsA, harvestSlotsB;
    /**
     * enterScene adopts the building list it is given only when this list is empty and the map is
     * not 24 or 53. A refresh while on the farm map therefore keeps the existing Building objects.
     */
    public static Vector buildings = new Vector();

    // Floating seed effects
    public static Vector[] flyingItems = new Vector[2];

    // Images
    public static Image[] images;
    /**
     * Its width sizes the buy-land map object that layoutGrid places on the first unowned slot.
     */
    public static Image buyLandImage;
    public static Image coinIcon;

    // Sprites
    public static Sprite viewportSprite, cutSprite, waterSprite;
    /**
     * itemBoxSprite is loaded by the constructor. Mountain and tower sprites are loaded by
     * loadImages.
     */
    public static Sprite mountainSprite, towerSprite, itemBoxSprite;

    /**
     * Top-left tile of each plot block. A slot index is block * slotsPerBlock + rowInBlock *
     * columnsPerBlock + column. For example, block 1 at (10,4) and tile (13,5) gives 12 + 1*6 + 3
     * = 21. layoutGrid and findSlotIndex read x and y of every entry, so each entry must be set
     * before they run.
     */
    public GridPoint slotPositions[];

    /**
     * Actions queued while helping on another farm and VisitState.busyCount is above zero.
     * leaveFarm runs them in order and then drops the vector.
     */
    private Vector deferredActions;

    private static int slotsPerBlock = 12; // 6 slots per row * 2 rows
    private static int columnsPerBlock = 6; // 6 columns per block
    /**
     * Item id of the running action. It is -1 for a bare clear or water from the menu, and
     * finishAction changes the plot locally only when it is -1.
     */
    private static int actionItem = -1;

    // Player action state
    public static byte actionType = -1; // -1 = idle; 0 and 1 act on a plot, 4 on a building
    /**
     * Pose frame of the running action, copied from animFrames each update.
     */
    public static byte animFrame = 0;
    /**
     * Tile the player walks to: the focused building's top-left tile for action 4, otherwise the
     * cursor tile. finishAction sets it back to null.
     */
    private GridPoint targetTile;
    /**
     * Counts update calls while an action runs. On the 21st call update forces finishAction, so an
     * action never runs longer than that.
     */
    private int actionTicks;
    /**
     * Time of the last farm request, in milliseconds. doFarmUpdate sends a new request once more
     * than 300 seconds have passed. enterScene and options 51 and 52 restart the interval.
     */
    private long lastRequestTime;
    /**
     * Counts update calls on the farm maps. On the 251st call a random building may show a
     * reminder bubble.
     */
    private static int reminderCounter = 0;

    /**
     * Time in tenths of a second (currentTimeMillis / 100) when the player reached the action
     * target. It stays -1 until then and is set back to -1 by finishAction.
     */
    private long actionStartTime = -1;
    /**
     * Tile in front of the player when that tile is a plot slot, or (-1,-1) otherwise. enterScene
     * creates it, and paintWorld draws the marker on it.
     */
    public static GridPoint cursorTile;
    public static GridPoint playerTile;
    /**
     * exitTile and entranceTile hold pixel positions. enterScene divides their x by 24 to find the
     * columns after which the map is widened.
     */
    public static GridPoint exitTile;
    public static GridPoint entranceTile;
    /**
     * Building marked as working while the player walks to it for action 4. update clears the mark
     * when the player arrives.
     */
    private Building activeBuilding;
    /**
     * tick sets this back to false on every pointer press.
     */
    public static boolean dirty = false;
    /**
     * Set when a tap lands on a plot tile. Once the player has stopped at its target, tick sets
     * facing back to 0 and clears this flag.
     */
    private boolean needsReset;
    /**
     * Cycles 0 to 9 and selects the column of the animFrames row.
     */
    private int frameCounter;
    /**
     * Cycles 0 to 7. The cursor marker moves down by blinkFrame / 2, that is 0 to 3 pixels, which
     * makes it bob.
     */
    private int blinkFrame = 0;

    /**
     * Filled by initTabs with the city map's menu command and a bag command (code 20). The menu
     * command in onCommand shows them.
     */
    public Vector tabs = new Vector();

    /**
     * Has one row per actionType. Each row holds 10 entries, indexed by frameCounter. Row k shows
     * frame 2k for five updates and then 2k+1 for five, so row 0 alternates frames 0 and 1.
     */
    private static final byte[][] animFrames;

    static
    {
        byte[][] af = new byte[5][];
        af[3] = new byte[] {6, 6, 6, 6, 6, 7, 7, 7, 7, 7};
        af[2] = new byte[] {4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
        af[1] = new byte[] {2, 2, 2, 2, 2, 3, 3, 3, 3, 3};
        af[4] = new byte[] {8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
        // Row 0 starts as ten zeros, and its last five entries are set to 1 below.
        af[0] = new byte[10];
        af[0][5] = 1;
        af[0][6] = 1;
        af[0][7] = 1;
        af[0][8] = 1;
        af[0][9] = 1;
        animFrames = af;
    }

    /**
     * selectCommand becomes the middle command over a plot slot, and buildingCommand when a
     * building is focused. feedCommand is used at feeding tiles, and menuCommand is the right
     * command.
     */
    private static Command selectCommand;
    private static Command menuCommand;
    private static Command buildingCommand;
    private static Command feedCommand;

    /**
     * Both flyingItems vectors must exist before throwItems or showBuildingMenu read their sizes.
     * The image pack is opened only around the two image loads.
     */
    public FarmScene()
    {
        flyingItems[0] = new Vector();
        flyingItems[1] = new Vector();
        initCommands();
        Resources.openPack(Strings.farmImagePack);
        coinIcon = Resources.getImage("coin");
        itemBoxSprite = Sprite.load("iB", 9 * Metrics.scale, 13 * Metrics.scale);
        Resources.closePack();
        initTabs();
    }

    /**
     * The guard on cutSprite makes repeated calls do nothing until releaseImages sets it back to
     * null. All sprite sizes are scaled by Metrics.scale.
     */
    public static void loadImages()
    {
        if (cutSprite != null) return;
        Resources.openPack(Strings.farmImagePack);
        buyLandImage = Resources.getImage("buyLand");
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

    /**
     * menuCommand is created only in input mode 0. In any other mode it keeps its old static
     * value, which may be null. tick checks rightCommand for null before executing it.
     */
    public final void initCommands()
    {
        selectCommand = new Command(Strings.select, 0);
        if (Game.inputMode == 0)
        {
            menuCommand = new Command(Strings.menuLabel, 1);
        }
        buildingCommand = new Command(null, 2);
        feedCommand = new Command(null, 3);
        rightCommand = menuCommand;
    }

    /* Called when the player stands at a harvest spot; shows the item picker */
    private void showFeedMenu()
    {
        // Offers only items with useType 5 whose target category is 4 or 101. Each entry carries a
        // HarvestItemAction bound to its stock item.
        Vector items = new Vector();
        for (int i = 0; i < inventoryItems.size(); i++)
        {
            StockItem item = (StockItem) inventoryItems.elementAt(i);
            ItemDef def = findItemDef(item.id);
            if (def.useType == 5 && (def.targetCategory == 4 || def.targetCategory == 101))
            {
                items.addElement(new ItemMenuEntry(this, def.name, new HarvestItemAction(this, item), def));
            }
        }
        // The menu cell is one scaled tile, enlarged by a third on touch screens. For example, a
        // 32-pixel cell becomes 32 + 10 = 42.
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
        // Takes the menu command of the CityMapScreen singleton, so that screen is created here if
        // it does not exist yet.
        tabs.addElement(CityMapScreen.getInstance().menuCommand);
        tabs.addElement(new Command(Strings.bagTitle, 20));
    }

    private void showSeedMenu()
    {
        // With no seeds in stock, a message is shown instead of an empty menu.
        if (seeds.size() == 0)
        {
            Game.showMessage(Strings.noSeedsMessage);
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < seeds.size(); i++)
        {
            StockItem seed = (StockItem) seeds.elementAt(i);

            // Each label is name(count). Code 5 and index i come back to onMenuAction, which looks
            // the seed up again by index.
            items.addElement(new SeedMenuEntry(this, seed.name + "(" + seed.count + ")", 5, i, seed));
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    /**
     * The two options carry codes 51 and 52, which onCommand sends as option 1 or 2 before it
     * refreshes the farm.
     */
    public static void showConfirm(String title)
    {
        Vector cmds = new Vector();
        cmds.addElement(new Command(Strings.firstOptionLabel, 51));
        cmds.addElement(new Command(Strings.secondOptionLabel, 52));
        cmds.addElement(Game.backCommand);
        Game.showChoice(title, cmds);
    }

    /**
     * Clear is offered on the player's own farm, or on any farm when the plot is empty or at stage
     * 6 and above. Water is always offered. Plot items (target category 0) are listed only for a
     * growing plot, with code 6 and their inventory index.
     */
    private void showPlotMenu(Plot plot)
    {
        Vector items = new Vector();
        Command waterItem = new Command(Strings.waterLabel, 1);
        if (currentFarmId == GameMidlet.player.id || plot.cropId == -1 || plot.stage >= 6)
        {
            items.addElement(new Command(Strings.clearLabel, new ClearPlotAction(this, plot)));
        }
        items.addElement(waterItem);
        if (!(plot.cropId == -1 || plot.stage >= 6))
        {
            for (int i = 0; i < inventoryItems.size(); i++)
            {
                StockItem item = (StockItem) inventoryItems.elementAt(i);
                ItemDef def = findItemDef(item.id);
                if (def.targetCategory != 0)
                {
                    continue;
                }

                items.addElement(new ItemMenuEntry(this, def.name + "(" + item.count + ")", 6, i, def));
            }
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    /**
     * itemIndex is a position in seeds (code 5) or in inventoryItems (codes 3, 4 and 6). Each loop
     * matches the index by comparison, so an index out of range does nothing.
     */
    public final void onMenuAction(int actionCode, int itemIndex)
    {
        int index;
        switch (actionCode)
        {
        case 1:
            // Water starts action 1 with the current actionItem. When that is -1, finishAction
            // waters the plot locally and sends item 100.
            startAction((byte) 1, actionItem);
            break;
        case 2:
            // Collect sends the focused building's id. The focused object must be a NamedEntity.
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
                // Category 1 buildings take thrown items into flyingItems[0]; all others use
                // flyingItems[1]. The same split is used by showBuildingMenu's counts.
                boolean toInput = def.category == 1;
                for (int i = 0; i < inventoryItems.size(); i++)
                {
                    if (itemIndex == i)
                    {
                        StockItem item = (StockItem) inventoryItems.elementAt(i);
                        throwItems(item, toInput ? 0 : 1);
                    }
                }
            }
            break;
        case 4:
            if (GameState.focused != null)
            {
                for (int i = 0; i < inventoryItems.size(); i++)
                {
                    if (itemIndex == i)
                    {
                        StockItem item = (StockItem) inventoryItems.elementAt(i);
                        ItemDef def = findItemDef(item.id);
                        // Only useType 4 items make the player walk to the building and mark it
                        // working. The use request is sent for every item picked here.
                        if (def.useType == 4)
                        {
                            startAction((byte) 4, item.id);
                            activeBuilding = (Building) GameState.focused;
                            activeBuilding.working = true;
                            activeBuilding.workStart = Game.currentTime();
                        }
                        FarmRequests.getInstance().useItem(currentFarmId, ((NamedEntity) GameState.focused).id, item.id);
                    }
                }
            }
            break;
        case 5:
            // Plant the chosen seed on the plot under the cursor
            for (int i = 0; i < seeds.size(); i++)
            {
                if (i == itemIndex)
                {
                    int farmId = currentFarmId;
                    // The slot comes from the cursor tile. Slots at or beyond plots.size() belong
                    // to land not yet owned and are ignored.
                    int slot = findSlotIndex(cursorTile.x, cursorTile.y);
                    if (slot < plots.size())
                    {
                        if (Game.popupsEnabled) Popup.advance();
                        StockItem seed = (StockItem) seeds.elementAt(i);
                        FarmRequests.getInstance().plant(farmId, slot, seed.id);
                    }
                }
            }
            break;
        case 6:
            // Use the chosen item on the plot under the cursor
            for (int i = 0; i < inventoryItems.size(); i++)
            {
                if (i == itemIndex)
                {
                    StockItem item = (StockItem) inventoryItems.elementAt(i);
                    // An item whose count is at zero or below only shows the out-of-stock message
                    // with its name.
                    if (item.count <= 0)
                    {
                        Game.showMessage(Strings.outOfItemPrefix + item.name);
                    }
                    else
                    {
                        int farmId = currentFarmId;
                        index = findSlotIndex(cursorTile.x, cursorTile.y);
                        if (index >= plots.size() || inventoryItems.size() == 0)
                        {
                            break;
                        }
                        ItemDef def = findItemDef(item.id);
                        byte action = def.useType;
                        // animFrames has rows 0 to 4 only, so useType 7 plays action 3.
                        if (action == 7) action = 3;
                        startAction(action, def.id);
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

    /**
     * Collect comes first. Then come feed items (useType 5) whose target is this building's
     * category, listed only for categories 1 and 4, with code 3. Last come other non-plot items
     * that match the category, target 101, or target 100 when the category is not 4, with code 4.
     */
    private void showBuildingMenu()
    {
        Vector items = new Vector();
        Building building = findBuildingById(((NamedEntity) GameState.focused).id);
        BuildingDef def = GameData.getBuilding(building.templateId);
        items.addElement(new Command(Strings.collectLabel, 2));
        int i;
        for (i = 0; i < inventoryItems.size(); i++)
        {
            StockItem item = (StockItem) inventoryItems.elementAt(i);
            ItemDef itemDef = findItemDef(item.id);
            if (itemDef.targetCategory != def.category || itemDef.useType != 5)
            {
                continue;
            }

            if (def.category == 4 || def.category == 1)
            {
                // The count shown excludes items already flying toward this building type. For
                // example, 5 in stock with 2 in flight shows (3).
                int count = item.count;
                if (def.category == 4)
                {
                    count -= flyingItems[1].size();
                }
                else if (def.category == 1)
                {
                    count -= flyingItems[0].size();
                }
                items.addElement(new ItemMenuEntry(this, itemDef.name + "(" + count + ")", 3, i, itemDef));
            }
        }
        for (i = 0; i < inventoryItems.size(); i++)
        {
            StockItem item = (StockItem) inventoryItems.elementAt(i);
            ItemDef itemDef = findItemDef(item.id);
            if (itemDef.useType == 5)
            {
                continue;
            }

            if (itemDef.targetCategory == 0)
            {
                continue;
            }

            if (itemDef.targetCategory != def.category && itemDef.targetCategory != 101
                && (itemDef.targetCategory != 100 || def.category == 4))
            {
                continue;
            }

            items.addElement(new ItemMenuEntry(this, itemDef.name + "(" + item.count + ")", 4, i, itemDef));
        }
        int cellSize = GameState.tileSize * Metrics.scale;
        if (Game.touchScreen)
        {
            cellSize += cellSize / 3;
        }
        Game.popupMenu.show(items, Game.popupAnchor, cellSize, cellSize);
    }

    /**
     * Throws up to three items per call from above the player, in the direction the player faces.
     * Each item gets its own random speed and landing height. The items go into flyingItems[type],
     * so later counts exclude them, and into GameState.effects for animation. FlyingItemCallback
     * runs when an item lands.
     */
    protected final void throwItems(StockItem item, int type)
    {
        int dir = (GameMidlet.player.facing == 0) ? 1 : -1;
        int effCount = flyingItems[type].size();
        // Available items are the stock count minus those still flying. For example, count 5 with
        // 3 in flight leaves 2, so the loop below throws 2.
        if (item.count - effCount <= 0)
        {
            Game.showMessage(Strings.noItemsLeftMessage);
            return;
        }
        for (int j = 0; j < 3 && j < item.count - effCount; j++)
        {
            FlyingItem flying = new FlyingItem(GameMidlet.player.left, GameMidlet.player.top - 40);
            ItemDef def = findItemDef(item.id);
            flying.itemId = item.id;
            flying.bounce = 2;
            flying.gravity = 2;
            flying.speedY = -(4 + (Util.random(3) * 1));
            flying.speedX = dir * (2 + (Util.random(3) * 1));
            flying.groundY = GameMidlet.player.top - 20 + (Util.random(4) * 5);
            // Items for category 4 thrown while the player stands above tile value 14 land in a
            // band 50 pixels and more down the screen, with less sideways speed.
            if (def.targetCategory == 4)
            {
                int ti = GameState.tileIndexAt(GameMidlet.player.left, GameMidlet.player.top + 23);
                if (GameState.tiles[ti] == 14)
                {
                    flying.groundY = 50 + Util.random(50);
                    flying.speedX = dir * (Util.random(3) * 1);
                }
            }
            flying.onLand = new FlyingItemCallback(this, flying);
            flyingItems[type].addElement(flying);
            GameState.effects.addElement(flying);
        }
    }

    /**
     * Shows nothing when the value is unchanged. Gains get a "+" sign and losses keep their own
     * minus, so 10 to 13 shows "+3" and 10 to 7 shows "-3". When plot is non-null it decides the
     * position; otherwise building must be non-null.
     */
    public static void showValueChange(int oldVal, int newVal, Plot plot, Building building)
    {
        if (oldVal != newVal)
        {
            String sign = "";
            if (newVal - oldVal > 0)
            {
                sign += "+";
            }
            int x, y;
            if (plot != null)
            {
                // Centre of the plot tile horizontally, half a tile above its top edge.
                x = (plot.col * GameState.tileSize) + (GameState.tileSize / 2);
                y = (plot.row * GameState.tileSize) - (GameState.tileSize / 2);
            }
            else
            {
                x = building.left;
                y = building.top - 30;
            }
            Game.showFloatingText(sign + (newVal - oldVal), x, y, -1, 0, -1);
        }
    }

    /**
     * Scans every block and every slot in it, and returns -1 when the tile is not a plot slot. The
     * index layout is described at slotPositions.
     */
    private int findSlotIndex(int col, int row)
    {
        for (int i = 0; i < slotPositions.length; i++)
        {
            for (int j = 0; j < slotsPerBlock; j++)
            {
                int slotCol = slotPositions[i].x + (j % columnsPerBlock);
                int slotRow = slotPositions[i].y + (j / columnsPerBlock);
                if (col == slotCol && row == slotRow)
                {
                    return i * slotsPerBlock + j;
                }
            }
        }
        return -1;
    }

    /**
     * Stores the action, stops the player's movement and path, and sets a walk target. The target
     * y is the tile's vertical centre. The target x is the tile's left edge, or its right edge
     * when the player faces City.oppositeFacing. For example, with tileSize 24 and tile (3,2), y
     * is 60 and x is 72 or 96.
     */
    private void startAction(byte action, int itemId)
    {
        actionItem = itemId;
        FarmScene.actionType = action;
        GameMidlet.player.moveState = -1;
        GameMidlet.player.pathStep = -1;
        GameMidlet.player.pathStep = -1;

        if (FarmScene.actionType == 4)
        {
            // Building actions target the tile of the focused object's pixel position.
            // GameState.focused must be set.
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

    /**
     * Marks every slot tile with attribute 51, which update and tick treat as a plot tile. Owned
     * plots are positioned, refreshed and added to the map objects. The first unowned slot gets
     * the buy-land object (type -3), and the remaining slot tiles become tile 4.
     */
    private void layoutGrid()
    {
        for (int i = 0; i < slotPositions.length; i++)
        {
            for (int j = 0; j < slotsPerBlock; j++)
            {
                int col = slotPositions[i].x + (j % columnsPerBlock);
                int row = slotPositions[i].y + (j / columnsPerBlock);

                GameState.setAttribute(col, row, (byte) 51);

                // Slots with an index below plots.size() hold owned plots, in list order.
                if ((i * slotsPerBlock + j) < plots.size())
                {
                    Plot plot = (Plot) plots.elementAt(i * slotsPerBlock + j);
                    plot.col = col;
                    plot.row = row;
                    // The plot's anchor is the tile's horizontal centre, 18 pixels below its top
                    // edge.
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
                        GameState.objects.addElement(new MapObject(-3, (col * GameState.tileSize) + 20, (row * GameState.tileSize) + 20, buyLandImage.getWidth()));
                    }
                    // A tile equal to stateFrames[0] ends the layout early. The objects are still
                    // sorted before returning.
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
        // frameCounter runs 0 to 9 to match the ten columns of animFrames.
        if (++frameCounter >= 10) frameCounter = 0;
        if (FarmScene.actionType != -1)
        {
            FarmScene.animFrame = animFrames[FarmScene.actionType][frameCounter];
            actionTicks++;
            // Forces the action to end after 21 updates, even if the player never reaches the
            // target.
            if (actionTicks > 20)
            {
                actionTicks = 0;
                finishAction();
            }
        }

        // Only farm maps 24 and 53 refresh from the server on a timer.
        if (GameState.mapId == 24 || GameState.mapId == 53) doFarmUpdate();

        Game.mapView.update();

        if (GameState.mapId != 25)
        {
            // Looks 23 pixels ahead in the direction the player faces to find the tile in front of
            // the player.
            int frontX = GameMidlet.player.facing == City.oppositeFacing ? GameMidlet.player.left - 23 : GameMidlet.player.left
                + 23;
            int tx = frontX / GameState.tileSize;
            int ty = GameMidlet.player.top / GameState.tileSize;
            int ti = ty * GameState.mapWidth + tx;
            short tv = GameState.attributes[ti];
            int si = findSlotIndex(tx, ty);
            // Accepts indexes up to plots.size(), so the first unowned slot, which holds the
            // buy-land marker, can also get the cursor.
            if (tv == 51 && si <= plots.size())
            {
                cursorTile.x = tx;
                cursorTile.y = ty;
                // No middle command is shown while clearing or watering runs.
                if (actionType == 0 || actionType == 1)
                {
                    middleCommand = null;
                }
                else
                {
                    middleCommand = selectCommand;
                }
            }
            else
            {
                if (middleCommand == selectCommand || middleCommand == feedCommand)
                {
                    middleCommand = null;
                }
                cursorTile.x = -1;
                cursorTile.y = -1;
                boolean skip = false;
                if (GameState.focused == null)
                {
                    int front = GameState.tileIndexAt(GameMidlet.player.left + 12, GameMidlet.player.top);
                    int below = GameState.tileIndexAt(GameMidlet.player.left, GameMidlet.player.top + 12);

                    // With nothing focused, feeding is offered when the tile 12 pixels to the
                    // right is 100 and the player faces 0, or when the tile 12 pixels below is 14.
                    if ((GameState.tiles[front] == 100 && GameMidlet.player.facing == 0) || GameState.tiles[below] == 14)
                    {
                        skip = true;
                        middleCommand = feedCommand;
                    }
                    else
                    {
                        middleCommand = null;
                    }
                }
                if (!skip)
                {
                    // A focused building gets the building command, plus the focus command as left
                    // command when none is set. Both are removed once focus is lost.
                    if (GameState.focused != null)
                    {
                        if (middleCommand == null)
                        {
                            if (leftCommand == null)
                            {
                                leftCommand = GameState.focusCommand;
                            }
                            middleCommand = buildingCommand;
                        }
                    }
                    if (GameState.focused == null && middleCommand == buildingCommand)
                    {
                        middleCommand = null;
                        leftCommand = null;
                    }
                }
            }
        }
        // Runs once, when an action is pending and the player has stopped at the target (action
        // 0). It turns the player toward the target and shows the work indicator.
        if (actionType != -1 && actionStartTime == -1 && GameMidlet.player.action == 0)
        {
            actionStartTime = System.currentTimeMillis() / 100;
            int index = -1;
            if (targetTile != null)
            {
                index = findSlotIndex(targetTile.x, targetTile.y);
            }
            // Building actions use index 0 so that they are not ended at once for lacking a plot
            // slot.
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
            // The building marked working by a useType 4 item is released once the player arrives.
            if (activeBuilding != null)
            {
                activeBuilding.working = false;
                activeBuilding = null;
            }
            if (index != -1)
            {
                // The indicator (type -2) sits 10 pixels in front of the player. For clearing it
                // is 5 more pixels out and 3 pixels higher. finishAction removes it.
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
        // For actions 0, 1 and 2, the player's action switches between 6 and 0 each time more than
        // two tenths of a second have passed, which makes the work pose flicker.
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
            // Every 251st update on a farm map, one building picked at random may speak.
            reminderCounter++;
            if (reminderCounter > 250)
            {
                reminderCounter = 0;
                Building building = (Building) buildings.elementAt(Util.random(buildings.size()));
                String msg = "";
                // Builds a comma-separated list of what the building lacks. The bubble is skipped
                // when nothing applies.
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
        // Elapsed time in whole seconds; the farm is requested again when it exceeds 300.
        if ((System.currentTimeMillis() - lastRequestTime) / 1000 > 300)
        {
            lastRequestTime = System.currentTimeMillis();
            FarmRequests.getInstance().requestFarm(currentFarmId);
        }
    }

    /**
     * Removes the work indicators and finds the plot at targetTile by its col and row. Without a
     * matching plot, as in building actions, the player just goes idle. Local plot changes happen
     * only when actionItem is -1: clearing resets the plot and tells the server only if a crop was
     * there, and watering sends item 100. Item actions were already sent in onMenuAction.
     */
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
        // Item-based actions leave the plot as it is here; the server reply updates it.
        if (actionItem == -1)
        {
            plot = (Plot) plots.elementAt(targetPlot);
            switch (FarmScene.actionType)
            {
            case 0:
                plot.tileFrame = stateFrames[1];
                plot.stage = 0;
                GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
                if (plot.cropId != -1)
                {
                    FarmRequests.getInstance().plant(currentFarmId, targetPlot, -1);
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
                FarmRequests.getInstance().useItem(currentFarmId, targetPlot, 100);
                break;
            default:
                break;
            }
        }

        actionItem = -1;
        targetTile = null;
        FarmScene.actionType = -1;
        GameMidlet.player.moveState = 0;
        GameMidlet.player.action = 0;
    }

    /**
     * On touch screens, a tap on the cursor tile runs the middle command, and a tap on another
     * plot tile shifts Game.pointerX left by one tile and records it as the drag start. Key 5 on a
     * farm map runs the right command when there is no middle command. The player moves only while
     * no action runs.
     */
    @Override
    public final void tick()
    {
        if (Game.touchScreen)
        {
            // Once the player stands still at the walk target after a plot tap, facing goes back
            // to 0.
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
                // Screen coordinates plus the camera offset give world pixels, which are divided
                // by the scaled cell size to get a tile.
                int tapX = Game.pointerX + Game.mapView.cameraX;
                int tapY = Game.pointerY + Game.mapView.cameraY;

                if (middleCommand != null && cursorTile != null && (tapX / cellSize) == cursorTile.x
                    && (tapY / cellSize) == cursorTile.y)
                {
                    middleCommand.execute();
                }
                else
                {
                    /* A tap on a plot tile */
                    int ti;
                    // The tile index is checked against the attribute array first, so taps outside
                    // the map are ignored.
                    if ((ti = (tapY / cellSize) * GameState.mapWidth + (tapX / cellSize)) >= 0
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
        // While an action runs the player is not updated, so it stays at the target.
        if (actionType == -1)
        {
            GameMidlet.player.update();
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        paintWorld(g);
        // Soft commands and the overlay are drawn only when no modal popup is open.
        if (Game.popup == null || !Popup.modal)
        {
            super.paint(g);
        }
    }

    /**
     * Draws the ground, the objects, the cursor marker, the farm name and the HUD, with the map's
     * top layer last so that it covers the rest. The marker appears only in input mode 0 and when
     * a slot is under the cursor.
     */
    public final void paintWorld(Graphics g)
    {
        Game.mapView.paintGround(g);
        Game.mapView.paintObjects(g);
        if (Game.inputMode == 0 && cursorTile != null && cursorTile.x != -1 && GameState.mapId != 25)
        {
            if (blinkFrame >= 8) blinkFrame = 0;
            g.drawImage(CityMapScreen.markerImage,
                Game.mapView.screenX((cursorTile.x * GameState.tileSize) + (GameState.tileSize / 2)), Game.mapView.screenY((cursorTile.y * GameState.tileSize)
                    - 4 + (blinkFrame / 2)),
                Graphics.HCENTER | Graphics.VCENTER);
            blinkFrame++;
        }
        if (GameState.mapId != 25)
        {
            // The farm name is anchored near playerTile and pushed down by 7 pixels for each scale
            // step above 1.
            Game.font.drawString(g, farmName, Game.mapView.screenX(playerTile.x + 26), Game.mapView.screenY(playerTile.y
                - 14) + (Metrics.scale - 1) * 7, 2);
        }

        Game.paintHud(g);
        Game.mapView.paintTop(g);
    }

    /**
     * Push a new snapshot of all farm-related data lists.
     */
    public static void setLists(Vector seeds, Vector products, Vector inv, Vector sellItems)
    {
        // Lists are taken by reference. Seed names come from crop definitions. Products below id
        // 50 are crops, and ids 50 to 99 take building icons, with fixed names for ids 50 and 51.
        // Other products keep their data.
        FarmScene.seeds = seeds;
        int i;
        for (i = 0; i < seeds.size(); i++)
        {
            StockItem seed = (StockItem) seeds.elementAt(i);
            CropDef crop;
            if ((crop = GameData.findCrop(seed.id)) != null) seed.name = crop.name;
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

    /**
     * Linear search that returns null for an unknown id. Most callers use the result directly, so
     * every stocked item id needs a definition.
     */
    public static ItemDef findItemDef(int id)
    {
        for (int j = 0; j < GameData.items.size(); j++)
        {
            ItemDef def = (ItemDef) GameData.items.elementAt(j);
            if (def.id == id) return def;
        }
        return null;
    }

    /**
     * The balance is stored before the count check, so a zero or negative count still updates
     * money. Ids from 111 up are merged into inventoryItems by id, and ids below 50 into seeds.
     * New entries take their name from the item or crop definition. Ids 50 to 110 add no stock.
     */
    public static void addItem(StockItem item, int balance, byte currency)
    {
        GameMidlet.player.money[currency] = balance;
        if (item.count <= 0) return;
        if (item.id >= 111)
        {
            StockItem existing = StockItem.find(inventoryItems, item.id);
            if (existing != null)
            {
                existing.count += item.count;
            }
            else
            {
                item.name = FarmScene.findItemDef(item.id).name;
                inventoryItems.addElement(item);
            }
        }
        else if (item.id <= 100 && item.id < 50)
        {
            StockItem existing = StockItem.find(seeds, item.id);
            if (existing != null)
            {
                existing.count += item.count;
            }
            else
            {
                seeds.addElement(item);
                item.name = GameData.findCrop(item.id).name;
            }
            if (seeds.size() == 0) seeds.addElement(item);
        }
    }

    /**
     * Sets the farm id and its display name, adopts the plot list, and updates building stages.
     * Entering from a map other than 24 or 53 loads map 25, widens it, places harvest slots and
     * adds the buildings to the entities. Every call then removes the old plot and buy-land
     * objects and lays the grid out again. An unknown visited farm shows a message and stops.
     */
    public final void enterScene(int farmId, Vector farmPlots, Vector farmBuildings, byte barn, byte field)
    {
        currentFarmId = farmId;
        VisitState.pendingRefresh = false;
        if (farmId != GameMidlet.player.id)
        {
            FarmInfo farm = FarmDirectory.find(farmId);
            if (farm == null)
            {
                Game.showMessage(Strings.farmNotFoundMessage);
                return;
            }
            if (farm.name == null) farm.loadName(farm.nameId);
            farmName = farm.name;

            // A different farm's buildings share no flying items with the previous farm.
            flyingItems[0].removeAllElements();
            flyingItems[1].removeAllElements();
        }
        else
        {
            farmName = GameMidlet.player.name;
        }
        plots = farmPlots;
        if (GameState.mapId != 24 && GameState.mapId != 53 && buildings.size() == 0)
        {
            buildings = farmBuildings;
        }
        refreshBuildings();
        if (GameState.mapId != 24 && GameState.mapId != 53)
        {
            // From here on the map is rebuilt; worldState stays 0 until loading ends.
            cursorTile = new GridPoint();
            FarmScene.actionType = -1;
            actionTicks = 0;
            BarnLayout.selection = -1;
            VisitState.selection = -1;
            slotPositions = new GridPoint[4];
            Game.mapView.setMap(25);
            Game.worldState = 0;
            int barnExtra = barn, fieldExtra = field;
            try
            {
                barnWidth = barnExtra + BarnLayout.baseColumns;
                fieldWidth = fieldExtra + FieldLayout.baseColumns;
                // Converts the two anchor tiles to columns of 24 pixels; the barn edge lies two
                // columns right of the exit.
                int fieldEdge = entranceTile.x / 24;
                int barnEdge = exitTile.x / 24 + 2;
                InputStream is = GameState.openMap(25);
                // The map file is read as one byte per tile, up to the size available() reports.
                GameState.tiles = new short[is.available()];
                for (int i = 0; i < GameState.tiles.length; i++)
                {
                    GameState.tiles[i] = (short) is.read();
                }
                is.close();
                // Widen the map by repeating the columns after both area edges
                short[] buf = new short[GameState.tiles.length + (GameState.mapHeight * (fieldExtra + barnExtra))];
                int i = 0;
                for (int j = 0; j < GameState.tiles.length; j++)
                {
                    buf[i] = GameState.tiles[j];
                    i++;
                    if (j % GameState.mapWidth == fieldEdge)
                    {
                        for (int l = 0; l < fieldExtra; l++)
                        {
                            buf[i] = GameState.tiles[j];
                            i++;
                        }
                    }
                    if (j % GameState.mapWidth == barnEdge)
                    {
                        for (int l = 0; l < barnExtra; l++)
                        {
                            buf[i] = GameState.tiles[j];
                            i++;
                        }
                    }
                }
                GameState.mapWidth += fieldExtra + barnExtra;
                GameState.tiles = buf;
                GameState.objects.removeAllElements();
                Game.mapView.load(null, GameState.mapId + 1, true);
                // The player moves right by the width added by the barn widening, in 24-pixel
                // columns.
                GameMidlet.player.left += barnExtra * 24;

                // Object 849 is placed on a random tile of the field, up to three rows below its
                // entrance.
                int x = entranceTile.x + 12 + (Util.random(fieldWidth - 2) * 24);
                int y = entranceTile.y + 12 + (Util.random(3) * 24);
                GameState.placeObject(849, x, y);
            }
            catch (Exception e)
            {
                // Any failure while reading or widening the map is only printed, and setup
                // continues with the harvest slots.
                e.printStackTrace();
            }

            harvestSlotsA = new Vector();
            harvestSlotsB = new Vector();
            placeHarvestSlots(1, CoopLayout.origin, (byte) 87, -8, harvestSlotsA);
            placeHarvestSlots(2, BarnLayout.origin, (byte) 86, -7, harvestSlotsB);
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
        // Removes plot objects, the buy-land object and types 100 to 799, so that layoutGrid does
        // not add duplicates on a repeat call.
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
        lastRequestTime = System.currentTimeMillis();
        // Runs base entry only when another screen is current, so a refresh on this screen does
        // not enter it twice.
        if (Game.currentScreen != this) super.onEnter();
        if (Game.popupsEnabled)
        {
            Popup.advance();
        }
    }

    /**
     * Gives each distinct template of the given category that has a product icon one slot. Slots
     * sit 24 pixels apart to the right of origin, and each gets the tile attribute and a map
     * object. For example, templates 7, 7 and 9 give slots at origin.x and origin.x + 24.
     */
    private static void placeHarvestSlots(int category, GridPoint origin, byte tileVal,
        int objectType, Vector harvestSlots)
    {
        int typeCount = 0;
        for (int i = 0; i < buildings.size(); i++)
        {
            Building b = (Building) buildings.elementAt(i);
            BuildingDef def = GameData.getBuilding(b.templateId);
            if (def.category != category) continue;
            if (def.productIconId == -1) continue;
            boolean assigned = false;
            for (int j = 0; j < harvestSlots.size(); j++)
            {
                GridPoint slot = (GridPoint) harvestSlots.elementAt(j);
                if (slot.id == b.templateId)
                {
                    assigned = true;
                    break;
                }
            }
            if (!assigned)
            {
                int px = origin.x + (typeCount * 24);
                harvestSlots.addElement(new GridPoint(px, origin.y, b.templateId));
                GameState.attributes[GameState.tileIndexAt(px, origin.y)] = tileVal;
                GameState.placeObject(objectType, px, origin.y);
                typeCount++;
            }
        }
    }

    /**
     * For grouped buildings, the first building of each template leads and later ones store its id
     * as leaderId (kept in the GridPoint's x). Stage is growTime divided by a third of the grow
     * time in seconds, capped at 2. For example, 30 minutes gives 600, and growTime 1300 gives
     * stage 2. A growTime of -1 or category 3 forces stage 0.
     */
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
                    GridPoint seen = (GridPoint) seenTypes.elementAt(j);
                    if (seen.id == building.templateId)
                    {
                        ((GroupedBuilding) building).leaderId = seen.x;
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
            int stageTime = def.growMinutes * 60 / 3;
            // When the grow time is zero the division is skipped, and the building keeps its
            // previous stage before the cap.
            if (stageTime > 0) building.stage = building.growTime / stageTime;
            if (building.stage > 2) building.stage = 2;
            if (building.growTime == -1 || def.category == 3) building.stage = 0;
        }
    }

    /**
     * Acts only on farm maps, and only when the seed is still in stock. Growth, weeds, pests,
     * health and pick state are reset, and the plot shows the watered frame.
     */
    public final void plantSlot(int plotIndex, int seedId)
    {
        if (GameState.mapId != 24 && GameState.mapId != 53) return;
        StockItem seed = StockItem.find(FarmScene.seeds, seedId);
        if (seed != null)
        {
            Plot plot;
            (plot = (Plot) plots.elementAt(plotIndex)).cropId = seedId;
            plot.tileFrame = stateFrames[4];
            GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
            plot.stage = 0;
            plot.weeds = (plot.pests = false);
            plot.growTime = 0;
            plot.lastUpdate = 0L;
            plot.health = 100;
            plot.pickState = 0;
            seed.count--;
            if (seed.count <= 0) FarmScene.seeds.removeElement(seed);
        }
    }

    /**
     * An empty plot shows the empty frame. Otherwise stage is growTime over a fifth of the grow
     * time, capped at 5. Stage 6 is used when growTime is negative, when the ripe window is past,
     * or when the plot was picked (pickState 100). For example, grow 10 and ripe 5 minutes give
     * 120 seconds per stage: growTime 400 is stage 3, and above 900 is stage 6.
     */
    public final void refreshPlot(int index)
    {
        Plot plot = (Plot) plots.elementAt(index);
        if (plot.cropId == -1) plot.tileFrame = stateFrames[2];
        else
        {
            CropDef crop = GameData.getCrop(plot.cropId);
            int stageTime = crop.growMinutes * 60;
            stageTime = stageTime / 5;
            plot.stage = plot.growTime / stageTime;
            if (plot.stage >= 5) plot.stage = 5;
            if (plot.growTime < 0 || plot.growTime - crop.growMinutes * 60 > crop.ripeMinutes * 60 || plot.pickState == 100
                || plot.stage < 0) plot.stage = 6;

            if (plot.dry) plot.tileFrame = stateFrames[3];
            else plot.tileFrame = stateFrames[4];
        }
        GameState.tiles[plot.row * GameState.mapWidth + plot.col] = plot.tileFrame;
    }

    /**
     * On the player's own farm the plot is marked picked, which refreshPlot also reads as stage 6.
     * A positive amount floats up with the image of the crop's sixth frame. The amount is added to
     * the product with the crop id, or to a new entry.
     */
    public static void collectProduct(int plotIndex, int amount)
    {
        Plot plot = (Plot) plots.elementAt(plotIndex);
        if (FarmScene.currentFarmId == GameMidlet.player.id)
        {
            plot.stage = 6;
            plot.pickState = 100;
            plot.weeds = false;
            plot.pests = false;
        }
        if (amount > 0)
        {
            CropDef crop = GameData.findCrop(plot.cropId);
            FrameDef frame = GameData.frames[crop.frameIds[5]];
            Game.showFloatingNumber(amount, (plot.col * GameState.tileSize) + 11, (plot.row * GameState.tileSize),
                -1, Util.subImage(frame.x * Metrics.scale, frame.y * Metrics.scale,
                    frame.width * Metrics.scale, frame.height * Metrics.scale,
                    GameData.sheets[frame.sheet]), -1);
        }
        StockItem product = StockItem.find(FarmScene.products, plot.cropId);
        if (product != null)
        {
            product.count += amount;
        }
        else
        {
            product = new StockItem();
            // The id and count of a new entry are cast to byte.
            product.id = (byte) plot.cropId;
            product.count = (byte) amount;
            product.icons[0] = GameData.findCrop(plot.cropId).iconId;
            product.name = GameData.findCrop(plot.cropId).name;
            FarmScene.products.addElement(product);
        }
    }

    /**
     * Does nothing for a zero amount or an unknown building. The product is keyed by building
     * template id. The floating number appears above the harvest slot of that template when the
     * icon image exists.
     */
    public static void addProduct(int buildingId, int amount)
    {
        Building building = FarmScene.findBuildingById(buildingId);
        if (amount > 0 && building != null)
        {
            BuildingDef def = GameData.getBuilding(building.templateId);
            StockItem product = StockItem.find(FarmScene.products, building.templateId);
            if (product != null)
            {
                product.count += amount;
            }
            else
            {
                product = new StockItem();
                product.id = (short) building.templateId;
                product.count = amount;
                product.name = def.productName;
                product.icons[0] = def.iconId;
                FarmScene.products.addElement(product);
            }
            if (ImageRes.get(def.productIconId) != null)
            {
                GridPoint slot = null;
                if (def.category == 1) slot = findTile(harvestSlotsA,
                    building.templateId);
                else if (def.category == 2) slot = findTile(harvestSlotsB,
                    building.templateId);
                if (slot != null)
                {
                    Game.showFloatingNumber(amount, slot.x, slot.y - 25, -1,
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

    /**
     * Messages for a farm other than the current one are ignored, balance included.
     */
    public static void onServerMessage(int farmId, int balance, byte currency, String message)
    {
        if (farmId != FarmScene.currentFarmId) return;
        GameMidlet.player.money[currency] = balance;
        Game.showMessage(message);
    }

    public static void sendRequest(int farmId)
    {
        FarmRequests.getInstance().requestFarm(farmId);
    }

    public final void confirmBuy(short id)
    {
        Game.showConfirm(Strings.buyConfirmPrompt, new BuyConfirmCallback(this, id));
    }

    /**
     * Opens a three-tab dialog. The land tab lists every land (code 7) and then every building
     * definition (code 8). The other tabs are items from buildItemList and the sell list. The shop
     * guide popup shows only if it has not been shown before.
     */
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

    /**
     * Lists shop items that have a coin or cash price above zero, with their index in
     * GameData.items.
     */
    private Vector buildItemList()
    {

        Vector items = new Vector();
        for (int j = 0; j < GameData.items.size(); j++)
        {
            ItemDef def = (ItemDef) GameData.items.elementAt(j);
            if (def.inShop)
            {
                if (def.cashPrice > 0 || def.coinPrice > 0)
                {
                    items.addElement(new ItemShopEntry(this, Strings.select, 9, j, def, j));
                }
            }
        }
        return items;
    }

    /**
     * Products come first (code 10), then sellable items (code 11), each with its index in its own
     * list.
     */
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
            StockItem item = (StockItem) sellItems.elementAt(i);
            ItemDef def = findItemDef(item.id);
            items.addElement(new ItemSellEntry(this, "", 11, i, def, i, item));
        }
        return items;
    }

    /**
     * Only the owner of the farm may open it. It shows the sell list and the bag of seeds (code
     * 12) and items (code 13).
     */
    public final void openInventory()
    {
        if (GameMidlet.player.id != currentFarmId)
        {
            Game.showMessage(Strings.notOwnFarmMessage);
            return;
        }
        Vector invItems = new Vector();
        int i;
        for (i = 0; i < seeds.size(); i++)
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

    public final void onButton(int id, int kind)
    {
        // Unit prices come from crops for kind 0, lands for kind 2 and items for kind 4; other
        // kinds cost 0. Both totals are multiplied by the quantity, so 15 coins times 4 asks for
        // 60.
        if (kind == 3 || DialogScreen.isConfirmed())
        {
            int qty = DialogScreen.getQuantity();
            int coinPrice = 0, cashPrice = 0;
            if (kind == 0)
            {
                CropDef crop = GameData.getCrop(id);
                coinPrice = crop.prices[0];
                cashPrice = crop.prices[1];
            }
            else if (kind == 2)
            {
                coinPrice = GameData.getLand(id).prices[0];
                cashPrice = GameData.getLand(id).prices[1];
            }
            else if (kind == 4)
            {
                ItemDef def = findItemDef(id);
                if (def != null)
                {
                    coinPrice = def.coinPrice;
                    cashPrice = def.cashPrice;
                }
            }
            Game.showPurchase(coinPrice * qty, cashPrice * qty, new CoinPurchaseAction(this, id, qty,
                coinPrice), new CashPurchaseAction(this, id, qty, cashPrice), null);
        }
        else
        {
            DialogScreen.closeDetail();
            if (Game.popupsEnabled)
            {
                Game.popup = new Popup();
                // Moves the guide one step back when it is past step 2, so it shows the dialog
                // again.
                if (Popup.step > 2) Popup.step--;
                Game.popup.guideDialog(DialogScreen.instance);
            }
        }
    }

    /**
     * Code 0 handles the slot under the cursor. Codes 1 to 4 open menus, 51 and 52 send an option
     * and refresh the farm, 53 starts a confirmed clear, and 54 leaves the farm.
     */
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
                // An empty plot that is not yet cleared gets the plot menu, and a cleared one gets
                // the seed menu.
                if (plot.cropId == -1 && plot.tileFrame != stateFrames[1])
                {
                    showPlotMenu(plot);
                    break;
                }
                if (plot.cropId == -1 && plot.tileFrame == stateFrames[1])
                {
                    showSeedMenu();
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
                        showSeedMenu();
                        break;
                    }
                    if (plot.stage == 5)
                    {
                        int ripeIndex = findSlotIndex(cursorTile.x, cursorTile.y);
                        Plot ripePlot = (Plot) plots.elementAt(ripeIndex);
                        // A visitor can help once per ripe plot: pickState 20 marks it as helped.
                        // While VisitState.busyCount is above zero the harvest is queued and runs
                        // in leaveFarm.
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
            // The tab menu is blocked while helping on a farm map, or while a non-modal popup is
            // open.
            if (VisitState.helping && (GameState.mapId == 24 || GameState.mapId == 53)
                || Game.popup != null && !Popup.modal)
            {
                break;
            }
            Game.popupMenu.showTabs(tabs, 0);
            return;
        case 2:
            showBuildingMenu();
            return;
        case 3:
            showFeedMenu();
            return;
        case 4:
            initTabs();
            return;
        case 51:
            FarmRequests.getInstance().sendOption(currentFarmId, 1);
            // Restarting the timer keeps doFarmUpdate from requesting the farm again right after
            // this refresh.
            lastRequestTime = System.currentTimeMillis();
            FarmRequests.getInstance().requestFarm(currentFarmId);
            return;
        case 52:
            FarmRequests.getInstance().sendOption(currentFarmId, 2);
            lastRequestTime = System.currentTimeMillis();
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
        // prices[0] is charged in coins and prices[1] in cash, each through its own action.
        Game.showPurchase(def.prices[0], def.prices[1], new BuildingCoinPurchaseAction(this, def),
            new SubmitAction(this, def), null);
    }

    /**
     * Only on farm maps. It hides the popup menu and asks to leave; agreeing sends code 54.
     */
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

    /**
     * Sends the use request only when the item is in the inventory; both paths return false.
     */
    public static boolean useItemOnPlot(short itemId, int targetId)
    {
        if (StockItem.find(inventoryItems, itemId) == null)
        {
            return false;
        }
        FarmRequests.getInstance().useItem(currentFarmId, targetId, itemId);
        return false;
    }

    /**
     * Lists feed items (useType 5) for the category or for target 101, each bound to a
     * SetValueAction.
     */
    public final void showToolMenu(byte category, byte mode)
    {
        Vector items = new Vector();
        for (int i = 0; i < inventoryItems.size(); i++)
        {
            StockItem item = (StockItem) inventoryItems.elementAt(i);
            ItemDef def = findItemDef(item.id);
            if ((def.targetCategory == category || def.targetCategory == 101) && def.useType == 5)
            {
                items.addElement(new ItemMenuEntry(this, def.name + "(" + item.count + ")",
                    new SetValueAction(this, category, item), def));
            }
        }
        Game.popupMenu.show(items, Game.popupAnchor, GameState.tileSize * Metrics.scale, GameState.tileSize * Metrics.scale);
    }

    /**
     * A helper on another farm sees the help text at the slot. The request is queued while
     * VisitState.busyCount is above zero and sent at once otherwise.
     */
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

    /**
     * Harvests every building whose template matches the slot and that has pending products.
     * Pending products are set to zero first. A visit turns helping on and creates the deferred
     * queue before any request is queued.
     */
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

    /**
     * Coins are kept in money[1]. The sold entry is removed from products, or else from sellItems.
     * An open dialog is rebuilt: the shop with its sell tab (index 2) on map 25, otherwise the
     * inventory.
     */
    public final void onItemSold(int earned, int newCoins, short id)
    {
        GameMidlet.player.money[1] = newCoins;
        Game.showMessage(new StringBuffer().append(Strings.soldPrefix).append(earned).append(
            Strings.soldSuffix).toString());
        StockItem item = StockItem.find(products, id);
        if (item == null)
        {
            sellItems.removeElement(StockItem.find(sellItems, id));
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

    public static void finishSale(int buildingId, int newCoins)
    {
        Building b = FarmScene.findBuildingById(buildingId);
        if (b != null)
        {
            // Reads the coins before overwriting them, so the floating number shows what the sale
            // earned. The image comes from the building's frame row in its current stage sheet.
            int oldVal = GameMidlet.player.money[1];
            GameState.focused = null;
            BuildingDef def = GameData.getBuilding(b.templateId);
            ImageRes ft = ImageRes.get(def.stageImageIds[b.stage]);
            Game.showFloatingNumber(newCoins - oldVal, b.left, b.top - 7, -1, Util.subImage(0,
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

    /**
     * Queued help actions run before anything is reset. The shared plot list is emptied, and map
     * 25 is requested from the server.
     */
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

    /**
     * Clearing cutSprite lets loadImages load the images again on the next call.
     */
    public static void releaseImages()
    {
        cutSprite = null;
        buyLandImage = null;
        viewportSprite = null;
        images = null;
        waterSprite = null;
    }

    public final void close()
    {
        // Sets deferredActions to null before leaveFarm, which then skips the queued actions.
        deferredActions = null;
        leaveFarm();
    }

    /**
     * Linear search by building id that returns null when there is no match.
     */
    public static Building findBuildingById(int id)
    {
        for (int j = 0; j < buildings.size(); j++)
        {
            Building b = (Building) buildings.elementAt(j);
            if (b.id == id) return b;
        }
        return null;
    }

    /**
     * An empty plot, or one at stage 6 and above, is cleared at once. A growing plot first asks
     * for confirmation, and agreeing sends code 53, which starts the clear.
     */
    static void tryClear(FarmScene farmScene, Plot plot)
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

    /**
     * Returns the live seed vector, so changes made by the caller affect this scene.
     */
    static Vector getSeeds()
    {
        return seeds;
    }

}
