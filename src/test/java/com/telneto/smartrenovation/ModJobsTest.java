/*
 * End-to-end tests of the client mod. Each opens an anvil screen in the test game with given items
 * and player level, draws frames, and checks the panel's text, colours, layout and click handling,
 * plus AnvilAdvisor's shared advice. settle draws until the background plan search is done, and
 * heldBack draws while it is still running. Tests that change the shared config restore it in
 * finally.
 */
package com.telneto.smartrenovation;

import static com.telneto.smartrenovation.TestGame.CLIENT;
import static com.telneto.smartrenovation.TestGame.assertShows;
import static com.telneto.smartrenovation.TestGame.book;
import static com.telneto.smartrenovation.TestGame.carrying;
import static com.telneto.smartrenovation.TestGame.find;
import static com.telneto.smartrenovation.TestGame.heldBack;
import static com.telneto.smartrenovation.TestGame.open;
import static com.telneto.smartrenovation.TestGame.player;
import static com.telneto.smartrenovation.TestGame.settle;
import static com.telneto.smartrenovation.TestGame.stack;
import static com.telneto.smartrenovation.TestGame.sword;
import static com.telneto.smartrenovation.TestGame.tr;
import static example.AnvilExample.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telneto.smartrenovation.anvil.RepairPlan;
import com.telneto.smartrenovation.client.Advice;
import com.telneto.smartrenovation.client.AnvilAdvisor;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/** One test a job of the mod, started as Fabric starts it, with the anvil opened, drawn and clicked. */
class ModJobsTest {

    @Test
    void startHooksAnvilScreensOnlyAndKeepsAdviceAndPanelAcrossAResize() throws InterruptedException {
        player(30);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        GuiGraphicsExtractor.Text toggle = find(settle(anvil), "[+]");
        // The click lands on the toggle, so it is taken (false) and the plan expands.
        assertFalse(anvil.click(toggle.x(), toggle.y()));
        Advice advice = AnvilAdvisor.current();

        // Re-initialising at a new size keeps the same advice object and the expanded state, and
        // the title is drawn once, not twice.
        anvil.init(CLIENT, 640, 360);
        GuiGraphicsExtractor again = anvil.frame(0, 0);
        assertSame(advice, AnvilAdvisor.current());
        find(again, "[-]");
        assertEquals(1, again.texts.stream().filter(t -> t.text().equals(tr("panel.title"))).count());

        // A new anvil starts from IDLE advice and a collapsed plan.
        AnvilScreen fresh = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        assertEquals(Advice.Status.IDLE, AnvilAdvisor.current().status());
        find(settle(fresh), "[+]");

        // Any other screen draws nothing from the mod.
        Screen other = new Screen();
        CLIENT.setScreen(other);
        assertTrue(other.frame(0, 0).texts.isEmpty());

        SmartRenovationConfig.get().enabled = false;
        try {
            // With enabled off, even an anvil screen draws no panel.
            assertTrue(open(sword(3), book(Enchantments.SHARPNESS, 4, 0)).frame(0, 0).texts.isEmpty());
        } finally {
            SmartRenovationConfig.get().enabled = true;
        }
    }

    @Test
    void costAdviceFollowsTheLevelAndNamesEachFailure() {
        player(5);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        // Level 5 is short of the cost of 8, whose breakdown is 3, 0 and 5; raising the player's
        // level to 8 changes the line on the next frame without reopening.
        assertShows(anvil.frame(0, 0), true, tr("panel.cost_short", 8, 5), tr("panel.breakdown", 3, 0, 5));
        CLIENT.player.experienceLevel = 8;
        assertShows(anvil.frame(0, 0), true, tr("panel.cost", 8));

        // 43 reaches the limit, so the reason line shows 39 and the prior work 38. A pickaxe on a
        // sword is impossible and shows no breakdown.
        assertShows(open(sword(31), book(Enchantments.SHARPNESS, 4, 7)).frame(0, 0), true,
                tr("panel.too_expensive", 43), tr("panel.too_expensive_why", 39, 38));
        GuiGraphicsExtractor impossible = open(sword(3), new ItemStack(Items.DIAMOND_PICKAXE)).frame(0, 0);
        assertShows(impossible, true, tr("panel.impossible"));
        assertShows(impossible, false, tr("panel.breakdown", 3, 0, 0));
    }

    @Test
    void baseItemAloneShowsItsPenaltyAndUsesLeft() {
        player(30);
        // Prior work 7 allows three more uses (7, 15, 31); an untouched base with nothing to say
        // draws nothing.
        assertShows(open(stack(Items.DIAMOND_SWORD, 0, 7), ItemStack.EMPTY).frame(0, 0), true,
                tr("panel.base_penalty", 7, 3));
        assertTrue(open(stack(Items.DIAMOND_SWORD, 0, 0), ItemStack.EMPTY).frame(0, 0).texts.isEmpty());
    }

    /** Sharpness V moves 5 levels one way and none the other; both ways mend for 2. */
    @Test
    void swapIsSuggestedWhenCheaperOrWhenOnlyItWorks() {
        player(30);
        ItemStack sharp = enchanted(stack(Items.DIAMOND_SWORD, 1000, 0), Enchantments.SHARPNESS, 5);
        // Sharpness V on the right costs 2 for repair + 5 to move it = 7; with the sides swapped
        // it stays put and only the repair's 2 is paid.
        assertShows(open(stack(Items.DIAMOND_SWORD, 1000, 0), sharp).frame(0, 0), true, tr("panel.swap_cheaper", 2, 7));

        ItemStack loaded = enchanted(enchanted(enchanted(stack(Items.DIAMOND_SWORD, 1000, 15),
                Enchantments.SHARPNESS, 5), Enchantments.UNBREAKING, 3), Enchantments.MENDING, 1);
        // Prior work 15 + 15 = 30, plus 2 for repair and 15 for the three enchantments, makes 47,
        // which is too expensive; swapped, nothing moves, so 30 + 2 = 32.
        assertShows(open(stack(Items.DIAMOND_SWORD, 1000, 15), loaded).frame(0, 0), true,
                tr("panel.too_expensive", 47), tr("panel.swap_works", 32));
    }

    @Test
    void futureLimitWarnsAtFewUsesLeftAndAtTheDeadEnd() {
        player(39);
        // At prior work 15 the next penalty is 31, leaving one use; at 31 the next is 63, which
        // ends the item's repairs.
        assertShows(open(sword(15), book(Enchantments.SHARPNESS, 4, 0)).frame(0, 0), true,
                tr("panel.next_penalty", 31), tr("panel.repairs_left", 1));
        assertShows(open(sword(31), book(Enchantments.SHARPNESS, 4, 0)).frame(0, 0), true,
                tr("panel.next_penalty", 63), tr("panel.dead_end"));

        SmartRenovationConfig.get().warnAboutFutureLimit = false;
        try {
            // With the warning off, the next-penalty line is gone.
            assertShows(open(sword(15), book(Enchantments.SHARPNESS, 4, 0)).frame(0, 0), false,
                    tr("panel.next_penalty", 31));
        } finally {
            SmartRenovationConfig.get().warnAboutFutureLimit = true;
        }
    }

    @Test
    void planFromTheInventoryIsSearchedInTheBackground() throws InterruptedException {
        carrying();
        SmartRenovationConfig.get().maxPlanItems = 3;
        try {
            AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
            // Before the search finishes, the panel says it is computing.
            assertShows(heldBack(anvil), true, tr("panel.computing"));
            GuiGraphicsExtractor frame = settle(anvil);
            RepairPlan plan = AnvilAdvisor.current().plan();
            // The anvil's book and the Unbreaking book are taken; of the diamonds and Mending one is left out.
            assertShows(frame, true, tr("panel.plan_header", plan.steps().size(), plan.totalCost(), plan.maxStepCost()),
                    tr("panel.plan_saving", AnvilAdvisor.current().planSaving()), tr("panel.plan_not_considered", 1));
        } finally {
            SmartRenovationConfig.get().maxPlanItems = 8;
        }

        player(30);
        ItemStack sharpV = enchanted(stack(Items.DIAMOND_SWORD, 0, 0), Enchantments.SHARPNESS, 5);
        // No useful combination exists here, so the panel reports an empty plan.
        assertShows(settle(open(sharpV, book(Enchantments.SMITE, 5, 0))), true, tr("panel.plan_empty"));
    }

    @Test
    void toggleShowsAndHidesStepsAndOtherClicksReachTheAnvil() throws InterruptedException {
        CLIENT.player = new LocalPlayer(true);
        CLIENT.player.getInventory().setItem(0, book(Enchantments.UNBREAKING, 3, 0));
        AnvilScreen anvil = open(sword(31), book(Enchantments.SHARPNESS, 4, 15));
        GuiGraphicsExtractor frame = settle(anvil);
        RepairPlan plan = AnvilAdvisor.current().plan();
        String firstCost = tr("panel.step_cost", plan.steps().get(0).cost());
        // Steps stay hidden while the plan is collapsed.
        assertShows(frame, false, firstCost);

        GuiGraphicsExtractor.Text toggle = find(frame, "[+]");
        assertFalse(anvil.click(toggle.x() + 1, toggle.y() + 1));
        // A click away from the toggle goes on to the anvil.
        assertTrue(anvil.click(5, 5));
        frame = anvil.frame(0, 0);
        assertTrue(plan.steps().stream().anyMatch(step -> step.cost() > 39));
        for (int i = 0; i < plan.steps().size(); i++) {
            RepairPlan.Step step = plan.steps().get(i);
            // Steps above 39 are drawn red and the rest light grey. Each is numbered from 1, and a
            // step built on an earlier result shows that step's number, since leftFrom counts from
            // 0.
            assertEquals(step.cost() > 39 ? 0xFFFF6B6B : 0xFFE4E4EC, find(frame, tr("panel.step_cost", step.cost())).color());
            find(frame, (i + 1) + ".");
            if (step.leftFrom() >= 0) {
                find(frame, String.valueOf(step.leftFrom() + 1));
            }
        }

        toggle = find(frame, "[-]");
        assertFalse(anvil.click(toggle.x() + 1, toggle.y() + 1));
        assertShows(anvil.frame(0, 0), false, firstCost);

        SmartRenovationConfig.get().expandPlanByDefault = true;
        try {
            // expandPlanByDefault opens new panels with the steps already shown.
            assertShows(settle(open(sword(31), book(Enchantments.SHARPNESS, 4, 15))), true, firstCost);
        } finally {
            SmartRenovationConfig.get().expandPlanByDefault = false;
        }
    }

    @Test
    void hoveringAStepItemShowsItsTooltip() throws InterruptedException {
        carrying();
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        GuiGraphicsExtractor.Text toggle = find(settle(anvil), "[+]");
        anvil.click(toggle.x(), toggle.y());
        GuiGraphicsExtractor.ItemIcon icon = anvil.frame(0, 0).items.stream()
                .filter(i -> i.stack().is(Items.DIAMOND_SWORD)).findFirst().orElseThrow();
        // The tooltip lists the name, the enchantment, prior work 3 and durability 361 of 1561.
        assertShows(anvil.frame(icon.x() + 1, icon.y() + 1), true, "Diamond Sword Sharpness IV "
                + tr("tooltip.prior_work", 3) + " " + tr("tooltip.durability", 361, 1561));
    }

    @Test
    void panelSitsBesideTheAnvilInsideTheScreenAndTrimsRows() throws InterruptedException {
        player(30);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4, 0));
        // Right of the anvil window, which ends at (640 - 176) / 2 + 176 = 408.
        assertEquals(412, settle(anvil).fills.get(0).x1());
        anvil.init(CLIENT, 400, 360);
        // At width 400 there is no room on the right, and the panel moves to x 2.
        assertEquals(2, anvil.frame(0, 0).fills.get(0).x1());

        // Six rows (cost, breakdown in two lines, next penalty, plan header in two lines); 70
        // pixels leave room for three and the notice.
        anvil.init(CLIENT, 640, 70);
        GuiGraphicsExtractor frame = anvil.frame(0, 0);
        // The last text is the notice for the 3 hidden rows, and the panel ends by 68, inside the
        // 70-pixel screen.
        assertEquals(tr("panel.rows_hidden", 3), frame.texts.get(frame.texts.size() - 1).text());
        assertTrue(frame.fills.get(0).y2() <= 68);
    }
}
