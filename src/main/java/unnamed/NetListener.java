package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

// Receives every packet. Message types; C request -> answer, S server message: the handler it reaches.
// stubs/GameServer.java uses the same numbers. Two ints "a, 0" are NetworkClient.sendInts.
// -27 HELLO C first frame -> PLAYER, STATS
// -96 BYE C (TileMenu back) -> S -96: resetGame, TileMenu
// 1 PING C/S keep-alive -> PING
// 2 STATE C int state, 0 / S byte state: popScreen, GameMidlet.state; 8 loadMap, 9 initMap, 10 openCityMap, 11 refreshPosition, 3 dispatchPending
// 3 PLAYER S city, int money0, money1, money2: the own player
// 4 MAP C int mapType, ownerId -> ENTER
// 5 ENTER S byte type, byte slot, short x, y, byte n, n city: enterCity
// 6 MOVE C short x, y, byte facing / S int id, short x, y, byte facing: addEvent
// 7 JOIN S city: assignCity
// 8 LEAVE S int id: removeCity
// 9 CHAT C UTF / S int id, UTF: showMessage
// 10 PRIVATE C int id, UTF -> CHAT to both
// 11 ACTION C int state, 0 / S int id, byte state: applyPlayerAction
// 12 LOOK C int id, 0 -> LEVEL
// 13 LEVEL S int id, byte level: setPetLevel
// 14 VIEW C int id, 0 -> STATS
// 15 STATS S int id, level, strength, agility, stamina, intellect, charisma: applyStats
// 16 SHOW C int id, 0 -> DATA
// 17 DATA S byte n, n int: onData
// 18 INTERACT C int kind, id -> OPTION
// 19 OPTION S byte option, int id: showCityOption
// 22 COMMAND C int id, kind -> TRANSFER
// 23 TRANSFER S int from, to, kind (-1 refused), UTF, int duration: onTransfer
// 24 ASK C int id, 0 -> TRANSFER 100
// 25 REQUEST S int id, UTF: confirmDialog
// 26 ANSWER C int id, accept (1/0) -> TRANSFER or NOTICE
// 27 NOTICE S bool vibrate, UTF: showNotice
// 28 ORDER C int id, 0 -> NOTICE
// 29 GROUP C int group, 0 -> NOTICE
// 30 TRADE C int id, 0 -> ITEMS
// 31 LIST C int kind (0 bag, 1 items, 2 options, 3 entries, 4 rewards, 5 routes), 0 -> the list
// 32 BAG S shorts: onList
// 33 EQUIP C int item, 0 -> TOGGLE to the area, BAG
// 34 TOGGLE S int id, short item: toggleItem
// 35 DISCARD C int item, 0 -> UNEQUIP to the others, TOGGLE, BAG
// 36 UNEQUIP S int id, short item: removeItem
// 37 BUY C int item, byte currency (1 gold, 2 gems), int price -> RESULT, or NOTICE if unaffordable
// 38 RESULT S short item, int amount, byte currency, UTF: applyResult
// 39 GIFT C int item, byte currency, int price, int to -> PROMPT
// 40 PROMPT S int from, to, item (-1 refused), UTF, int amount, currency: onPromptResult
// 41 ITEMS S byte kind, int category, UTF title, shorts, int listId, strings, strings: showItemList
// 42 OPTIONS S int listId, param, UTF title, strings: showOptions
// 43 ENTRIES S routes: showEntries
// 44 REWARDS S UTF title, byte kind, byte n, n (short id, byte kind, UTF name, int value): records, showTabbedList
// 45 ROUTES S routes: CityMapScreen.routeNodes
// 46 CHOOSE C int listId, param, index -> NOTICE
// 47 CLAIM C int id, 0 -> RECORD
// 48 RECORD S short id, int amount: applyRecord
// 71 ADDTRADE S byte kind, int id, short item, int amount, short x, y: addTrade
// 72 UPDTRADE S int id, amount: updateTrade
// 73 BUFFS S int id, shorts: setBuffs
// 74 BADGE S int id, short badge: setBadge
// 75 MAPDATA S short n, n bytes, byte type, next, width, short n, n PNG bytes, shorts, byte n, n (byte col, row, short id, UTF): loadMapData
// 76 EVENT S int id, short x, y: registerListener
// 77 SETUP C UTF, UTF -> NOTICE
// 78 TAB C int tab, 0 -> NOTICE
// 79 SLOT C int tier, id -> ENTER
// 80 USE C int slot, byte type, UTF -> NOTICE
// 81 SCREEN C int screen, 0 -> STATE 8
// 82 GRID C byte op, kind, int id, UTF -> NOTICE
// 83 FACTION C int side, 0 -> PLAYER
// 84 TABLES S (answers SCREEN 1, 3, 5, 7, 21, 22): Session.openTables; the table games' packets go to the handler
// 85 MENU S byte kind, UTF title, int a, byte b, UTF text (answers CHOOSE 3, 3-5): ActionMenu.showServerMenu
// farm: FarmRequests sends three ints (0 where unused); the answers reach FarmScene
// 90 FARM C farmId -> FARMS, LISTS, SCENE   91 PLANT C farmId, plot, seed (-1 clear) -> PLANTED   92 USEITEM C farmId,
// plot or building, item (100 water) -> PLOT or BUILDINGS, LISTS   93 HARVEST C farmId, plot -> HARVESTED (a help: later;
// 0 and FMSG: refused)   94 COLLECT / 95 GATHER C farmId, building -> PRODUCT (COLLECT with none: FPROMPT to sell)
// 96 BUYLAND C farmId -> FCONFIRM   97 LANDOPT C farmId, currency -> FMSG   98 FANSWER C farmId, code -> SALE
// 99 FBUY C id, qty, currency (1 coins, 2 cash) -> ADDITEM or BUILDINGS, FMSG   100 FSELL C id -> SOLD, LISTS
// 101 LISTS S stocks seeds, products, items, items to sell: setLists   102 SCENE S int farmId, byte barn, field
// widening, byte n plots, byte n buildings: enterScene   103 PLANTED S int plot, short seed: plantSlot
// 104 PLOT S int i, plot: refreshPlot   105 HARVESTED S int plot, amount: collectProduct   106 PRODUCT S int building,
// amount: addProduct   107 ADDITEM S stock, int balance, byte currency: addItem   108 SOLD S int earned, coins, short id:
// onItemSold   109 SALE S int building, coins: finishSale   110 FPROMPT S byte code, UTF: showPrompt   111 FCONFIRM S UTF:
// showConfirm   112 FMSG S int farmId, balance, byte currency, UTF: onServerMessage   113 BUILDINGS S byte n buildings:
// refreshBuildings   114 FARMS S byte n (int id, short nameId, UTF name): FarmDirectory
// stock = short id, int count; plot = short crop, int growTime, byte health, pickState, bool dry, weeds, pests;
// building = int id, short type, x, y, int growTime, short condition, byte products, bool need0, need1, alert
// city = int id, UTF name, byte faction, bodyType, short x, y, byte facing, short petId, byte petLevel, shorts items
// shorts = byte n, n short; strings = byte n, n UTF; routes = byte n, n (UTF label, int value)
public final class NetListener {
    /**
     * These must match the server's numbers listed above.
     */
    public static final byte PING = 1, STATE = 2, PLAYER = 3, MAP = 4, ENTER = 5, MOVE = 6, JOIN = 7, LEAVE = 8,
            CHAT = 9, PRIVATE = 10, ACTION = 11, LOOK = 12, LEVEL = 13, VIEW = 14, STATS = 15, SHOW = 16, DATA = 17,
            INTERACT = 18, OPTION = 19, COMMAND = 22, TRANSFER = 23, ASK = 24, REQUEST = 25, ANSWER = 26, NOTICE = 27,
            ORDER = 28, GROUP = 29, TRADE = 30, LIST = 31, BAG = 32, EQUIP = 33, TOGGLE = 34, DISCARD = 35,
            UNEQUIP = 36, BUY = 37, RESULT = 38, GIFT = 39, PROMPT = 40, ITEMS = 41, OPTIONS = 42, ENTRIES = 43,
            REWARDS = 44, ROUTES = 45, CHOOSE = 46, CLAIM = 47, RECORD = 48, ADDTRADE = 71, UPDTRADE = 72,
            BUFFS = 73, BADGE = 74, MAPDATA = 75, EVENT = 76, SETUP = 77, TAB = 78, SLOT = 79, USE = 80,
            SCREEN = 81, GRID = 82, FACTION = 83, TABLES = 84, MENU = 85,
            FARM = 90, PLANT = 91, USEITEM = 92, HARVEST = 93, COLLECT = 94, GATHER = 95, BUYLAND = 96, LANDOPT = 97,
            FANSWER = 98, FBUY = 99, FSELL = 100, LISTS = 101, SCENE = 102, PLANTED = 103, PLOT = 104, HARVESTED = 105,
            PRODUCT = 106, ADDITEM = 107, SOLD = 108, SALE = 109, FPROMPT = 110, FCONFIRM = 111, FMSG = 112,
            BUILDINGS = 113, FARMS = 114;

    public ErrorHandler errorHandler = new ErrorHandler();

    public static class ErrorHandler {
        public void onConnectionLost() {
            Game.showMessage(Strings.connectionLost);
        }
    }

    /**
     * Fields are read in wire order. An IOException, such as reading past the end, is printed and
     * the rest of the packet is skipped; changes already made stay.
     */
    public final void handle(Packet p) {
        DataInputStream in = p.reader();
        CityMapScreen city = CityMapScreen.getInstance();
        try {
            switch (p.type) {
            // Keep-alive carries no data.
            case PING:
                break;
            // -96 has no constant: the game is reset and TileMenu shown.
            case -96:
                CityMapScreen.resetGame();
                TileMenu.getInstance().onEnter();
                break;
            case STATE: {
                // The current screen is popped before the new state applies.
                Game.popScreen();
                int state = in.readByte();
                GameMidlet.state = state;
                if (state == 8) {
                    city.loadMap();
                } else if (state == 9) {
                    city.initMap();
                } else if (state == 10) {
                    // -1 means no target, so the own farm is requested; the target is used once
                    // and then cleared.
                    FarmScene.sendRequest(CityMapScreen.targetCityId == -1 ? GameMidlet.player.id : CityMapScreen.targetCityId);
                    CityMapScreen.targetCityId = -1;
                } else if (state == 11) {
                    CityMapScreen.targetCityId = -1;
                    city.refreshPosition();
                } else if (state == 3) {
                    CityMapScreen.dispatchPending();
                }
                break;
            }
            case PLAYER: {
                City c = GameMidlet.player;
                readCity(c, in);
                for (int i = 0; i < 3; ++i) {
                    // Three money values follow the city fields.
                    c.money[i] = in.readInt();
                }
                c.refreshLook();
                break;
            }
            case ENTER: {
                byte type = in.readByte();
                byte slot = in.readByte();
                short x = in.readShort();
                short y = in.readShort();
                Vector v = new Vector();
                // The count is a signed byte; a negative value adds nothing. Other count loops
                // below behave the same.
                for (int n = in.readByte(); n > 0; --n) {
                    v.addElement(readCity(new City(), in));
                }
                city.enterCity(type, slot, x, y, v);
                break;
            }
            case MOVE:
                // Java evaluates arguments left to right, so these reads follow the wire order.
                // The same holds for every multi-read call below.
                CityMapScreen.addEvent(in.readInt(), in.readShort(), in.readShort(), in.readByte());
                break;
            case JOIN:
                city.assignCity(readCity(new City(), in));
                break;
            case LEAVE:
                CityMapScreen.removeCity(in.readInt());
                break;
            case CHAT:
                CityMapScreen.showMessage(in.readInt(), in.readUTF());
                break;
            case ACTION:
                CityMapScreen.applyPlayerAction(in.readInt(), in.readByte());
                break;
            case LEVEL:
                CityMapScreen.setPetLevel(in.readInt(), in.readByte());
                break;
            case STATS: {
                int id = in.readInt();
                Stats s = new Stats();
                s.level = in.readInt();
                s.strength = in.readInt();
                s.agility = in.readInt();
                s.stamina = in.readInt();
                s.intellect = in.readInt();
                s.charisma = in.readInt();
                city.applyStats(id, s);
                break;
            }
            case DATA: {
                int[] values = new int[in.readByte()];
                for (int i = 0; i < values.length; ++i) {
                    values[i] = in.readInt();
                }
                city.onData(values);
                break;
            }
            case OPTION:
                city.showCityOption(in.readByte(), in.readInt());
                break;
            case TRANSFER:
                city.onTransfer(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readInt());
                break;
            case REQUEST: {
                // The text is read even for an unknown sender, so the stream stays aligned; the
                // request is then dropped.
                City from = GameState.findPlayer(in.readInt());
                String text = in.readUTF();
                if (from != null) {
                    city.confirmDialog(from, text);
                }
                break;
            }
            case NOTICE:
                // A notice ends any loading indicator.
                Game.hideLoading();
                CityMapScreen.showNotice(in.readBoolean(), in.readUTF());
                break;
            case BAG: {
                short[] ids = readShorts(in);
                Vector v = new Vector();
                for (int i = 0; i < ids.length; ++i) {
                    v.addElement(new ItemSlot(ids[i]));
                }
                city.onList(v);
                break;
            }
            case TOGGLE:
                CityMapScreen.toggleItem(in.readInt(), in.readShort());
                break;
            case UNEQUIP:
                CityMapScreen.removeItem(in.readInt(), in.readShort());
                break;
            case RESULT:
                CityMapScreen.applyResult(in.readShort(), in.readInt(), in.readByte(), in.readUTF());
                break;
            case PROMPT:
                city.onPromptResult(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readInt(), in.readInt());
                break;
            case ITEMS:
                city.showItemList(in.readByte(), in.readInt(), in.readUTF(), readShorts(in), in.readInt(), readStrings(in), readStrings(in));
                break;
            case OPTIONS:
                city.showOptions(in.readInt(), in.readInt(), in.readUTF(), readStrings(in));
                break;
            case ENTRIES:
                city.showEntries(readRoutes(in));
                break;
            case REWARDS: {
                String title = in.readUTF();
                byte kind = in.readByte();
                // Records are replaced, not appended, before the list is shown.
                ItemDatabase.records.removeAllElements();
                for (int n = in.readByte(); n > 0; --n) {
                    ItemDatabase.records.addElement(new RewardEntry(in.readShort(), in.readByte(), in.readUTF(), in.readInt()));
                }
                city.showTabbedList(title, kind);
                break;
            }
            case ROUTES:
                CityMapScreen.routeNodes = readRoutes(in);
                break;
            case RECORD:
                CityMapScreen.applyRecord(in.readShort(), in.readInt());
                break;
            case ADDTRADE:
                CityMapScreen.addTrade(in.readByte(), in.readInt(), in.readShort(), in.readInt(), in.readShort(), in.readShort());
                break;
            case UPDTRADE:
                CityMapScreen.updateTrade(in.readInt(), in.readInt());
                break;
            case BUFFS: {
                int id = in.readInt();
                short[] ids = readShorts(in);
                Vector v = new Vector();
                for (int i = 0; i < ids.length; ++i) {
                    v.addElement(new Short(ids[i]));
                }
                CityMapScreen.setBuffs(id, v);
                break;
            }
            case BADGE:
                CityMapScreen.setBadge(in.readInt(), in.readShort());
                break;
            case MAPDATA: {
                byte[] data = readBytes(in);
                byte type = in.readByte();
                byte next = in.readByte();
                // width is a signed byte, so at most 127.
                byte width = in.readByte();
                byte[] png = readBytes(in);
                // An empty PNG gives a null image.
                Image image = png.length == 0 ? null : Image.createImage(png, 0, png.length);
                short[] extras = readShorts(in);
                Vector pois = new Vector();
                for (int n = in.readByte(); n > 0; --n) {
                    MapPoint mp = new MapPoint();
                    mp.col = in.readByte();
                    mp.row = in.readByte();
                    mp.id = in.readShort();
                    mp.name = in.readUTF();
                    pois.addElement(mp);
                }
                CityMapScreen.loadMapData(data, type, next, width, image, extras, pois, new Vector());
                break;
            }
            case TABLES:
                Session.openTables(in);
                break;
            case MENU:
                ActionMenu.getInstance().showServerMenu(in.readByte(), in.readUTF(), in.readInt(), in.readByte(), in.readUTF());
                break;
            case EVENT:
                CityMapScreen.registerListener(new MapEvent(in.readInt(), in.readShort(), in.readShort()));
                break;
            case LISTS:
                // Four lists in wire order: seeds, products, items, items to sell.
                FarmScene.setLists(readStocks(in), readStocks(in), readStocks(in), readStocks(in));
                break;
            case SCENE: {
                int farmId = in.readInt();
                byte barn = in.readByte();
                byte field = in.readByte();
                Vector plots = new Vector();
                for (int n = in.readByte(); n > 0; --n) {
                    plots.addElement(readPlot(new Plot(), in));
                }
                Vector buildings = new Vector();
                for (int n = in.readByte(); n > 0; --n) {
                    // Each building's id precedes its fields; all are new objects here.
                    buildings.addElement(readBuilding(in, in.readInt(), null));
                }
                // Buildings and helping reset only when arriving from another map; a refresh on
                // map 24 keeps them.
                if (GameState.mapId != 24) {
                    FarmScene.buildings.removeAllElements();
                    VisitState.helping = false;
                }
                FarmScene.getInstance().enterScene(farmId, plots, buildings, barn, field);
                break;
            }
            case PLANTED:
                FarmScene.getInstance().plantSlot(in.readInt(), in.readShort());
                break;
            case PLOT: {
                int i = in.readInt();
                // The index must name an existing plot.
                Plot plot = (Plot) FarmScene.plots.elementAt(i);
                // The old health is kept so the change can be shown after the update.
                int health = plot.health;
                readPlot(plot, in);
                FarmScene.showValueChange(health, plot.health, plot, null);
                FarmScene.getInstance().refreshPlot(i);
                break;
            }
            case HARVESTED: {
                int i = in.readInt();
                int amount = in.readInt();
                // Every answer releases one busy count, never below 0, even a refused one.
                if (VisitState.busyCount > 0) {
                    --VisitState.busyCount;
                }
                // Amount 0 means refused; an index beyond the plots is ignored.
                if (amount > 0 && i < FarmScene.plots.size()) {
                    FarmScene.collectProduct(i, amount);
                }
                break;
            }
            case PRODUCT: {
                int id = in.readInt();
                // The product is added even for an unknown building id; a known building's pending
                // count and alert are then cleared.
                FarmScene.addProduct(id, in.readInt());
                Building b = FarmScene.findBuildingById(id);
                if (b != null) {
                    b.pendingProducts = 0;
                    b.alert = false;
                }
                break;
            }
            case ADDITEM:
                // Stock first, then balance, then currency.
                FarmScene.addItem(readStock(in), in.readInt(), in.readByte());
                break;
            case SOLD:
                FarmScene.getInstance().onItemSold(in.readInt(), in.readInt(), in.readShort());
                break;
            case SALE:
                FarmScene.finishSale(in.readInt(), in.readInt());
                break;
            case FPROMPT:
                FarmScene.getInstance().showPrompt(in.readByte(), in.readUTF());
                break;
            case FCONFIRM:
                FarmScene.showConfirm(in.readUTF());
                break;
            case FMSG:
                FarmScene.onServerMessage(in.readInt(), in.readInt(), in.readByte(), in.readUTF());
                break;
            case BUILDINGS:
                // Known buildings update in place and show their condition change. Unknown ones
                // are created, initialised and added to both the farm and the area.
                for (int n = in.readByte(); n > 0; --n) {
                    int id = in.readInt();
                    Building b = FarmScene.findBuildingById(id);
                    int condition = b == null ? 0 : b.condition;
                    b = readBuilding(in, id, b);
                    // A building found by id counts as known only if FarmScene.buildings holds it.
                    if (FarmScene.buildings.contains(b)) {
                        FarmScene.showValueChange(condition, b.condition, null, b);
                    } else {
                        b.init();
                        FarmScene.buildings.addElement(b);
                        GameState.entities.addElement(b);
                    }
                }
                FarmScene.refreshBuildings();
                break;
            case FARMS:
                // The directory is replaced, not merged.
                FarmDirectory.farms.removeAllElements();
                for (int n = in.readByte(); n > 0; --n) {
                    FarmInfo f = new FarmInfo();
                    f.id = in.readInt();
                    f.nameId = in.readShort();
                    f.name = in.readUTF();
                    // An empty name is stored as null, FarmInfo's not-loaded state.
                    if (f.name.length() == 0) {
                        f.name = null;
                    }
                    FarmDirectory.farms.addElement(f);
                }
                break;
            default:
                // Other types, the table games' included, go to the registered handler; with none
                // they are dropped.
                if (NetworkManager.instance.handler != null) {
                    NetworkManager.instance.handler.handlePacket(p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the given City in place and returns it; its item list is replaced by the received ids.
     */
    static City readCity(City c, DataInputStream in) throws IOException {
        c.id = in.readInt();
        c.name = in.readUTF();
        c.faction = in.readByte();
        c.bodyType = in.readByte();
        c.left = in.readShort();
        c.top = in.readShort();
        c.facing = in.readByte();
        c.petId = in.readShort();
        c.petLevel = in.readByte();
        short[] items = readShorts(in);
        c.items.removeAllElements();
        for (int i = 0; i < items.length; ++i) {
            c.items.addElement(new ItemSlot(items[i]));
        }
        return c;
    }

    static Vector readStocks(DataInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readByte(); n > 0; --n) {
            v.addElement(readStock(in));
        }
        return v;
    }

    static StockItem readStock(DataInputStream in) throws IOException {
        StockItem s = new StockItem();
        s.id = in.readShort();
        s.count = in.readInt();
        ItemDef item = FarmScene.findItemDef(s.id);
        BuildingDef b = GameData.getBuilding(s.id);
        // The item table is checked first, then a building's product name, else the name is empty.
        s.name = item != null ? item.name : b != null ? b.productName : "";
        return s;
    }

    static Plot readPlot(Plot p, DataInputStream in) throws IOException {
        p.cropId = in.readShort();
        p.growTime = in.readInt();
        p.health = in.readByte();
        p.pickState = in.readByte();
        p.dry = in.readBoolean();
        p.weeds = in.readBoolean();
        p.pests = in.readBoolean();
        return p;
    }

    /**
     * The type is read first. A new object is made only when b is null, so the type must then
     * exist in buildingDefs; categories 1 and 2 give a GroupedBuilding.
     */
    static Building readBuilding(DataInputStream in, int id, Building b) throws IOException {
        short type = in.readShort();
        if (b == null) {
            byte c = GameData.getBuilding(type).category;
            b = c == 1 || c == 2 ? new GroupedBuilding() : new Building();
        }
        b.id = id;
        b.templateId = type;
        b.left = in.readShort();
        b.top = in.readShort();
        b.growTime = in.readInt();
        b.condition = in.readShort();
        b.pendingProducts = in.readByte();
        b.needs[0] = in.readBoolean();
        b.needs[1] = in.readBoolean();
        b.alert = in.readBoolean();
        return b;
    }

    /**
     * The length is one signed byte, so at most 127 entries.
     */
    static short[] readShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readByte()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = in.readShort();
        }
        return a;
    }

    static String[] readStrings(DataInputStream in) throws IOException {
        String[] a = new String[in.readByte()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = in.readUTF();
        }
        return a;
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        // The length is an unsigned 16-bit value, up to 65535; readFully waits for all bytes or
        // throws EOFException.
        byte[] a = new byte[in.readUnsignedShort()];
        in.readFully(a);
        return a;
    }

    static Vector readRoutes(DataInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readByte(); n > 0; --n) {
            v.addElement(new RouteEntry(in.readUTF(), in.readInt()));
        }
        return v;
    }
}
