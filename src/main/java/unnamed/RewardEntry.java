/*
 * A reward's id, kind, name and value. find scans a Vector of entries for the first with the given
 * id and returns null when none matches.
 */
package unnamed;

import java.util.Vector;

public final class RewardEntry {
    public short id;
    public byte kind;
    public String name;
    public int value;

    public RewardEntry(short id, byte kind, String name, int value) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    public static RewardEntry find(Vector entries, short id) {
        for (int i = 0; i < entries.size(); ++i) {
            RewardEntry e = (RewardEntry) entries.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }
}
