package unnamed;

import java.util.Vector;

public final class PacketHandler extends Controller implements PacketListener {
    private static PacketHandler instance = new PacketHandler();

    public static void init() {
        Session.state = 4;
        Tabs.current = 1;
        Layers.set(0, WorldMap.getInstance());
        NetworkManager.instance.handler = instance;
    }

    public final void handlePacket(Packet packet) {
        try {
            if (!Session.isValid(packet.data().readByte(), packet.data().readByte())) {
                return;
            }

            switch (packet.type) {
                case 20: {
                    byte count = packet.data().readByte();
                    Vector items = new Vector();

                    for (int i = 0; i < 13; ++i) {
                        items.addElement(new ParcelItem(packet.data().readByte()));
                    }

                    int parcelId = packet.data().readInt();
                    main.instance.closeDialog();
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
                    int itemId = packet.data().readInt();
                    byte count;
                    byte[] vals = new byte[count = packet.data().readByte()];

                    for (int i = 0; i < count; ++i) {
                        vals[i] = packet.data().readByte();
                    }

                    int parcelId = packet.data().readInt();
                    Session.dirty = true;
                    WorldMap.getInstance().updateParcel(itemId, vals, parcelId);
                    WorldMap.getInstance().refresh();
                    return;
                }
                case 49: {
                    int parcelId = packet.data().readInt();
                    int itemId = packet.data().readInt();
                    boolean castle = packet.data().readBoolean();
                    WorldMap.getInstance().setOwner(parcelId, itemId, castle);
                    return;
                }
                case 50: {
                    WorldMap.getInstance().waiting = false;
                    WorldMap.getInstance();
                    WorldMap.reset();

                    if (packet.data().available() > 0) {
                        int owner = packet.data().readInt();
                        int len = packet.data().readByte();
                        byte[] price = new byte[len];

                        for (int i = 0; i < len; ++i) {
                            price[i] = packet.data().readByte();
                        }

                        WorldMap.getInstance().setParcel(owner, price);
                        return;
                    }

                    break;
                }
                case 51: {
                    int parcelId = packet.data().readInt();
                    byte x = packet.data().readByte();
                    int itemId = packet.data().readInt();
                    int y = packet.data().readInt();
                    WorldMap.getInstance();
                    WorldMap.placeObject(parcelId, x, itemId, y);
                    return;
                }
                case 53: {
                    int p = packet.data().readInt();
                    byte[] characterBytes = new byte[13];

                    try {
                        for (int i = 0; i < 13; ++i) {
                            characterBytes[i] = packet.data().readByte();
                        }
                    } catch (Exception e) {
                        characterBytes = null;
                    }

                    main.instance.closeDialog();
                    WorldMap.getInstance();
                    WorldMap.reset();

                    if (characterBytes != null) {
                        WorldMap.getInstance().setParcel(p, characterBytes);
                    }

                    Session.showMessage(p, Text.parcelInfo);
                    return;
                }
                case 54: {
                    String msg = packet.data().readUTF();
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
