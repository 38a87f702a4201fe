// Stand-in for the game's enchantments: the few that the example and tests use, with the game's figures; not part of the mod.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Enchantments {
    private static final Set<Item> SWORDS = Set.of(Items.DIAMOND_SWORD, Items.IRON_SWORD);
    private static final Set<Item> DAMAGEABLE = Set.of(Items.DIAMOND_SWORD, Items.IRON_SWORD, Items.DIAMOND_PICKAXE);

    public static final Holder<Enchantment> SHARPNESS = new Holder<>(new Enchantment("Sharpness", 5, 1, SWORDS, "damage"));
    public static final Holder<Enchantment> SMITE = new Holder<>(new Enchantment("Smite", 5, 2, SWORDS, "damage"));
    public static final Holder<Enchantment> UNBREAKING = new Holder<>(new Enchantment("Unbreaking", 3, 2, DAMAGEABLE, null));
    public static final Holder<Enchantment> MENDING = new Holder<>(new Enchantment("Mending", 1, 4, DAMAGEABLE, null));

    private Enchantments() {
    }
}
