/*
 * Decodes incoming packets for the world map and parcel screens. init sets the session and
 * inventory view into this mode, registers the world map as screen 0 and installs the single
 * shared instance as the network manager's handler. Each packet starts with two bytes checked by
 * Session.isValid, and a packet that fails the check is dropped. The packet type then decides how
 * the rest of the body is read, field by field in a fixed order, and which WorldMap, ParcelMenu or
 * Session calls receive it. Any exception while reading is printed and the packet is abandoned.
 */
package unnamed;

import java.util.Vector;

import main.Game;

public final class PacketHandler extends Controller implements PacketListener {
    private static PacketHandler instance = new PacketHandler();

    public static void init() {
        Session.state = 4;
        InventoryGridScreen.viewMode = 1;
        Navigator.register(0, WorldMap.getInstance());
        NetworkManager.instance.handler = instance;
    }

    public final void handlePacket(Packet packet) {
        try {
            // The two leading bytes are consumed here for every packet, so each case below starts
            // reading right after them.
            if (!Session.isValid(packet.reader().readByte(), packet.reader().readByte())) {
                return;
            }

            switch (packet.type) {
                case 20: {
                    byte players = packet.reader().readByte();
                    Vector items = new Vector();

                    // A parcel body carries exactly 13 item bytes, followed by the parcel id.
                    for (int i = 0; i < 13; ++i) {
                        items.addElement(new ParcelItem(packet.reader().readByte()));
                    }

                    int parcelId = packet.reader().readInt();
                    Game.popScreen();
                    Session.hideLoading();
                    WorldMap.getInstance().loadParcel(parcelId, players, items);
                    ParcelMenu menu = ParcelMenu.getInstance();
                    try {
                        // A failure to load the menu is ignored, so the menu is still shown.
                        menu.load((byte) 53);
                    } catch (Exception e) {
                    }
                    menu.show();
                    return;
                }
                case 21: {
                    int playerId = packet.reader().readInt();
                    byte count;
                    // The count byte sizes the array: a count of 3 reads three dice bytes before
                    // the trailing parcel id.
                    byte[] dice = new byte[count = packet.reader().readByte()];

                    for (int i = 0; i < count; ++i) {
                        dice[i] = packet.reader().readByte();
                    }

                    int parcelId = packet.reader().readInt();
                    Session.dirty = true;
                    WorldMap.getInstance().setMove(playerId, dice, parcelId);
                    WorldMap.getInstance().refresh();
                    return;
                }
                case 49: {
                    int parcelId = packet.reader().readInt();
                    int owner = packet.reader().readInt();
                    boolean castle = packet.reader().readBoolean();
                    WorldMap.getInstance().setOwner(parcelId, owner, castle);
                    return;
                }
                case 50: {
                    WorldMap.getInstance().waiting = false;
                    WorldMap.getInstance();
                    WorldMap.reset();

                    // The price fields are optional. An empty remainder only resets the map, while
                    // a non-empty one holds a parcel id, a length byte and that many bytes.
                    if (packet.reader().available() > 0) {
                        int parcelId = packet.reader().readInt();
                        int len = packet.reader().readByte();
                        byte[] price = new byte[len];

                        for (int i = 0; i < len; ++i) {
                            price[i] = packet.reader().readByte();
                        }

                        WorldMap.getInstance().setParcel(parcelId, price);
                        return;
                    }

                    break;
                }
                case 51: {
                    int parcelId = packet.reader().readInt();
                    byte x = packet.reader().readByte();
                    int objectId = packet.reader().readInt();
                    int y = packet.reader().readInt();
                    WorldMap.getInstance();
                    WorldMap.placeObject(parcelId, x, objectId, y);
                    return;
                }
                case 53: {
                    int parcelId = packet.reader().readInt();
                    byte[] info = new byte[13];

                    // A body shorter than 13 bytes is tolerated. info becomes null, the map is
                    // still reset and the message still shown, and only the parcel update is
                    // skipped.
                    try {
                        for (int i = 0; i < 13; ++i) {
                            info[i] = packet.reader().readByte();
                        }
                    } catch (Exception e) {
                        info = null;
                    }

                    Game.popScreen();
                    WorldMap.getInstance();
                    WorldMap.reset();

                    if (info != null) {
                        WorldMap.getInstance().setParcel(parcelId, info);
                    }

                    Session.showMessage(parcelId, Strings.parcelInfo);
                    return;
                }
                case 54: {
                    WorldMap.getInstance().showNotice(packet.reader().readUTF());
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
