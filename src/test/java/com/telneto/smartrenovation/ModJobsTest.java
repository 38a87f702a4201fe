package com.telneto.smartrenovation;

import static com.telneto.smartrenovation.TestGame.CLIENT;
import static com.telneto.smartrenovation.TestGame.enchant;
import static com.telneto.smartrenovation.TestGame.open;
import static com.telneto.smartrenovation.TestGame.player;
import static com.telneto.smartrenovation.TestGame.settle;
import static com.telneto.smartrenovation.TestGame.shown;
import static com.telneto.smartrenovation.TestGame.stack;
import static com.telneto.smartrenovation.TestGame.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telneto.smartrenovation.anvil.RepairPlan;
import com.telneto.smartrenovation.client.Advice;
import com.telneto.smartrenovation.client.AnvilAdvisor;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/** One test a job of the mod, started as Fabric starts it, with the anvil opened, drawn and clicked. */
class ModJobsTest {

    /** Sharpness IV diamond sword, worn, prior work 3: with {@link #book} it costs 3 + 5 = 8. */
    static ItemStack sword(int priorWork) {
        return enchant(stack(Items.DIAMOND_SWORD, 1200, priorWork), Enchantments.SHARPNESS, 4);
    }

    static ItemStack book(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
        return enchant(stack(Items.ENCHANTED_BOOK, 0, 0), enchantment, level);
    }

    /** A level-30 player carrying diamonds and two useful books. */
    static void carrying() {
        LocalPlayer player = player(30);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        player.getInventory().setItem(1, book(Enchantments.UNBREAKING, 3));
        player.getInventory().setItem(2, book(Enchantments.MENDING, 1));
    }

    /** A frame drawn while the background thread is still busy with an earlier task. */
    static GuiGraphicsExtractor heldBack(Screen screen) {
        CountDownLatch hold = new CountDownLatch(1);
        Util.backgroundExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return screen.frame(0, 0);
        } finally {
            hold.countDown();
        }
    }

    static GuiGraphicsExtractor.Text find(GuiGraphicsExtractor frame, String text) {
        return frame.texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void startHooksAnvilScreensOnlyAndKeepsAdviceAcrossAResize() throws InterruptedException {
        player(30);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4));
        assertTrue(shown(settle(anvil)).contains(tr("panel.title")));
        Advice advice = AnvilAdvisor.current();

        anvil.init(CLIENT, 640, 360);
        GuiGraphicsExtractor again = anvil.frame(0, 0);
        assertSame(advice, AnvilAdvisor.current());
        assertEquals(1, again.texts.stream().filter(t -> t.text().equals(tr("panel.title"))).count());

        open(sword(3), book(Enchantments.SHARPNESS, 4));
        assertEquals(Advice.Status.IDLE, AnvilAdvisor.current().status());

        Screen other = new Screen();
        CLIENT.setScreen(other);
        assertTrue(other.frame(0, 0).texts.isEmpty());

        SmartRenovationConfig.get().enabled = false;
        try {
            AnvilScreen off = open(sword(3), book(Enchantments.SHARPNESS, 4));
            assertTrue(off.frame(0, 0).texts.isEmpty());
        } finally {
            SmartRenovationConfig.get().enabled = true;
        }
    }

    @Test
    void costAdviceFollowsTheLevelAndNamesEachFailure() {
        player(5);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4));
        String text = shown(anvil.frame(0, 0));
        assertTrue(text.contains(tr("panel.cost_short", 8, 5)), text);
        assertTrue(text.contains(tr("panel.breakdown", 3, 0, 5)), text);
        CLIENT.player.experienceLevel = 8;
        assertTrue(shown(anvil.frame(0, 0)).contains(tr("panel.cost", 8)));

        ItemStack dearBook = book(Enchantments.SHARPNESS, 4);
        dearBook.set(net.minecraft.core.component.DataComponents.REPAIR_COST, 7);
        text = shown(open(sword(31), dearBook).frame(0, 0));
        assertTrue(text.contains(tr("panel.too_expensive", 43)), text);
        assertTrue(text.contains(tr("panel.too_expensive_why", 39, 38)), text);

        text = shown(open(sword(3), new ItemStack(Items.DIAMOND_PICKAXE)).frame(0, 0));
        assertTrue(text.contains(tr("panel.impossible")), text);
        assertFalse(text.contains(tr("panel.breakdown", 3, 0, 0)), text);
    }

    @Test
    void baseItemAloneShowsItsPenaltyAndUsesLeft() {
        player(30);
        assertTrue(shown(open(stack(Items.DIAMOND_SWORD, 0, 7), ItemStack.EMPTY).frame(0, 0))
                .contains(tr("panel.base_penalty", 7, 3)));
        assertTrue(open(stack(Items.DIAMOND_SWORD, 0, 0), ItemStack.EMPTY).frame(0, 0).texts.isEmpty());
    }

    @Test
    void swapIsSuggestedWhenCheaperOrWhenOnlyItWorks() {
        player(30);
        ItemStack sharp = enchant(stack(Items.DIAMOND_SWORD, 1000, 0), Enchantments.SHARPNESS, 5);
        String text = shown(open(stack(Items.DIAMOND_SWORD, 1000, 0), sharp).frame(0, 0));
        assertTrue(text.contains(tr("panel.swap_cheaper", 2, 7)), text);

        ItemStack loaded = enchant(enchant(enchant(stack(Items.DIAMOND_SWORD, 1000, 15),
                Enchantments.SHARPNESS, 5), Enchantments.UNBREAKING, 3), Enchantments.MENDING, 1);
        text = shown(open(stack(Items.DIAMOND_SWORD, 1000, 15), loaded).frame(0, 0));
        assertTrue(text.contains(tr("panel.too_expensive", 47)), text);
        assertTrue(text.contains(tr("panel.swap_works", 32)), text);
    }

    @Test
    void futureLimitWarnsAtFewUsesLeftAndAtTheDeadEnd() {
        player(39);
        String text = shown(open(sword(15), book(Enchantments.SHARPNESS, 4)).frame(0, 0));
        assertTrue(text.contains(tr("panel.next_penalty", 31)), text);
        assertTrue(text.contains(tr("panel.repairs_left", 1)), text);

        text = shown(open(sword(31), book(Enchantments.SHARPNESS, 4)).frame(0, 0));
        assertTrue(text.contains(tr("panel.next_penalty", 63)), text);
        assertTrue(text.contains(tr("panel.dead_end")), text);

        SmartRenovationConfig.get().warnAboutFutureLimit = false;
        try {
            text = shown(open(sword(15), book(Enchantments.SHARPNESS, 4)).frame(0, 0));
            assertFalse(text.contains(tr("panel.next_penalty", 31)), text);
        } finally {
            SmartRenovationConfig.get().warnAboutFutureLimit = true;
        }
    }

    @Test
    void planFromTheInventoryIsSearchedInTheBackground() throws InterruptedException {
        carrying();
        SmartRenovationConfig.get().maxPlanItems = 3;
        try {
            AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4));
            String text = shown(heldBack(anvil));
            assertTrue(text.contains(tr("panel.computing")), text);
            text = shown(settle(anvil));
            RepairPlan plan = AnvilAdvisor.current().plan();
            assertTrue(text.contains(tr("panel.plan_header", plan.steps().size(), plan.totalCost(), plan.maxStepCost())), text);
            assertTrue(text.contains(tr("panel.plan_saving", AnvilAdvisor.current().planSaving())), text);
            // The anvil's book and the Unbreaking book are taken; diamonds and Mending are left out.
            assertTrue(text.contains(tr("panel.plan_not_considered", 1)), text);
        } finally {
            SmartRenovationConfig.get().maxPlanItems = 8;
        }

        player(30);
        ItemStack smite = book(Enchantments.SMITE, 5);
        text(settle(open(enchant(stack(Items.DIAMOND_SWORD, 0, 0), Enchantments.SHARPNESS, 5), smite)),
                tr("panel.plan_empty"));
    }

    static void text(GuiGraphicsExtractor frame, String expected) {
        assertTrue(shown(frame).contains(expected), shown(frame));
    }

    @Test
    void toggleShowsAndHidesStepsAndOtherClicksReachTheAnvil() throws InterruptedException {
        LocalPlayer player = new LocalPlayer(true);
        CLIENT.player = player;
        player.getInventory().setItem(0, book(Enchantments.UNBREAKING, 3));
        ItemStack dearBook = book(Enchantments.SHARPNESS, 4);
        dearBook.set(net.minecraft.core.component.DataComponents.REPAIR_COST, 15);
        AnvilScreen anvil = open(sword(31), dearBook);
        GuiGraphicsExtractor frame = settle(anvil);
        RepairPlan plan = AnvilAdvisor.current().plan();
        assertFalse(shown(frame).contains(tr("panel.step_cost", plan.steps().get(0).cost())));

        GuiGraphicsExtractor.Text toggle = find(frame, "[+]");
        assertFalse(anvil.click(toggle.x() + 1, toggle.y() + 1));
        assertTrue(anvil.click(5, 5));
        frame = anvil.frame(0, 0);
        for (int i = 0; i < plan.steps().size(); i++) {
            RepairPlan.Step step = plan.steps().get(i);
            GuiGraphicsExtractor.Text cost = find(frame, tr("panel.step_cost", step.cost()));
            assertEquals(step.cost() > 39 ? 0xFFFF6B6B : 0xFFE4E4EC, cost.color());
            find(frame, (i + 1) + ".");
            if (step.leftFrom() >= 0) {
                find(frame, String.valueOf(step.leftFrom() + 1));
            }
        }
        assertTrue(plan.steps().stream().anyMatch(step -> step.cost() > 39));

        toggle = find(frame, "[-]");
        assertFalse(anvil.click(toggle.x() + 1, toggle.y() + 1));
        assertFalse(shown(anvil.frame(0, 0)).contains(tr("panel.step_cost", plan.steps().get(0).cost())));

        SmartRenovationConfig.get().expandPlanByDefault = true;
        try {
            text(settle(open(sword(31), dearBook)), tr("panel.step_cost", plan.steps().get(0).cost()));
        } finally {
            SmartRenovationConfig.get().expandPlanByDefault = false;
        }
    }

    @Test
    void hoveringAStepItemShowsItsTooltip() throws InterruptedException {
        carrying();
        SmartRenovationConfig.get().expandPlanByDefault = true;
        try {
            AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4));
            GuiGraphicsExtractor.ItemIcon icon = settle(anvil).items.stream()
                    .filter(i -> i.stack().is(Items.DIAMOND_SWORD)).findFirst().orElseThrow();
            String text = shown(anvil.frame(icon.x() + 1, icon.y() + 1));
            assertTrue(text.contains("Diamond Sword Sharpness IV " + tr("tooltip.prior_work", 3)
                    + " " + tr("tooltip.durability", 361, 1561)), text);
        } finally {
            SmartRenovationConfig.get().expandPlanByDefault = false;
        }
    }

    @Test
    void panelSitsBesideTheAnvilInsideTheScreenAndTrimsRows() throws InterruptedException {
        player(30);
        AnvilScreen anvil = open(sword(3), book(Enchantments.SHARPNESS, 4));
        // Right of the anvil window, which ends at (640 - 176) / 2 + 176 = 408.
        assertEquals(412, settle(anvil).fills.get(0).x1());
        anvil.init(CLIENT, 400, 360);
        assertEquals(2, anvil.frame(0, 0).fills.get(0).x1());

        // Six rows (cost, breakdown in two lines, next penalty, plan header in two lines); 70
        // pixels leave room for three and the notice.
        anvil.init(CLIENT, 640, 70);
        GuiGraphicsExtractor frame = anvil.frame(0, 0);
        assertEquals(tr("panel.rows_hidden", 3), frame.texts.get(frame.texts.size() - 1).text());
        assertTrue(frame.fills.get(0).y2() <= 68);
    }
}
