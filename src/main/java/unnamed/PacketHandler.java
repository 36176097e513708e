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
            if (!Session.isValid(packet.reader().readByte(), packet.reader().readByte())) {
                return;
            }

            switch (packet.type) {
                case 20: {
                    byte count = packet.reader().readByte();
                    Vector items = new Vector();

                    for (int i = 0; i < 13; ++i) {
                        items.addElement(new ParcelItem(packet.reader().readByte()));
                    }

                    int parcelId = packet.reader().readInt();
                    Game.popScreen();
                    Session.hideLoading();
                    WorldMap.getInstance().loadParcel(parcelId, count, items);
                    ParcelMenu menu = ParcelMenu.getInstance();
                    try {
                        menu.load((byte) 53);
                    } catch (Exception e) {
                    }
                    menu.show();
                    return;
                }
                case 21: {
                    int itemId = packet.reader().readInt();
                    byte count;
                    byte[] vals = new byte[count = packet.reader().readByte()];

                    for (int i = 0; i < count; ++i) {
                        vals[i] = packet.reader().readByte();
                    }

                    int parcelId = packet.reader().readInt();
                    Session.dirty = true;
                    WorldMap.getInstance().updateParcel(itemId, vals, parcelId);
                    WorldMap.getInstance().refresh();
                    return;
                }
                case 49: {
                    int parcelId = packet.reader().readInt();
                    int itemId = packet.reader().readInt();
                    boolean castle = packet.reader().readBoolean();
                    WorldMap.getInstance().setOwner(parcelId, itemId, castle);
                    return;
                }
                case 50: {
                    WorldMap.getInstance().waiting = false;
                    WorldMap.getInstance();
                    WorldMap.reset();

                    if (packet.reader().available() > 0) {
                        int owner = packet.reader().readInt();
                        int len = packet.reader().readByte();
                        byte[] price = new byte[len];

                        for (int i = 0; i < len; ++i) {
                            price[i] = packet.reader().readByte();
                        }

                        WorldMap.getInstance().setParcel(owner, price);
                        return;
                    }

                    break;
                }
                case 51: {
                    int parcelId = packet.reader().readInt();
                    byte x = packet.reader().readByte();
                    int itemId = packet.reader().readInt();
                    int y = packet.reader().readInt();
                    WorldMap.getInstance();
                    WorldMap.placeObject(parcelId, x, itemId, y);
                    return;
                }
                case 53: {
                    int p = packet.reader().readInt();
                    byte[] characterBytes = new byte[13];

                    try {
                        for (int i = 0; i < 13; ++i) {
                            characterBytes[i] = packet.reader().readByte();
                        }
                    } catch (Exception e) {
                        characterBytes = null;
                    }

                    Game.popScreen();
                    WorldMap.getInstance();
                    WorldMap.reset();

                    if (characterBytes != null) {
                        WorldMap.getInstance().setParcel(p, characterBytes);
                    }

                    Session.showMessage(p, Strings.parcelInfo);
                    return;
                }
                case 54: {
                    String msg = packet.reader().readUTF();
                    WorldMap.getInstance().showNotice(msg);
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
