/*
 * A lazily created singleton with a contact Vector and a selected index, where -1 means none.
 * clear empties the list and leaves the selection alone; reset only clears the selection.
 */
package unnamed;

import java.util.Vector;

// the player's contacts
public final class ContactList {
    private static ContactList instance;
    public Vector contacts = new Vector();
    public int selected = -1;

    public static ContactList getInstance() {
        if (instance == null) {
            instance = new ContactList();
        }
        return instance;
    }

    public void clear() {
        contacts.removeAllElements();
    }

    public void reset() {
        selected = -1;
    }
}
