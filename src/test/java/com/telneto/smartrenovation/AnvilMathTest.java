/*
 * Checks AnvilMath.combine against the game's anvil rules, along with the prior-work helpers.
 * combine takes a left item, a right item, a creative flag and optionally a new name. It returns a
 * CombineResult holding the status, the cost split into prior work and material, the result stack
 * and the next prior-work penalty.
 */
package com.telneto.smartrenovation;

import static com.telneto.smartrenovation.TestGame.book;
import static com.telneto.smartrenovation.TestGame.stack;
import static com.telneto.smartrenovation.TestGame.sword;
import static example.AnvilExample.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telneto.smartrenovation.anvil.AnvilMath;
import com.telneto.smartrenovation.anvil.CombineResult;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

class AnvilMathTest {

    /**
     * Reads an enchantment's level the way crafting sees it, 0 when absent.
     */
    static int level(ItemStack stack, Holder<Enchantment> e) {
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(e);
    }

    @Test
    void combineAndPriorWorkHelpersAnswerAsTheGame() {
        // Sharpness IV on both sides gives V, paid as 5 levels at weight 1; the cost is 8 = prior
        // work 3 + 5, and the next penalty is 2 × 3 + 1 = 7.
        CombineResult result = AnvilMath.combine(sword(3), book(Enchantments.SHARPNESS, 4, 0), false);
        assertEquals(CombineResult.Status.OK, result.status());
        assertEquals(8, result.cost());
        assertEquals(3, result.priorWork());
        assertEquals(5, result.materialCost());
        assertEquals(7, result.nextPriorWork());
        assertEquals(5, level(result.result(), Enchantments.SHARPNESS));
        assertEquals(7, AnvilMath.priorWorkCost(result.result()));

        CombineResult renamed = AnvilMath.combine(sword(3), book(Enchantments.SHARPNESS, 4, 0), false, "Blade");
        // Renaming adds one level: 8 + 1 = 9.
        assertEquals(9, renamed.cost());
        assertEquals(Component.literal("Blade"), renamed.result().getHoverName());

        assertEquals(0, AnvilMath.priorWorkCost(ItemStack.EMPTY));
        // 2 × 7 + 1 = 15.
        assertEquals(15, AnvilMath.nextPriorWorkCost(7));
        // Penalties 0, 1, 3, 7, 15 and 31 each allow one more use, so 0 leaves six and 31 leaves
        // one; 40 and a negative value leave none.
        assertEquals(6, AnvilMath.repairsLeft(stack(Items.DIAMOND_SWORD, 0, 0)));
        assertEquals(1, AnvilMath.repairsLeft(stack(Items.DIAMOND_SWORD, 0, 31)));
        assertEquals(0, AnvilMath.repairsLeft(stack(Items.DIAMOND_SWORD, 0, 40)));
        assertEquals(0, AnvilMath.repairsLeft(stack(Items.DIAMOND_SWORD, 0, -1)));
    }

    @Test
    void eachFailureHasItsStatus() {
        ItemStack undamaged = stack(Items.DIAMOND_SWORD, 0, 0);
        // An empty base, a different tool, or a right item that neither repairs nor adds anything
        // each fail with a status of their own.
        assertEquals(CombineResult.Status.NO_BASE, AnvilMath.combine(ItemStack.EMPTY, undamaged, false).status());
        assertEquals(CombineResult.Status.INCOMPATIBLE,
                AnvilMath.combine(undamaged, new ItemStack(Items.DIAMOND_PICKAXE), false).status());
        assertEquals(CombineResult.Status.NOTHING_TO_DO,
                AnvilMath.combine(undamaged, new ItemStack(Items.DIAMOND), false).status());
        assertEquals(CombineResult.Status.NOTHING_TO_DO,
                AnvilMath.combine(undamaged, stack(Items.DIAMOND_SWORD, 0, 0), false).status());

        ItemStack dearBook = book(Enchantments.SHARPNESS, 4, 7);
        // Prior work 31 + 7 = 38 plus 5 for Sharpness gives 43, at or above 40, so survival gets
        // no result while creative pays the same 43.
        CombineResult tooExpensive = AnvilMath.combine(sword(31), dearBook, false);
        assertEquals(CombineResult.Status.TOO_EXPENSIVE, tooExpensive.status());
        assertEquals(43, tooExpensive.cost());
        assertEquals(38, tooExpensive.priorWork());
        assertEquals(5, tooExpensive.materialCost());
        assertTrue(tooExpensive.result().isEmpty());

        CombineResult creative = AnvilMath.combine(sword(31), dearBook, true);
        assertTrue(creative.ok());
        assertEquals(43, creative.cost());
    }

    @Test
    void materialRepairsAQuarterPerItemUntilWhole() {
        // A quarter of the diamond sword's 1561 is 390: two diamonds take 1500 down to 720 for 2
        // levels, and ten stop after four, once the 1500 is used up, costing 4.
        CombineResult two = AnvilMath.combine(stack(Items.DIAMOND_SWORD, 1500, 0), new ItemStack(Items.DIAMOND, 2), false);
        assertEquals(720, two.result().getDamageValue());
        assertEquals(2, two.cost());
        CombineResult many = AnvilMath.combine(stack(Items.DIAMOND_SWORD, 1500, 0), new ItemStack(Items.DIAMOND, 10), false);
        assertEquals(0, many.result().getDamageValue());
        assertEquals(4, many.cost());
    }

    @Test
    void mergingTwoItemsAddsTheirDurabilityWithABonus() {
        // The iron swords keep 100 and 80 of 250; their sum plus a bonus of 30 leaves 40 damage,
        // for a repair cost of 2.
        CombineResult merged = AnvilMath.combine(stack(Items.IRON_SWORD, 150, 0), stack(Items.IRON_SWORD, 170, 0), false);
        assertEquals(40, merged.result().getDamageValue());
        assertEquals(2, merged.cost());
    }

    @Test
    void enchantmentsMergeCapAndPayByWeight() {
        ItemStack sharpV = enchanted(stack(Items.DIAMOND_SWORD, 0, 0), Enchantments.SHARPNESS, 5);
        // Two level V stay at the cap of 5 and pay 5; a lower level on the right leaves III and
        // pays for the 3 levels kept.
        CombineResult capped = AnvilMath.combine(sharpV, book(Enchantments.SHARPNESS, 5, 0), false);
        assertEquals(5, level(capped.result(), Enchantments.SHARPNESS));
        assertEquals(5, capped.cost());
        CombineResult higherWins = AnvilMath.combine(enchanted(stack(Items.DIAMOND_SWORD, 0, 0), Enchantments.UNBREAKING, 3),
                book(Enchantments.UNBREAKING, 1, 0), false);
        assertEquals(3, level(higherWins.result(), Enchantments.UNBREAKING));
        assertEquals(3, higherWins.cost());

        // A book halves the weight: Mending 4 becomes 2, and Sharpness 1 stays 1.
        assertEquals(2, AnvilMath.combine(stack(Items.DIAMOND_SWORD, 0, 0), book(Enchantments.MENDING, 1, 0), false).cost());
        assertEquals(4, AnvilMath.combine(stack(Items.DIAMOND_SWORD, 0, 0),
                enchanted(stack(Items.DIAMOND_SWORD, 0, 0), Enchantments.MENDING, 1), false).cost());
        assertEquals(1, AnvilMath.combine(stack(Items.DIAMOND_SWORD, 0, 0), book(Enchantments.SHARPNESS, 1, 0), false).cost());

        // Smite conflicts with Sharpness: 1 for the conflict, 3 for Unbreaking III.
        ItemStack mixed = enchanted(book(Enchantments.SMITE, 5, 0), Enchantments.UNBREAKING, 3);
        // Smite is dropped while Unbreaking goes through; a Smite book alone changes nothing.
        CombineResult conflict = AnvilMath.combine(sharpV, mixed, false);
        assertEquals(4, conflict.cost());
        assertEquals(0, level(conflict.result(), Enchantments.SMITE));
        assertEquals(CombineResult.Status.NOTHING_TO_DO,
                AnvilMath.combine(sharpV, book(Enchantments.SMITE, 5, 0), false).status());

        // A creative player may put a sword's enchantment on a pickaxe.
        ItemStack pickaxe = stack(Items.DIAMOND_PICKAXE, 0, 0);
        // Sharpness does not fit a pickaxe in survival, but the creative flag lets it on.
        assertEquals(CombineResult.Status.NOTHING_TO_DO, AnvilMath.combine(pickaxe, book(Enchantments.SHARPNESS, 1, 0), false).status());
        assertTrue(AnvilMath.combine(pickaxe, book(Enchantments.SHARPNESS, 1, 0), true).ok());
    }

    @Test
    void aStackedLeftItemCostsTheLimit() {
        ItemStack books = enchanted(new ItemStack(Items.ENCHANTED_BOOK, 2), Enchantments.UNBREAKING, 1);
        // Two stacked books on the left are charged 40, which is too expensive.
        CombineResult stacked = AnvilMath.combine(books, book(Enchantments.MENDING, 1, 0), false);
        assertEquals(CombineResult.Status.TOO_EXPENSIVE, stacked.status());
        assertEquals(40, stacked.cost());
    }

    @Test
    void renamingCostsOneAndAPureRenameIsHeldAt39() {
        ItemStack named = stack(Items.DIAMOND_SWORD, 0, 0);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Blade"));
        // The same name is no change; a blank name removes the custom name for 1.
        assertEquals(CombineResult.Status.NOTHING_TO_DO, AnvilMath.combine(named, ItemStack.EMPTY, false, "Blade").status());
        CombineResult cleared = AnvilMath.combine(named, ItemStack.EMPTY, false, " ");
        assertEquals(1, cleared.cost());
        assertFalse(cleared.result().has(DataComponents.CUSTOM_NAME));

        // At prior work 63 the rename would cost 63 + 1 = 64, so a pure rename is held at 39 and
        // leaves the penalty at 63.
        CombineResult worn = AnvilMath.combine(stack(Items.DIAMOND_SWORD, 0, 63), ItemStack.EMPTY, false, "Old");
        assertEquals(39, worn.cost());
        assertEquals(63, worn.nextPriorWork());
    }

    @Test
    void nextPriorWorkStepsFromTheHigherSide() {
        // The book's 7 is higher than the sword's 3, so the next penalty is 2 × 7 + 1 = 15.
        assertEquals(15, AnvilMath.combine(stack(Items.DIAMOND_SWORD, 0, 3), book(Enchantments.UNBREAKING, 1, 7), false)
                .nextPriorWork());
    }
}
