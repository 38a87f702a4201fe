/*
 * Unit tests for Advice's rules on level changes, swap suggestions and plan saving, plus tests
 * that open an anvil in the test game and read AnvilAdvisor.current() or the drawn frame. In those
 * tests, settle lets the background plan search finish first. Tests that change the shared config
 * restore it in finally, so later tests see the usual values.
 */
package com.telneto.smartrenovation;

import static com.telneto.smartrenovation.TestGame.assertShows;
import static com.telneto.smartrenovation.TestGame.book;
import static com.telneto.smartrenovation.TestGame.find;
import static com.telneto.smartrenovation.TestGame.heldBack;
import static com.telneto.smartrenovation.TestGame.open;
import static com.telneto.smartrenovation.TestGame.player;
import static com.telneto.smartrenovation.TestGame.settle;
import static com.telneto.smartrenovation.TestGame.stack;
import static com.telneto.smartrenovation.TestGame.sword;
import static com.telneto.smartrenovation.TestGame.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telneto.smartrenovation.anvil.RepairPlan;
import com.telneto.smartrenovation.client.Advice;
import com.telneto.smartrenovation.client.AnvilAdvisor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/** The rules under the advice, the advisor and the panel. */
class AdvisorRulesTest {

    /**
     * Builds an Advice from the status, current cost, swapped cost, plan and in-order cost under
     * test; the other arguments are fixed, with 12 in second place, the level at which the first
     * test sees withPlayerLevel hand back the same object.
     */
    static Advice advice(Advice.Status status, int cost, int swappedCost, RepairPlan plan, int sequentialCost) {
        return new Advice(cost, 12, status, 0, 0, -1, 0, swappedCost, plan, Advice.PlanState.NONE, sequentialCost);
    }

    @Test
    void aLevelChangeReevaluatesOnlyTheStatusesThatDependOnIt() {
        Advice ok = advice(Advice.Status.OK, 12, -1, null, -1);
        // An unchanged level returns the same instance. At 11 the cost of 12 is out of reach,
        // going back up to 13 restores OK, and true as the second argument keeps OK even at level
        // 0. TOO_EXPENSIVE does not follow the level, so 50 leaves it as it is.
        assertSame(ok, ok.withPlayerLevel(12, false));
        assertEquals(Advice.Status.NOT_ENOUGH_LEVELS, ok.withPlayerLevel(11, false).status());
        assertEquals(Advice.Status.OK, ok.withPlayerLevel(11, false).withPlayerLevel(13, false).status());
        assertEquals(Advice.Status.OK, ok.withPlayerLevel(0, true).status());
        assertEquals(Advice.Status.TOO_EXPENSIVE,
                advice(Advice.Status.TOO_EXPENSIVE, 45, -1, null, -1).withPlayerLevel(50, false).status());
    }

    @Test
    void swapIsSuggestedWhenStrictlyCheaperOrWhenTheOrderIsBlocked() {
        // 9 under 10 is suggested and 10 against 10 is not; a blocked TOO_EXPENSIVE order suggests
        // the swap even at 50, while IMPOSSIBLE and BASE_ONLY do not.
        assertTrue(advice(Advice.Status.OK, 10, 9, null, -1).hasSwapSuggestion());
        assertFalse(advice(Advice.Status.OK, 10, 10, null, -1).hasSwapSuggestion());
        assertTrue(advice(Advice.Status.TOO_EXPENSIVE, 45, 50, null, -1).hasSwapSuggestion());
        assertFalse(advice(Advice.Status.IMPOSSIBLE, 0, -1, null, -1).hasSwapSuggestion());
        assertFalse(advice(Advice.Status.BASE_ONLY, 0, 5, null, -1).hasSwapSuggestion());
    }

    @Test
    void savingIsTheOrderCostLessThePlanWhenBothAreKnown() {
        // The plan's total here is 13, so the saving is 27 - 13 = 14 or 10 - 13 = -3; without an
        // in-order cost (-1) or without a plan it is 0.
        RepairPlan plan = new RepairPlan(List.of(), 13, 10, ItemStack.EMPTY, 2, 0, 0);
        assertEquals(14, advice(Advice.Status.OK, 3, -1, plan, 27).planSaving());
        assertEquals(-3, advice(Advice.Status.OK, 3, -1, plan, 10).planSaving());
        assertEquals(0, advice(Advice.Status.OK, 3, -1, plan, -1).planSaving());
        assertEquals(0, advice(Advice.Status.OK, 3, -1, null, 27).planSaving());
    }

    /**
     * Useful: the diamond (the sword is worn), Sharpness V (one level more), Unbreaking III and
     * Mending in the last main slot; the iron ingot is not. With room for three, the anvil's book,
     * Unbreaking (the most useful) and the diamond (the first of the rest) are taken.
     */
    @Test
    void candidatesAreTheMostUsefulMainSlotsAfterTheAnvilItem() throws InterruptedException {
        LocalPlayer player = player(30);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT));
        player.getInventory().setItem(1, new ItemStack(Items.DIAMOND));
        player.getInventory().setItem(2, book(Enchantments.SHARPNESS, 5, 0));
        player.getInventory().setItem(3, book(Enchantments.UNBREAKING, 3, 0));
        player.getInventory().setItem(35, book(Enchantments.MENDING, 1, 0));
        // Allows at most three candidates for this search; restored to 8 in finally so the shared
        // config is back for later tests.
        SmartRenovationConfig.get().maxPlanItems = 3;
        try {
            settle(open(sword(3), book(Enchantments.SHARPNESS, 4, 0)));
        } finally {
            SmartRenovationConfig.get().maxPlanItems = 8;
        }
        RepairPlan plan = AnvilAdvisor.current().plan();
        // Five useful candidates, counting the anvil's book, and three taken, so Sharpness V and
        // Mending are the two left out.
        assertEquals(2, plan.notConsidered());
        assertEquals(3, plan.usedItems() + plan.skippedItems());
        assertEquals(3, EnchantmentHelper.getEnchantmentsForCrafting(plan.result()).getLevel(Enchantments.UNBREAKING));
        // A damage under 1200 shows the diamond's repair reached the result.
        assertTrue(plan.result().getDamageValue() < 1200);
    }

    @Test
    void theRescueLineShowsWhenOnlyThePlanWorks() throws InterruptedException {
        LocalPlayer player = player(30);
        player.getInventory().setItem(0, book(Enchantments.UNBREAKING, 3, 0));
        player.getInventory().setItem(1, book(Enchantments.MENDING, 1, 0));
        // An undamaged sword and a diamond do nothing on their own, so only the inventory books
        // give a plan.
        assertShows(settle(open(stack(Items.DIAMOND_SWORD, 0, 0), new ItemStack(Items.DIAMOND))), true,
                tr("panel.plan_rescues"));
    }

    @Test
    void thePlanIsKeptWhenOnlyTheCostChanges() throws InterruptedException {
        TestGame.carrying();
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        settle(anvil);
        RepairPlan plan = AnvilAdvisor.current().plan();
        // Only the anvil's cost changes: the next frame shows 9 yet keeps the same plan object in
        // READY, so no new search starts.
        anvil.getMenu().setCost(9);
        anvil.frame(0, 0);
        assertEquals(9, AnvilAdvisor.current().currentCost());
        assertSame(plan, AnvilAdvisor.current().plan());
        assertEquals(Advice.PlanState.READY, AnvilAdvisor.current().planState());
    }

    @Test
    void aFailedSearchIsLoggedAndLeavesNoPlan() throws InterruptedException {
        // Its getAnvilCost throws, so the background search fails on the book in slot 0.
        Holder<Enchantment> broken = new Holder<>(new Enchantment("Broken", 1, 1, Set.of(Items.DIAMOND_SWORD), null) {
            @Override
            public int getAnvilCost() {
                throw new IllegalStateException("broken enchantment");
            }
        });
        player(30).getInventory().setItem(0, book(broken, 1, 0));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured to check that the exception reached the log, and restored in
        // finally.
        System.setErr(new PrintStream(log, true));
        try {
            settle(open(stack(Items.DIAMOND_SWORD, 0, 0), ItemStack.EMPTY));
        } finally {
            System.setErr(err);
        }
        assertEquals(Advice.PlanState.EMPTY, AnvilAdvisor.current().planState());
        assertTrue(log.toString().contains("broken enchantment"), log.toString());
    }

    /** The toggle's box is half open, from a pixel above the text, and exists only beside a plan. */
    @Test
    void theToggleCatchesClicksInsideItsBoxOnly() throws InterruptedException {
        player(30);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        GuiGraphicsExtractor computing = heldBack(anvil);
        GuiGraphicsExtractor.Text toggle = find(settle(anvil), "[+]");
        // While the search still runs, no toggle is drawn.
        assertTrue(computing.texts.stream().noneMatch(t -> t.text().equals("[+]")));
        // click gives false when the toggle takes the click and true when it goes on to the anvil;
        // the box spans x to x+17 and y-1 to y+8, so x+18, y+9 and x-1 miss it.
        assertFalse(anvil.click(toggle.x(), toggle.y() - 1));
        assertFalse(anvil.click(toggle.x() + 17, toggle.y() + 8));
        assertTrue(anvil.click(toggle.x() + 18, toggle.y()));
        assertTrue(anvil.click(toggle.x(), toggle.y() + 9));
        assertTrue(anvil.click(toggle.x() - 1, toggle.y()));
    }
}
