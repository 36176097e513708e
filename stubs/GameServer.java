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
            USE = 80, SCREEN = 81, GRID = 82, FACTION = 83;
    // item ids of the game's item table (ItemDatabase): worn at the start, in the bag, lying on the ground
    static final short[] START_ITEMS = {1, 2}, START_BAG = {3, 5};
    static final short GROUND_ITEM = 10;
    static final Vector MARKET = new Vector();
    // slot type of item n (-1 pet): a bought item takes the place of the worn one of its slot
    static final int[] SLOTS = {0, 10, 20, 10, 20, 30, 40, 50, 50, -1, 0, 0, 10};
    static final String[] OPTION_LABELS = {"Rest", "Train", "Explore"};
    static final String[] ENTRY_LABELS = {"Market", "Harbour", "Castle"};
    static final String[] ROUTE_LABELS = {"North gate", "South gate"};
    // rewards: type, kind, amount of gold
    static final int[][] REWARDS_TABLE = {{1, 1, 100}, {2, 1, 250}, {3, 1, 500}};
    static final String[] REWARD_LABELS = {"Daily visit", "First purchase", "Ten friends"};
    static final String[] LINES = {"Hello there!", "Nice weather today.", "Have you seen the market?", "Let's dance!"};

    static final byte[] NONE = {0};
    static Vector players = new Vector();
    static Player bot = new Player(null);
    static boolean botPresent = true;
    static int nextId = 1001, tick, groundAmount = 5;
    static Random random = new Random(7);

    // a connected game, or Mira (no socket)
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
        bot.id = 2000000001;
        bot.name = "Mira";
        bot.x = 180;
        bot.faction = 1;
        for (int i = 3; i <= 12; ++i) {
            MARKET.addElement(Integer.valueOf(i));
        }
        bot.items.setElementAt(Integer.valueOf(3), 0);
    }

    // Integer int, Short short, Byte byte, Boolean boolean, String UTF, byte[] as is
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

    // the others in c's area; Mira is in every area while present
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
        // map extras: an item on the ground, Mira's buffs, badge and level, a map event
        if (groundAmount > 0) {
            c.send(ADDTRADE, (byte)1, 7, GROUND_ITEM, groundAmount, (short)200, (short)170);
        }
        c.send(BUFFS, bot.id, (byte)2, (short)1, (short)2);
        c.send(BADGE, bot.id, (short)3);
        c.send(LEVEL, bot.id, (byte)bot.petLevel);
        c.send(EVENT, 1, (short)60, (short)60);
        if (type == 10) {
            byte[] tiles = new byte[20 * 15];
            for (int i = 0; i < tiles.length; ++i) {
                // trees around, a path across, grass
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
        case SCREEN:
            leave(c);
            c.send(STATE, (byte)8);
            break;
        case MOVE:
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
            Player p = find(in.readInt());
            if (type == VIEW) {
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
            // Mira accepts at once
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
            c.send(ITEMS, (byte)0, 0, "Trade with " + p.name, shorts(p.items), 1, NONE, NONE);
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
                    byte[] e = enc(new Object[] {Short.valueOf((short)r[0]), Byte.valueOf((byte)r[1]), REWARD_LABELS[i], Integer.valueOf(r[2])});
                    b.write(e, 0, e.length);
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
            c.notice("Done.");
            break;
        case FACTION:
            c.faction = in.readInt();
            c.send(PLAYER, c.city(), c.money[0], c.money[1], c.money[2]);
            break;
        default:
            c.notice("Unknown request " + type + ".");
        }
    }

    // Mira: walks, talks, acts, leaves and comes back; the item on the ground moves; she sends a request now and then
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
        // the item on the ground (route 7) gets fewer, and is put back when none is left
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
            if (tick % 6 == 3) {
                h.send(ACTION, bot.id, (byte)(tick % 12 == 3 ? 1 : 101));
            }
            if (ground != null) {
                h.send(groundAmount == 5 ? ADDTRADE : UPDTRADE, ground);
            }
            if (tick % 50 == 20) {
                h.send(REQUEST, bot.id, "Mira asks: shall we dance?");
            }
        }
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
