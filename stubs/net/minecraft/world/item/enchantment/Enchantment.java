// Stand-in for the game's enchantment; not part of the mod.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A name, a maximum level, an anvil cost, the items it applies to, and a group: two enchantments
 * of the same group exclude each other.
 */
public class Enchantment {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final String name;
    private final int maxLevel;
    private final int anvilCost;
    private final Set<Item> items;
    private final String exclusiveGroup;

    public Enchantment(String name, int maxLevel, int anvilCost, Set<Item> items, String exclusiveGroup) {
        this.name = name;
        this.maxLevel = maxLevel;
        this.anvilCost = anvilCost;
        this.items = items;
        this.exclusiveGroup = exclusiveGroup;
    }

    /** Whether the stack's item is one this enchantment applies to. */
    public boolean canEnchant(ItemStack stack) {
        return items.contains(stack.getItem());
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getAnvilCost() {
        return anvilCost;
    }

    /** Two different enchantments, neither of which excludes the other. */
    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        String group = a.value().exclusiveGroup;
        return !a.equals(b) && (group == null || !group.equals(b.value().exclusiveGroup));
    }

    /** The name, with the level in Roman numerals when the maximum level is above 1. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Enchantment e = enchantment.value();
        if (e.maxLevel <= 1) {
            return Component.literal(e.name);
        }
        return Component.literal(e.name + " " + (level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : level));
    }
}
