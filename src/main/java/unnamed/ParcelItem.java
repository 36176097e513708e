/*
 * Describes a land parcel as one text line. The kind always appears. Then come the owner, if any,
 * with the own player shown as the you label; a castle mark; and the object with its x,y position,
 * unless object is -1.
 */
package unnamed;

import main.GameMidlet;

// a parcel of the land game: kind, owner (player id, 0 none), castle, object
public final class ParcelItem {
    public byte kind;
    public int owner;
    public boolean castle;
    public int object = -1;
    public int objectX;
    public int objectY;

    public ParcelItem(byte kind) {
        this.kind = kind;
    }

    public String toString() {
        StringBuffer b = new StringBuffer(Strings.kindLabel).append(kind);
        if (owner != 0) {
            b.append(Strings.ownerLabel).append(owner == GameMidlet.player.id ? Strings.youLabel : String.valueOf(owner));
        }
        if (castle) {
            b.append(Strings.castleLabel);
        }
        if (object != -1) {
            b.append(Strings.objectLabel).append(object).append(' ').append(objectX).append(',').append(objectY);
        }
        return b.toString();
    }
}
