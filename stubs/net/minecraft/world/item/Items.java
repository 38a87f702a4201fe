// Stand-in for the game's items: the few that the example and tests use, with the game's figures; not part of the mod.
package net.minecraft.world.item;

public final class Items {
    public static final Item DIAMOND = new Item("Diamond", 0, null);
    public static final Item IRON_INGOT = new Item("Iron Ingot", 0, null);
    public static final Item ENCHANTED_BOOK = new Item("Enchanted Book", 0, null);
    public static final Item DIAMOND_SWORD = new Item("Diamond Sword", 1561, DIAMOND);
    public static final Item DIAMOND_PICKAXE = new Item("Diamond Pickaxe", 1561, DIAMOND);
    public static final Item IRON_SWORD = new Item("Iron Sword", 250, IRON_INGOT);

    private Items() {
    }
}
