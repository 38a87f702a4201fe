// Stand-in for the game's enchantment helper; not part of the mod.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** Every item of this stand-in can hold enchantments. */
    public static boolean canStoreEnchantments(ItemStack stack) {
        return !stack.isEmpty();
    }

    /** An enchanted book's stored enchantments, else the stack's own. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentOf(stack), ItemEnchantments.EMPTY);
    }

    /** Into the same component that {@link #getEnchantmentsForCrafting} reads. */
    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentOf(stack), enchantments);
    }

    private static DataComponentType<ItemEnchantments> componentOf(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
}
