package unnamed;

// a crop: ids below 50; it ripens in growMinutes and stays ripe for ripeMinutes; frameIds per stage 0-6
public final class CropDef {
    public int id;
    public String name;
    public short iconId;
    public int growMinutes;
    public int ripeMinutes;
    public int[] prices;
    public int[] frameIds = new int[7];

    public CropDef(int id, String name, int iconId, int growMinutes, int ripeMinutes, int coins, int cash) {
        this.id = id;
        this.name = name;
        this.iconId = (short) iconId;
        this.growMinutes = growMinutes;
        this.ripeMinutes = ripeMinutes;
        prices = new int[] {coins, cash};
        for (int i = 0; i < 7; ++i) {
            frameIds[i] = id * 7 + i;
        }
    }
}
