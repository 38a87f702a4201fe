// Stand-in for the game's item; not part of the mod.
package net.minecraft.world.item;

/** A name, a maximum damage (0 when it takes none) and the material that repairs it (null for none). */
public class Item {
    private final String name;
    private final int maxDamage;
    private final Item repairMaterial;

    public Item(String name, int maxDamage, Item repairMaterial) {
        this.name = name;
        this.maxDamage = maxDamage;
        this.repairMaterial = repairMaterial;
    }

    public String getName() {
        return name;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Item getRepairMaterial() {
        return repairMaterial;
    }
}
