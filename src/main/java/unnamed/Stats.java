/*
 * A player's level and five attribute values, as StatsRow shows them.
 */
package unnamed;

public final class Stats {
    public int level;
    public int strength;
    public int agility;
    public int stamina;
    public int intellect;
    public int charisma;
}
