/*
 * Tests RepairPlanner. plan searches the candidate items for the cheapest tree of combines onto
 * the base, while sequential combines them one by one in list order. Both give an empty Optional
 * when they find no usable result.
 */
package com.telneto.smartrenovation;

import static com.telneto.smartrenovation.TestGame.book;
import static com.telneto.smartrenovation.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telneto.smartrenovation.anvil.RepairPlan;
import com.telneto.smartrenovation.anvil.RepairPlanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

class RepairPlannerTest {

    /**
     * In order: sword + Mending (0 + 7 + 2 = 9, prior work 15), then + Unbreaking (15 + 3 = 18): 27.
     * The plan takes Unbreaking first (3, prior work 1), then Mending (1 + 7 + 2 = 10): 13.
     */
    @Test
    void planFindsTheCheapestTreeAndSequentialCombinesInOrder() {
        ItemStack sword = stack(Items.DIAMOND_SWORD, 0, 0);
        List<ItemStack> candidates = List.of(book(Enchantments.MENDING, 1, 7), book(Enchantments.UNBREAKING, 3, 0));

        // 13 against 27 in order; the dearest step is Mending's 10.
        RepairPlan plan = RepairPlanner.plan(sword, candidates, false).orElseThrow();
        assertEquals(13, plan.totalCost());
        assertEquals(10, plan.maxStepCost());
        assertEquals(2, plan.usedItems());
        assertEquals(0, plan.skippedItems());
        assertEquals(3, plan.steps().get(0).cost());
        // The first step puts the Unbreaking book on the sword.
        assertEquals(candidates.get(1), plan.steps().get(0).right());
        // leftFrom 0 feeds the first step's result in as the left item, and rightFrom -1 means the
        // right is a candidate, not an earlier result.
        assertEquals(0, plan.steps().get(1).leftFrom());
        assertEquals(-1, plan.steps().get(1).rightFrom());
        assertEquals(3, EnchantmentHelper.getEnchantmentsForCrafting(plan.result()).getLevel(Enchantments.UNBREAKING));
        assertEquals(1, EnchantmentHelper.getEnchantmentsForCrafting(plan.result()).getLevel(Enchantments.MENDING));

        RepairPlan inOrder = RepairPlanner.sequential(sword, candidates, false).orElseThrow();
        assertEquals(27, inOrder.totalCost());
        // Each step costs prior work plus enchantment weights: 9, then 15 + 3 = 18.
        assertEquals(List.of(9, 18), inOrder.steps().stream().map(RepairPlan.Step::cost).toList());
    }

    /** In order the second step costs 63 + 1; the plan puts the worn book last: 1 + (1 + 31 + 2). */
    @Test
    void planWorksWhereTheOrderIsTooExpensive() {
        List<ItemStack> candidates = List.of(book(Enchantments.MENDING, 1, 31), book(Enchantments.UNBREAKING, 1, 0));
        ItemStack sword = stack(Items.DIAMOND_SWORD, 0, 0);
        // Here sequential gives no plan because its second step is too expensive, while plan still
        // finds 35.
        assertTrue(RepairPlanner.sequential(sword, candidates, false).isEmpty());
        assertEquals(35, RepairPlanner.plan(sword, candidates, false).orElseThrow().totalCost());
    }

    /** Only the first eight candidates are searched, but every unused one counts as skipped. */
    @Test
    void onlyEightCandidatesAreSearchedAndTheRestCountAsSkipped() {
        ItemStack sword = stack(Items.DIAMOND_SWORD, 0, 0);
        List<ItemStack> candidates = new ArrayList<>(Collections.nCopies(8, new ItemStack(Items.DIAMOND)));
        candidates.add(book(Enchantments.UNBREAKING, 1, 0));
        // The undamaged sword gains nothing from diamonds, and the Unbreaking book is the ninth
        // candidate, beyond the search, so there is no plan.
        assertTrue(RepairPlanner.plan(sword, candidates, false).isEmpty());

        Collections.reverse(candidates);
        // Reversed, the book is searched first and used; the seven searched diamonds and the one
        // beyond count as 8 skipped.
        RepairPlan plan = RepairPlanner.plan(sword, candidates, false).orElseThrow();
        assertEquals(1, plan.usedItems());
        assertEquals(8, plan.skippedItems());
    }
}
