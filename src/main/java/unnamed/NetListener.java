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
// 13 LEVEL S int id, byte level: setFacilityLevel
// 14 VIEW C int id, 0 -> STATS
// 15 STATS S int id, level, strength, agility, stamina, intellect, charisma: applyStats
// 16 SHOW C int id, 0 -> DATA
// 17 DATA S byte n, n int: onData
// 18 INTERACT C int kind, id -> OPTION
// 19 OPTION S byte option, int id: showCityOption
// 22 COMMAND C int id, kind -> TRANSFER
// 23 TRANSFER S int from, to, kind (-1 refused), UTF, int offset: transferTroops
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
// 36 UNEQUIP S int id, short item: removeFacility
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
// 73 BUFFS S int id, shorts: setCityList
// 74 BADGE S int id, short badge: setCityField
// 75 MAPDATA S short n, n bytes, byte type, next, width, short n, n PNG bytes, shorts, byte n, n (byte col, row, short id, UTF): loadMapData
// 76 EVENT S int id, short x, y: registerListener
// 77 SETUP C UTF, UTF -> NOTICE
// 78 TAB C int tab, 0 -> NOTICE
// 79 SLOT C int tier, id -> ENTER
// 80 USE C int slot, byte type, UTF -> NOTICE
// 81 SCREEN C int screen, 0 -> STATE 8
// 82 GRID C byte op, kind, int id, UTF -> NOTICE
// 83 FACTION C int side, 0 -> PLAYER
// city = int id, UTF name, byte faction, bodyType, short x, y, byte facing, short petId, byte petLevel, shorts items
// shorts = byte n, n short; strings = byte n, n UTF; routes = byte n, n (UTF label, int value)
public final class NetListener {
    public static final byte PING = 1, STATE = 2, PLAYER = 3, MAP = 4, ENTER = 5, MOVE = 6, JOIN = 7, LEAVE = 8,
            CHAT = 9, PRIVATE = 10, ACTION = 11, LOOK = 12, LEVEL = 13, VIEW = 14, STATS = 15, SHOW = 16, DATA = 17,
            INTERACT = 18, OPTION = 19, COMMAND = 22, TRANSFER = 23, ASK = 24, REQUEST = 25, ANSWER = 26, NOTICE = 27,
            ORDER = 28, GROUP = 29, TRADE = 30, LIST = 31, BAG = 32, EQUIP = 33, TOGGLE = 34, DISCARD = 35,
            UNEQUIP = 36, BUY = 37, RESULT = 38, GIFT = 39, PROMPT = 40, ITEMS = 41, OPTIONS = 42, ENTRIES = 43,
            REWARDS = 44, ROUTES = 45, CHOOSE = 46, CLAIM = 47, RECORD = 48, ADDTRADE = 71, UPDTRADE = 72,
            BUFFS = 73, BADGE = 74, MAPDATA = 75, EVENT = 76, SETUP = 77, TAB = 78, SLOT = 79, USE = 80,
            SCREEN = 81, GRID = 82, FACTION = 83;

    public ErrorHandler errorHandler = new ErrorHandler();

    public static class ErrorHandler {
        public void onConnectionLost() {
            Game.showMessage(Strings.connectionLost);
        }
    }

    public final void handle(Packet p) {
        DataInputStream in = p.reader();
        CityMapScreen city = CityMapScreen.getInstance();
        try {
            switch (p.type) {
            case PING:
                break;
            case -96:
                CityMapScreen.resetGame();
                TileMenu.getInstance().onEnter();
                break;
            case STATE: {
                // the answer to a request closes its wait message
                Game.popScreen();
                int state = in.readByte();
                GameMidlet.state = state;
                if (state == 8) {
                    city.loadMap();
                } else if (state == 9) {
                    city.initMap();
                } else if (state == 10) {
                    CityMapScreen.openCityMap();
                } else if (state == 11) {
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
                for (int n = in.readByte(); n > 0; --n) {
                    v.addElement(readCity(new City(), in));
                }
                city.enterCity(type, slot, x, y, v);
                break;
            }
            case MOVE:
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
                CityMapScreen.setFacilityLevel(in.readInt(), in.readByte());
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
                city.transferTroops(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readInt());
                break;
            case REQUEST: {
                City from = GameState.findPlayer(in.readInt());
                String text = in.readUTF();
                if (from != null) {
                    city.confirmDialog(from, text);
                }
                break;
            }
            case NOTICE:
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
                CityMapScreen.removeFacility(in.readInt(), in.readShort());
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
                CityMapScreen.setCityList(id, v);
                break;
            }
            case BADGE:
                CityMapScreen.setCityField(in.readInt(), in.readShort());
                break;
            case MAPDATA: {
                byte[] data = readBytes(in);
                byte type = in.readByte();
                byte next = in.readByte();
                byte width = in.readByte();
                byte[] png = readBytes(in);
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
            case EVENT:
                CityMapScreen.registerListener(new MapEvent(in.readInt(), in.readShort(), in.readShort()));
                break;
            default:
                if (NetworkManager.instance.handler != null) {
                    NetworkManager.instance.handler.handlePacket(p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // city = int id, UTF name, byte faction, byte bodyType, short x, short y, byte facing, short petId, byte petLevel, shorts items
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
