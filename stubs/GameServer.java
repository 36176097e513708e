// Stands in for the game's server, which can't be had. A plain Java program without dependencies:
//   java stubs/GameServer.java PORT        (binds 127.0.0.1)
// It keeps the world in memory and answers every request of the game from that state. Frames both ways:
// [type byte][payload length, unsigned short big-endian][payload]; the message types and payloads are the
// table at the top of src/main/java/unnamed/NetListener.java. One other player, Mira, walks and talks.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class GameServer {
    static final int PING = 1, STATE = 2, PLAYER = 3, MAP = 4, ENTER = 5, MOVE = 6, JOIN = 7, LEAVE = 8, CHAT = 9,
            PRIVATE = 10, ACTION = 11, LOOK = 12, LEVEL = 13, VIEW = 14, STATS = 15, SHOW = 16, DATA = 17,
            INTERACT = 18, OPTION = 19, COMMAND = 22, TRANSFER = 23, ASK = 24, REQUEST = 25, ANSWER = 26,
            NOTICE = 27, ORDER = 28, GROUP = 29, TRADE = 30, LIST = 31, BAG = 32, EQUIP = 33, TOGGLE = 34,
            DISCARD = 35, UNEQUIP = 36, BUY = 37, RESULT = 38, GIFT = 39, PROMPT = 40, ITEMS = 41, OPTIONS = 42,
            ENTRIES = 43, REWARDS = 44, ROUTES = 45, CHOOSE = 46, CLAIM = 47, RECORD = 48, ADDTRADE = 71,
            UPDTRADE = 72, BUFFS = 73, BADGE = 74, MAPDATA = 75, EVENT = 76, SETUP = 77, TAB = 78, SLOT = 79,
            USE = 80, SCREEN = 81, GRID = 82, FACTION = 83, TABLES = 84, MENU = 85;
    static final short[] START_ITEMS = {1, 2}, START_BAG = {3, 5};
    static final short GROUND_ITEM = 10;
    static final Vector MARKET = new Vector();
    static final int[] SLOTS = {0, 10, 20, 10, 20, 30, 40, 50, 50, -1, 0, 0, 10};
    static final String[] OPTION_LABELS = {"Rest", "Train", "Explore", "Levels", "Write a note", "Website"};
    static final String[] ENTRY_LABELS = {"Market", "Harbour", "Castle"};
    static final String[] ROUTE_LABELS = {"North gate", "South gate"};
    static final int[][] REWARDS_TABLE = {{1, 1, 100}, {2, 1, 250}, {3, 1, 500}};
    static final String[] REWARD_LABELS = {"Daily visit", "First purchase", "Ten friends"};
    static final String[] LINES = {"Hello there!", "Nice weather today.", "Have you seen the market?", "Let's dance!"};

    static final byte[] NONE = {0};
    static Vector players = new Vector();
    static Player bot = new Player(null);
    static boolean botPresent = true;
    static int nextId = 1001, tick, groundAmount = 5;
    static Random random = new Random(7);

    static class Player {
        DataOutputStream out;
        int id, faction, x = 140, y = 150, facing, petId = -1, petLevel = 3, group = -1, target = -1, areaType;
        String name, area;
        int[] money = {500, 20, 0};
        int[] stats = {3, 5, 4, 6, 2, 7};
        Vector items = new Vector(), bag = new Vector(), claimed = new Vector();
        String[] setup;

        Player(DataOutputStream out) {
            this.out = out;
            for (int i = 0; i < START_ITEMS.length; ++i) {
                items.addElement(Integer.valueOf(START_ITEMS[i]));
                bag.addElement(Integer.valueOf(START_BAG[i]));
            }
        }

        void send(int type, Object... fields) {
            if (out == null) {
                return;
            }
            byte[] p = enc(fields);
            try {
                synchronized (this) {
                    out.writeByte(type);
                    out.writeShort(p.length);
                    out.write(p);
                    out.flush();
                }
            } catch (IOException e) {
            }
        }

        void notice(String text) {
            send(NOTICE, Boolean.FALSE, text);
        }

        byte[] stats() {
            return enc(stats[0], stats[1], stats[2], stats[3], stats[4], stats[5]);
        }

        byte[] city() {
            return enc(id, name, (byte)faction, (byte)(id % 2), (short)x, (short)y, (byte)facing, (short)petId, (byte)petLevel, shorts(items));
        }
    }

    static {
        bot.id = 1000;
        bot.name = "Mira";
        bot.x = 180;
        bot.faction = 1;
        for (int i = 3; i <= 12; ++i) {
            MARKET.addElement(Integer.valueOf(i));
        }
        bot.items.setElementAt(Integer.valueOf(3), 0);
    }

    static byte[] enc(Object... fields) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        try {
            for (int i = 0; i < fields.length; ++i) {
                Object f = fields[i];
                if (f instanceof Integer) o.writeInt(((Integer)f).intValue());
                else if (f instanceof Short) o.writeShort(((Short)f).shortValue());
                else if (f instanceof Byte) o.writeByte(((Byte)f).byteValue());
                else if (f instanceof Boolean) o.writeBoolean(((Boolean)f).booleanValue());
                else if (f instanceof String) o.writeUTF((String)f);
                else o.write((byte[])f);
            }
        } catch (IOException e) {
        }
        return b.toByteArray();
    }

    static byte[] shorts(Vector v) {
        Object[] f = new Object[v.size() + 1];
        f[0] = Byte.valueOf((byte)v.size());
        for (int i = 0; i < v.size(); ++i) {
            f[i + 1] = Short.valueOf(((Integer)v.elementAt(i)).shortValue());
        }
        return enc(f);
    }

    static byte[] strings(String[] s) {
        Object[] f = new Object[s.length + 1];
        f[0] = Byte.valueOf((byte)s.length);
        System.arraycopy(s, 0, f, 1, s.length);
        return enc(f);
    }

    static byte[] routes(String[] labels) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(labels.length);
        for (int i = 0; i < labels.length; ++i) {
            byte[] r = enc(new Object[] {labels[i], Integer.valueOf(i + 1)});
            b.write(r, 0, r.length);
        }
        return b.toByteArray();
    }

    static Player find(int id) {
        if (id == bot.id) {
            return bot;
        }
        for (int i = 0; i < players.size(); ++i) {
            Player p = (Player)players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    static Vector others(Player c) {
        Vector v = new Vector();
        for (int i = 0; i < players.size(); ++i) {
            Player p = (Player)players.elementAt(i);
            if (p != c && p.area != null && p.area.equals(c.area)) {
                v.addElement(p);
            }
        }
        return v;
    }

    static void toArea(Player c, boolean self, int type, Object... fields) {
        Vector v = others(c);
        if (self) {
            v.addElement(c);
        }
        for (int i = 0; i < v.size(); ++i) {
            ((Player)v.elementAt(i)).send(type, fields);
        }
    }

    static void enter(Player c, int type, int owner) {
        leave(c);
        c.area = type + ":" + owner;
        c.areaType = type;
        Vector v = others(c);
        if (botPresent) {
            v.addElement(bot);
        }
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(v.size());
        for (int i = 0; i < v.size(); ++i) {
            byte[] r = ((Player)v.elementAt(i)).city();
            list.write(r, 0, r.length);
        }
        c.send(ENTER, (byte)type, (byte)0, (short)c.x, (short)c.y, list.toByteArray());
        toArea(c, false, JOIN, c.city());
        if (groundAmount > 0) {
            c.send(ADDTRADE, (byte)1, 7, GROUND_ITEM, groundAmount, (short)200, (short)170);
        }
        c.send(BUFFS, bot.id, (byte)2, (short)1, (short)2);
        c.send(BADGE, bot.id, (short)3);
        c.send(LEVEL, bot.id, (byte)bot.petLevel);
        c.send(EVENT, 1, (short)60, (short)60);
        c.send(ROUTES, routes(ROUTE_LABELS));
        if (type == 10) {
            byte[] tiles = new byte[20 * 15];
            for (int i = 0; i < tiles.length; ++i) {
                tiles[i] = (byte)(i / 20 == 0 || i / 20 == 14 || i % 20 == 0 || i % 20 == 19 ? 6 : i / 20 == 9 ? 1 : 0);
            }
            c.send(MAPDATA, (short)tiles.length, tiles, (byte)type, (byte)-1, (byte)20, (short)0, (byte)0,
                    (byte)1, (byte)5, (byte)5, (short)1, "Fountain");
        }
    }

    static void leave(Player c) {
        if (c.area != null) {
            toArea(c, false, LEAVE, c.id);
            c.area = null;
        }
    }

    static void toggle(Player c, Integer item) {
        if (c.items.removeElement(item)) {
            c.bag.addElement(item);
        } else {
            c.bag.removeElement(item);
            for (int i = c.items.size() - 1; i >= 0; --i) {
                Integer worn = (Integer)c.items.elementAt(i);
                if (SLOTS[worn.intValue()] == SLOTS[item.intValue()]) {
                    toggle(c, worn);
                }
            }
            c.items.addElement(item);
        }
        toArea(c, true, TOGGLE, c.id, Short.valueOf(item.shortValue()));
    }

    static void handle(Player c, int type, DataInputStream in) throws IOException {
        switch (type) {
        case -27:
            c.send(PLAYER, c.city(), c.money[0], c.money[1], c.money[2]);
            c.send(STATS, c.id, c.stats());
            break;
        case -96:
            leave(c);
            c.send(-96);
            break;
        case PING:
            c.send(PING);
            break;
        case STATE: {
            int state = in.readInt();
            if (state != 11 && state != 9 && state != 10) {
                leave(c);
            }
            if (state == 11 && c.areaType == 25 && c.target != -1) {
                c.send(STATE, (byte)10);
                c.target = -1;
                break;
            }
            c.send(STATE, (byte)state);
            if (state == 11) {
                enter(c, 9, c.target == -1 ? c.id : c.target);
                c.target = -1;
            }
            break;
        }
        case MAP:
            enter(c, in.readInt(), in.readInt());
            break;
        case SLOT: {
            int tier = in.readInt();
            enter(c, c.areaType == 0 ? 9 : c.areaType, in.readInt() * 10 + tier);
            break;
        }
        case SCREEN: {
            int screen = in.readInt();
            if (screen == 1 || screen == 3 || screen == 21 || screen == 5 || screen == 7 || screen == 22) {
                tables(c, screen == 5 || screen == 7 || screen == 22 ? 1 : 0);
                break;
            }
            leave(c);
            c.send(STATE, (byte)8);
            break;
        }
        case MOVE:
            if (c.area == null) {
                break;
            }
            c.x = in.readShort();
            c.y = in.readShort();
            c.facing = in.readByte();
            toArea(c, false, MOVE, c.id, (short)c.x, (short)c.y, (byte)c.facing);
            break;
        case CHAT: {
            String text = in.readUTF();
            toArea(c, true, CHAT, c.id, text);
            if (botPresent && c.area != null && text.toLowerCase().indexOf("hello") >= 0) {
                toArea(c, true, CHAT, bot.id, "Hello " + c.name + "!");
            }
            break;
        }
        case PRIVATE: {
            Player to = find(in.readInt());
            String text = in.readUTF();
            c.send(CHAT, c.id, text);
            if (to != null) {
                to.send(CHAT, c.id, text);
            }
            break;
        }
        case ACTION:
            toArea(c, false, ACTION, c.id, (byte)in.readInt());
            break;
        case LOOK: {
            Player p = find(in.readInt());
            c.send(LEVEL, p.id, (byte)p.petLevel);
            break;
        }
        case VIEW:
        case SHOW: {
            int id = in.readInt();
            Player p = find(id);
            if (p == null) {
                c.notice(id >= 0 && id < ROUTE_LABELS.length ? "On the way to the " + ROUTE_LABELS[id] + "." : "No such player.");
            } else if (type == VIEW) {
                c.send(STATS, p.id, p.stats());
            } else {
                c.send(DATA, (byte)6, p.stats());
            }
            break;
        }
        case INTERACT: {
            int kind = in.readInt();
            c.target = in.readInt();
            c.send(OPTION, (byte)(kind == 0 ? 0 : 1), c.target);
            break;
        }
        case COMMAND: {
            Player to = find(in.readInt());
            int kind = in.readInt();
            if (to == null || to != bot && !String.valueOf(c.area).equals(to.area)) {
                c.send(TRANSFER, c.id, 0, -1, "That player is not here.", 0);
            } else {
                toArea(c, true, TRANSFER, c.id, to.id, kind, "", 20);
            }
            break;
        }
        case ASK:
            toArea(c, true, TRANSFER, c.id, in.readInt(), 100, "", 30);
            break;
        case ANSWER: {
            int from = in.readInt();
            if (in.readInt() == 1) {
                toArea(c, true, TRANSFER, from, c.id, 102, "", 30);
            } else {
                c.notice("You declined the request.");
            }
            break;
        }
        case ORDER:
            c.notice("Your order has been placed.");
            break;
        case GROUP:
            c.group = in.readInt();
            c.notice("You joined group " + c.group + ".");
            break;
        case TRADE: {
            Player p = find(in.readInt());
            c.send(ITEMS, (byte)0, 99, "Gift for " + p.name, shorts(p.items), 1, NONE, NONE);
            break;
        }
        case LIST:
            switch (in.readInt()) {
            case 0:
                c.send(BAG, shorts(c.bag));
                break;
            case 1:
                c.send(ITEMS, (byte)0, 0, "Market", shorts(MARKET), 2, NONE, NONE);
                break;
            case 2:
                c.send(OPTIONS, 3, 0, "What now?", strings(OPTION_LABELS));
                break;
            case 3:
                c.send(ENTRIES, routes(ENTRY_LABELS));
                break;
            case 4: {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(REWARDS_TABLE.length);
                for (int i = 0; i < REWARDS_TABLE.length; ++i) {
                    int[] r = REWARDS_TABLE[i];
                    byte[] entry = enc(new Object[] {Short.valueOf((short)r[0]), Byte.valueOf((byte)r[1]), REWARD_LABELS[i], Integer.valueOf(r[2])});
                    b.write(entry, 0, entry.length);
                }
                c.send(REWARDS, "Rewards", (byte)1, b.toByteArray());
                break;
            }
            default:
                c.send(ROUTES, routes(ROUTE_LABELS));
            }
            break;
        case EQUIP:
            toggle(c, Integer.valueOf(in.readInt()));
            c.send(BAG, shorts(c.bag));
            break;
        case DISCARD: {
            Integer item = Integer.valueOf(in.readInt());
            if (c.items.removeElement(item)) {
                c.send(TOGGLE, c.id, Short.valueOf(item.shortValue()));
                toArea(c, false, UNEQUIP, c.id, Short.valueOf(item.shortValue()));
            }
            c.bag.removeElement(item);
            c.send(BAG, shorts(c.bag));
            break;
        }
        case BUY:
        case GIFT: {
            int item = in.readInt();
            int currency = in.readByte();
            int price = in.readInt();
            String money = currency == 1 ? "gold" : "gems";
            if (type == GIFT) {
                Player to = find(in.readInt());
                if (c.money[currency - 1] < price || to == null) {
                    c.send(PROMPT, c.id, to == null ? 0 : to.id, -1, "You don't have enough " + money + ".", 0, 0);
                } else {
                    c.money[currency - 1] -= price;
                    to.bag.addElement(Integer.valueOf(item));
                    toArea(c, true, PROMPT, c.id, to.id, item, "", c.money[currency - 1], currency);
                }
            } else if (c.money[currency - 1] < price) {
                c.notice("You don't have enough " + money + " for this.");
            } else {
                c.money[currency - 1] -= price;
                for (int i = c.items.size() - 1; i >= 0; --i) {
                    if (SLOTS[((Integer)c.items.elementAt(i)).intValue()] == SLOTS[item]) {
                        c.items.removeElementAt(i);
                    }
                }
                if (SLOTS[item] == -1) {
                    c.petId = item;
                } else {
                    c.items.addElement(Integer.valueOf(item));
                }
                c.send(RESULT, (short)item, c.money[currency - 1], (byte)currency, "Bought for " + price + " " + money + ".");
                toArea(c, false, TOGGLE, c.id, (short)item);
            }
            break;
        }
        case CHOOSE: {
            int list = in.readInt();
            in.readInt();
            int index = in.readInt();
            String[] labels = list == 3 ? OPTION_LABELS : ENTRY_LABELS;
            if (list == 3 && index >= 3) {
                c.send(MENU, (byte)(index - 3), OPTION_LABELS[index], index == 3 ? 4 : 2, (byte)1, "http://127.0.0.1/");
                break;
            }
            c.notice("You chose " + (index >= 0 && index < labels.length ? labels[index] : "number " + (index + 1)) + ".");
            break;
        }
        case CLAIM: {
            Integer kind = Integer.valueOf(in.readInt());
            for (int i = 0; i < REWARDS_TABLE.length; ++i) {
                if (REWARDS_TABLE[i][0] == kind.intValue()) {
                    if (c.claimed.contains(kind)) {
                        c.notice("You have claimed this reward already.");
                    } else {
                        c.claimed.addElement(kind);
                        c.money[0] += REWARDS_TABLE[i][2];
                        c.send(RECORD, kind.shortValue(), c.money[0]);
                    }
                    return;
                }
            }
            c.notice("There is no such reward.");
            break;
        }
        case SETUP:
            c.setup = new String[] {in.readUTF(), in.readUTF()};
            c.notice("Your settings are saved.");
            break;
        case TAB:
            c.notice("Tab " + in.readInt() + " is open.");
            break;
        case USE:
            in.readInt();
            in.readByte();
            c.notice("Used: " + in.readUTF());
            break;
        case GRID:
            grid(c, in.readByte(), in.readByte(), in.readInt(), in.readUTF());
            break;
        case 52:
        case 53: {
            int row = in.readInt(), op = in.readInt();
            land(c, tableOf(c), type == 53 ? 3 : op, row);
            break;
        }
        case 66:
            war(c, tableOf(c), in.readInt(), in.readInt());
            break;
        case FACTION:
            c.faction = in.readInt();
            c.send(PLAYER, c.city(), c.money[0], c.money[1], c.money[2]);
            break;
        default:
            if (!farm(c, type, in)) {
                c.notice("Unknown request " + type + ".");
            }
        }
    }

    static final byte[] PARCELS = {0, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1};
    static class Table {
        int id, game, seats, others, route, turn;
        String password;
        Vector players = new Vector();
        int[] pos = new int[4], owners = new int[13], troops = {3, 3, 3, 3, 3, 3, 3, 3, 3};
        byte[] cities = {0, 0, 0, 1, 1, 1, -1, -1, -1};
        boolean[] castles = new boolean[13];
    }

    static Vector tables = new Vector(), marking = new Vector();

    static {
        for (int i = 1; i <= 44; ++i) {
            table(i > 22 ? 1 : 0, 2 + i % 3, i % 5 == 2 ? "abc" : "").others = i % 4;
        }
    }

    static Table table(int game, int seats, String password) {
        Table t = new Table();
        t.id = tables.size() + 1;
        t.game = game;
        t.seats = seats;
        t.password = password;
        tables.addElement(t);
        return t;
    }

    static Table tableOf(Player c) {
        for (int i = 0; i < tables.size(); ++i) {
            if (((Table)tables.elementAt(i)).players.contains(c)) {
                return (Table)tables.elementAt(i);
            }
        }
        return null;
    }

    static void tables(Player c, int game) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n = 0;
        for (int i = 0; i < tables.size(); ++i) {
            Table t = (Table)tables.elementAt(i);
            int count = t.others + t.players.size();
            if (t.game == game) {
                b.write(enc((byte)t.id, t.password.length() > 0, (byte)count, (byte)t.seats, marking.contains(c) && count < t.seats), 0, 5);
                ++n;
            }
        }
        c.send(TABLES, (byte)game, (byte)(game == 0 ? 3 : 7), (byte)n, b.toByteArray());
    }

    static void send(Player p, Table t, int type, Object... f) {
        p.send(type, (byte)4, (byte)t.id, enc(f));
    }

    static void toTable(Table t, int type, Object... f) {
        for (int i = 0; i < t.players.size(); ++i) {
            send((Player)t.players.elementAt(i), t, type, f);
        }
    }

    static void quit(Player c) {
        Table t = tableOf(c);
        if (t != null && t.players.removeElement(c) && t.game == 0) {
            toTable(t, 54, c.name + " left the table.");
        }
    }

    static void grid(Player c, int op, int game, int id, String text) {
        Table t = op == 0 ? (Table)tables.elementAt(id - 1) : null;
        if (op == 0 && !t.password.equals(text)) {
            c.notice("Wrong password.");
        } else if (op == 0 && t.others + t.players.size() >= t.seats) {
            c.notice("The table is full.");
        } else if (op == 0) {
            quit(c);
            t.players.addElement(c);
            t.pos[t.players.size() - 1] = 0;
            if (t.game == 1) {
                warStart(c, t);
                return;
            }
            toTable(t, 54, c.name + " sits down at table " + t.id + ".");
            send(c, t, 20, (byte)(t.others + t.players.size()), PARCELS, 0);
        } else if (op == 4) {
            quit(c);
        } else {
            if (op == 1) {
                table(game, Math.max(2, Math.min(4, id)), text);
            } else if (op == 2) {
                marking.addElement(c);
            } else {
                marking.removeElement(c);
            }
            tables(c, game);
        }
    }

    static void land(Player c, Table t, int op, int row) {
        int seat = t.players.indexOf(c), kind = PARCELS[row];
        if (op == 3) {
            send(c, t, 53, row, row == 0 ? new byte[0] : new byte[] {(byte)kind, (byte)(kind * 10), (byte)(kind * 3), 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte)(t.castles[row] ? 1 : 0)});
            return;
        }
        if (op == 0) {
            int die1 = 1 + random.nextInt(6), die2 = 1 + random.nextInt(6), pos = t.pos[seat] = (t.pos[seat] + die1 + die2) % 13;
            toTable(t, 21, c.id, (byte)2, (byte)die1, (byte)die2, pos);
            c.send(54, (byte)4, (byte)(t.id % 44 + 1), enc("Not for you."));
            if (t.owners[pos] == 0 && pos != 0) {
                send(c, t, 50, pos, (byte)2, (byte)(PARCELS[pos] * 10), (byte)(PARCELS[pos] * 3));
                return;
            }
        } else if (op == 1 && row == t.pos[seat] && t.owners[row] == 0 && row != 0) {
            t.owners[row] = c.id;
            toTable(t, 49, row, c.id, false);
            toTable(t, 54, c.name + " bought parcel " + row + ".");
        } else if (op == 2 && t.owners[row] == c.id && !t.castles[row]) {
            t.castles[row] = true;
            toTable(t, 49, row, c.id, true);
            toTable(t, 51, row, (byte)1, 100 + row, 1);
        } else {
            send(c, t, 54, "Not now.");
        }
        send(c, t, 50);
    }

    static void warStart(Player c, Table t) {
        send(c, t, 63, (byte)0);
        send(c, t, 20, (byte)t.players.indexOf(c), t.cities, 100 + 10 * t.turn, 3);
        send(c, t, 68, (byte)1);
    }

    static void war(Player c, Table t, int row, int op) {
        int seat = t.players.indexOf(c), from = 0;
        while (from < 8 && t.cities[from] != seat) {
            ++from;
        }
        if (op == 0) {
            int loss = 1 + random.nextInt(2);
            t.troops[row] = Math.max(0, t.troops[row] - loss);
            toTable(t, 63, (byte)1);
            toTable(t, 62, (byte)1, from, row, t.troops[row] == 0 ? seat : 1, new byte[] {6, 4, 1, 5, 3, -1, -2, -1, 0, (byte)loss, -1, (byte)loss, 0});
            toTable(t, 49, row, loss);
            if (t.troops[row] > 0) {
                toTable(t, 64, row, false, (byte)1);
                return;
            }
            t.cities[row] = (byte)seat;
            t.troops[row] = 1;
            toTable(t, 64, row, true, (byte)(seat + 1), (byte)2);
        } else if (op == 1) {
            t.route = 1 - t.route;
            toTable(t, 21, from, row, t.route == 1 ? new byte[] {2, 5} : new byte[] {-1});
        } else if (op == 2) {
            toTable(t, 63, (byte)2);
            toTable(t, 51, 1, 2, 3, 4, 120, 80, 60, 40, new byte[] {5, 1, 2, -1, 3, -1, 7, 7, 7, -1, 1});
        } else if (op == 3) {
            send(c, t, 65, 100 + 10 * t.turn, row != 0, row % 2 == 0, row != 0 ? enc(0, 0, 0, 0, new byte[] {3, 3, 2, 1, 4}) : new byte[0]);
        } else if (op == 4) {
            send(c, t, 67, true, (byte)row);
            send(c, t, 68, (byte)3);
        } else if (op == 5) {
            t.cities[row] = -1;
            t.troops[row] = 3;
            toTable(t, 69, row, 0, 0, 0, 0);
        } else {
            toTable(t, 70, ++t.turn);
            t.cities = new byte[] {0, 0, 0, 1, 1, 1, -1, -1, -1};
            t.troops = new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3};
            for (int i = 0; i < t.players.size(); ++i) {
                warStart((Player)t.players.elementAt(i), t);
            }
        }
    }

    static void botTick() {
        ++tick;
        Vector humans = new Vector();
        for (int i = 0; i < players.size(); ++i) {
            if (((Player)players.elementAt(i)).area != null) {
                humans.addElement(players.elementAt(i));
            }
        }
        for (int i = 0; i < humans.size(); ++i) {
            Player h = (Player)humans.elementAt(i);
            if (tick % 40 == 30 && botPresent) {
                h.send(LEAVE, bot.id);
            } else if (tick % 40 == 34) {
                h.send(JOIN, bot.city());
            }
        }
        botPresent = tick % 40 < 30 || tick % 40 >= 34;
        if (!botPresent || humans.size() == 0) {
            return;
        }
        byte[] ground = null;
        if (tick % 5 == 2) {
            groundAmount = groundAmount == 0 ? 5 : groundAmount - 1;
            ground = groundAmount == 5 ? enc((byte)1, 7, GROUND_ITEM, 5, (short)200, (short)170) : enc(7, groundAmount);
        }
        bot.x = Math.max(60, Math.min(260, bot.x + random.nextInt(61) - 30));
        bot.y = Math.max(80, Math.min(220, bot.y + random.nextInt(41) - 20));
        bot.facing = random.nextInt(4);
        for (int i = 0; i < humans.size(); ++i) {
            Player h = (Player)humans.elementAt(i);
            h.send(MOVE, bot.id, (short)bot.x, (short)bot.y, (byte)bot.facing);
            if (tick % 4 == 0) {
                h.send(CHAT, bot.id, LINES[tick / 4 % LINES.length]);
            }
            if (tick % 4 == 3) {
                h.send(ACTION, bot.id, (byte)(tick % 12 == 3 ? 1 : tick % 12 == 7 ? 0 : 101));
            }
            if (ground != null) {
                h.send(groundAmount == 5 ? ADDTRADE : UPDTRADE, ground);
            }
            if (tick % 50 == 20) {
                h.send(REQUEST, bot.id, "Mira asks: shall we dance?");
            }
        }
    }

    static final int FARM = 90, PLANT = 91, USEITEM = 92, HARVEST = 93, COLLECT = 94, GATHER = 95, BUYLAND = 96,
            LANDOPT = 97, FANSWER = 98, FBUY = 99, FSELL = 100, LISTS = 101, SCENE = 102, PLANTED = 103, PLOT = 104,
            HARVESTED = 105, PRODUCT = 106, ADDITEM = 107, SOLD = 108, SALE = 109, FPROMPT = 110, FCONFIRM = 111,
            FMSG = 112, BUILDINGS = 113, FARMS = 114;
    static final int[][] CROPS = {{2, 10, 1}, {3, 15, 1}, {5, 25, 2}, {8, 40, 3}};
    static final int[][] KINDS = {{300, 5, 3, 30, 3, 10}, {100, 2, 2, 12, 6, 10}, {150, 3, 4, 20, 3, 3}, {200, 4, 5, 15, 20, 11}};
    static final int[][] FITEMS = {{0, 20, 1}, {0, 15, 1}, {0, 5, 0}, {0, 5, 0}, {0, 10, 0}, {0, 30, 1}};
    static final int[][] LANDS = {{6, 300, 3}, {12, 550, 5}};
    static Hashtable farms = new Hashtable();
    static int nextBuilding = 5000;

    static class FPlot {
        int crop = -1, health = 100, pick;
        long planted;
        boolean dry, weeds, pests;
        Vector helpers = new Vector();
    }

    static class FBuilding {
        int id = nextBuilding++, type, products, condition = 100;
        long born = System.currentTimeMillis(), last = born;
        boolean hungry;
    }

    static class Farm {
        int owner, barn = 1, field = 2, viewing, sale = -1;
        String name;
        int[] seeds = {3, 2, 0, 0}, products = new int[100], items = {2, 0, 5, 3, 2, 1};
        Vector plots = new Vector(), buildings = new Vector();
    }

    static Farm farmOf(int id, Player owner) {
        Farm f = (Farm)farms.get(Integer.valueOf(id));
        if (f != null || owner == null && id != bot.id) {
            return f;
        }
        f = new Farm();
        f.owner = id;
        f.name = (owner == null ? bot.name : owner.name) + "'s farm";
        long now = System.currentTimeMillis();
        for (int i = 0; i < (owner == null ? 6 : 12); ++i) {
            FPlot p = new FPlot();
            if (owner == null || i < 4) {
                p.crop = owner == null || i == 0 || i == 3 ? 0 : i;
                p.planted = now - (owner == null || i == 0 ? 150000 : i * 30000);
                p.dry = i == 2;
                p.weeds = p.pests = i == 3 && owner != null;
            }
            f.plots.addElement(p);
        }
        for (int t = 0; t < 5; ++t) {
            FBuilding b = new FBuilding();
            b.type = 50 + t - (t > 1 ? 1 : 0);
            b.products = t < 3 ? 1 : 0;
            b.hungry = t == 0;
            b.condition = t == 2 ? 15 : 100;
            f.buildings.addElement(b);
        }
        farms.put(Integer.valueOf(id), f);
        if (owner != null) {
            owner.money[1] += 280;
            owner.money[2] += 10;
            owner.send(PLAYER, owner.city(), owner.money[0], owner.money[1], owner.money[2]);
        }
        return f;
    }

    static byte[] plotBytes(FPlot p, long now) {
        return enc((short)p.crop, (int)(p.crop == -1 ? 0 : (now - p.planted) / 1000), (byte)p.health, (byte)p.pick, p.dry, p.weeds, p.pests);
    }

    static byte[] buildingBytes(Farm f, FBuilding b, long now) {
        int[] kind = KINDS[b.type - 50];
        int col = kind[4];
        for (int i = 0; i < f.buildings.indexOf(b); ++i) {
            col += ((FBuilding)f.buildings.elementAt(i)).type == b.type ? 2 : 0;
        }
        col += (col > 2 ? f.barn : 0) + (col > 9 ? f.field : 0);
        long period = kind[2] * 60000L;
        int n = (int)((now - b.last) / period);
        b.products = Math.min(3, b.products + n);
        b.last += n * period;
        return enc(b.id, (short)b.type, (short)(col * 24 + 12), (short)(kind[5] * 24 + 20), (int)((now - b.born) / 1000),
                (short)b.condition, (byte)b.products, b.hungry, false, b.products > 0);
    }

    static byte[] list(Vector parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(parts.size());
        for (int i = 0; i < parts.size(); ++i) {
            byte[] r = (byte[])parts.elementAt(i);
            o.write(r, 0, r.length);
        }
        return o.toByteArray();
    }

    static byte[] stock(int[] counts, int base) {
        Vector v = new Vector();
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] > 0) {
                v.addElement(enc((short)(base + i), counts[i]));
            }
        }
        return list(v);
    }

    static void lists(Player c, Farm f) {
        c.send(LISTS, stock(f.seeds, 0), stock(f.products, 0), stock(f.items, 111), stock(f.items, 111));
    }

    static void scene(Player c, Farm f, long now) {
        Vector p = new Vector(), b = new Vector();
        for (int i = 0; i < f.plots.size(); ++i) {
            p.addElement(plotBytes((FPlot)f.plots.elementAt(i), now));
        }
        for (int i = 0; i < f.buildings.size(); ++i) {
            b.addElement(buildingBytes(f, (FBuilding)f.buildings.elementAt(i), now));
        }
        c.send(SCENE, f.owner, (byte)f.barn, (byte)f.field, list(p), list(b));
    }

    static void note(Player c, int farm, int currency, String text) {
        c.send(FMSG, farm, c.money[currency], (byte)currency, text);
    }

    static void help(final Player c, final int farm, final int plot) {
        daemon(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                synchronized (GameServer.class) {
                    c.send(HARVESTED, plot, 1);
                    note(c, farm, 1, "Thank you for helping! +5 coins");
                }
            }
        });
    }

    static boolean farm(Player c, int type, DataInputStream in) throws IOException {
        if (type < FARM || type > FSELL) {
            return false;
        }
        int a = in.readInt(), b = in.readInt(), d = in.readInt();
        long now = System.currentTimeMillis();
        Farm me = farmOf(c.id, c);
        Farm f = farmOf(type == FBUY || type == FSELL ? c.id : a, null);
        if (f == null) {
            c.notice("This farm was not found.");
            return true;
        }
        FPlot p = b >= 0 && b < f.plots.size() ? (FPlot)f.plots.elementAt(b) : null;
        FBuilding bl = null;
        for (int i = 0; i < f.buildings.size(); ++i) {
            FBuilding x = (FBuilding)f.buildings.elementAt(i);
            bl = x.id == (type == FANSWER ? me.sale : b) ? x : bl;
        }
        switch (type) {
        case FARM: {
            leave(c);
            me.viewing = a;
            farmOf(bot.id, null);
            Vector v = new Vector();
            for (java.util.Enumeration e = farms.elements(); e.hasMoreElements();) {
                Farm x = (Farm)e.nextElement();
                v.addElement(enc(x.owner, (short)(x.owner % 1000), x.name));
            }
            c.send(FARMS, list(v));
            lists(c, me);
            scene(c, f, now);
            break;
        }
        case PLANT:
            if (d >= 0 && me.seeds[d] <= 0) {
                note(c, a, 1, "You have no seeds of this kind.");
                break;
            }
            me.seeds[Math.max(d, 0)] -= d >= 0 ? 1 : 0;
            p.crop = d;
            p.planted = now;
            p.health = 100;
            p.pick = 0;
            p.weeds = p.pests = false;
            p.helpers.removeAllElements();
            c.send(PLANTED, b, (short)d);
            break;
        case USEITEM:
            if (d != 100 && me.items[d - 111]-- <= 0) {
                me.items[d - 111] = 0;
                note(c, a, 1, "You have none of this item.");
                break;
            }
            if (p != null) {
                p.dry &= d != 100;
                p.planted -= d == 111 ? 30000 : 0;
                p.weeds &= d != 112;
                p.pests &= d != 112;
                p.health = Math.min(100, p.health + (d == 100 ? 0 : d == 116 ? 20 : 10));
                c.send(PLOT, b, plotBytes(p, now));
            } else if (bl != null) {
                bl.hungry = false;
                bl.condition = Math.min(100, bl.condition + (d == 116 ? 50 : 10));
                c.send(BUILDINGS, (byte)1, buildingBytes(f, bl, now));
            }
            lists(c, me);
            break;
        case HARVEST: {
            boolean ripe = p.crop != -1 && p.pick != 100 && now - p.planted >= CROPS[p.crop][0] * 60000L;
            if (f == me && ripe) {
                me.products[p.crop] += 2 + p.crop;
                p.pick = 100;
                c.send(HARVESTED, b, 2 + p.crop);
            } else if (f == me) {
                c.send(PLOT, b, plotBytes(p, now));
            } else if (ripe && !p.helpers.contains(Integer.valueOf(c.id))) {
                p.helpers.addElement(Integer.valueOf(c.id));
                c.money[1] += 5;
                ++me.products[p.crop];
                help(c, a, b);
            } else {
                c.send(HARVESTED, b, 0);
                note(c, a, 1, ripe ? "You have already helped here." : "Nothing to help with here.");
            }
            break;
        }
        case COLLECT:
        case GATHER:
            buildingBytes(f, bl, now);
            if (bl.products > 0 || type == GATHER) {
                me.products[bl.type] += bl.products;
                c.send(PRODUCT, b, bl.products);
                bl.products = 0;
                bl.hungry = true;
            } else {
                me.sale = b;
                c.send(FPROMPT, (byte)1, "Nothing to collect. Sell it for " + KINDS[bl.type - 50][0] / 2 + " coins?");
            }
            break;
        case FANSWER:
            if (b == 1 && bl != null && f == me) {
                f.buildings.removeElement(bl);
                c.money[1] += KINDS[bl.type - 50][0] / 2;
                c.send(SALE, bl.id, c.money[1]);
            }
            me.sale = -1;
            break;
        case BUYLAND:
            c.send(FCONFIRM, LANDS[0][0] + " more plots: " + LANDS[0][1] + " coins or " + LANDS[0][2] + " cash");
            break;
        case LANDOPT:
        case FBUY: {
            int id = type == LANDOPT ? 200 : a, qty = type == LANDOPT ? 1 : b, cur = type == LANDOPT ? b : d;
            int cost = qty * (id < 4 ? CROPS[id][cur] : id < 54 ? KINDS[id - 50][cur - 1] : id < 117 ? FITEMS[id - 111][cur] : LANDS[id - 200][cur]);
            if (c.money[cur] < cost || cost == 0) {
                note(c, me.viewing, cur, "You don't have enough " + (cur == 1 ? "coins." : "cash."));
                break;
            }
            c.money[cur] -= cost;
            if (id < 4 || id >= 111 && id < 200) {
                int[] stock = id < 4 ? me.seeds : me.items;
                stock[id < 4 ? id : id - 111] += qty;
                c.send(ADDITEM, (short)id, qty, c.money[cur], (byte)cur);
                break;
            }
            if (id < 54) {
                bl = new FBuilding();
                bl.type = id;
                me.buildings.addElement(bl);
                c.send(BUILDINGS, (byte)1, buildingBytes(me, bl, now));
            } else {
                for (int i = 0; i < LANDS[id - 200][0]; ++i) {
                    me.plots.addElement(new FPlot());
                }
                ++me.field;
            }
            note(c, me.viewing, cur, "Thank you for your purchase.");
            if (id >= 200 && type == FBUY) {
                scene(c, me, now);
            }
            break;
        }
        case FSELL: {
            int[] stock = a < 100 ? me.products : me.items;
            int i = a < 100 ? a : a - 111;
            int earned = stock[i] * (a < 4 ? CROPS[a][1] * 2 : a < 100 ? KINDS[a - 50][3] : FITEMS[i][1] / 2);
            stock[i] = 0;
            c.money[1] += earned;
            c.send(SOLD, earned, c.money[1], (short)a);
            lists(c, me);
            break;
        }
        }
        return true;
    }

    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    }
                } catch (IOException e) {
                }
            }
        });
        daemon(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
                    synchronized (GameServer.class) {
                        botTick();
                    }
                }
            }
        });
        return server;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void serve(Socket s) {
        Player c = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            c = new Player(new DataOutputStream(s.getOutputStream()));
            synchronized (GameServer.class) {
                c.id = nextId++;
                c.name = "Player" + c.id;
                players.addElement(c);
            }
            while (true) {
                int type = in.readByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                synchronized (GameServer.class) {
                    try {
                        handle(c, type, new DataInputStream(new ByteArrayInputStream(payload)));
                    } catch (Exception e) {
                        c.notice("That can't be done now.");
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            synchronized (GameServer.class) {
                if (c != null) {
                    quit(c);
                    leave(c);
                    players.removeElement(c);
                }
            }
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("GameServer on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
