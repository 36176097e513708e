package unnamed;

// a building or animal kind (ids 50-99, also the id of its product) or a piece of land; category 1 coop,
// 2 barn, 3 no growth, 4 pond; images are ImageRes ids, productIconId -1 for no harvest spot
public final class BuildingDef {
    public int id;
    public String name;
    public byte category;
    public int growMinutes;
    public String productName;
    public int productIconId;
    public short iconId;
    public int[] stageImageIds;
    public int[] prices;

    public BuildingDef(int id, String name, int category, int growMinutes, String productName, int productIconId, int iconId, int image, int coins, int cash) {
        this.id = id;
        this.name = name;
        this.category = (byte) category;
        this.growMinutes = growMinutes;
        this.productName = productName;
        this.productIconId = productIconId;
        this.iconId = (short) iconId;
        stageImageIds = new int[] {image, image + 1, image + 2};
        prices = new int[] {coins, cash};
    }
}
