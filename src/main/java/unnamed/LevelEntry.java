package unnamed;

// a level of SelectSlotAction's list
final class LevelEntry {
    public byte id;
}
