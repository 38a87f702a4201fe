/*
 * Shared fixture for the client tests. Loading the class starts the mod once through the stubbed
 * Fabric loader, and every helper works on the one CLIENT. Tests set a player, open an anvil whose
 * output and cost come from AnvilMath, draw frames with settle or heldBack, and read their text
 * with shown, assertShows and find. The item helpers build stacks from damage, prior work and
 * enchantments.
 */
package com.telneto.smartrenovation;

import static example.AnvilExample.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telneto.smartrenovation.client.Advice;
import com.telneto.smartrenovation.client.AnvilAdvisor;

import example.AnvilExample;

import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/** The game's part for the tests: the mod started once as Fabric starts it, and anvils opened on one client. */
final class TestGame {
    /**
     * All tests share this one client; player() replaces its player each time.
     */
    static final Minecraft CLIENT = new Minecraft(640, 360);

    static {
        try {
            // Running in the static initialiser registers the mod's listeners once per JVM, before
            // any test opens a screen. A failure here leaves the class unusable for every later
            // test.
            FabricLoader.getInstance().startClient();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestGame() {
    }

    static LocalPlayer player(int level) {
        // A fresh survival player, so no inventory or level carries over from an earlier test.
        CLIENT.player = new LocalPlayer(false);
        CLIENT.player.experienceLevel = level;
        return CLIENT.player;
    }

    /** A level-30 player carrying diamonds and two useful books. */
    static void carrying() {
        LocalPlayer player = player(30);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        player.getInventory().setItem(1, book(Enchantments.UNBREAKING, 3, 0));
        player.getInventory().setItem(2, book(Enchantments.MENDING, 1, 0));
    }

    static AnvilScreen open(ItemStack left, ItemStack right) {
        return AnvilExample.openAnvil(CLIENT, left, right);
    }

    /** Draws frames until the plan search is over, at most for five seconds; returns the last. */
    static GuiGraphicsExtractor settle(Screen screen) throws InterruptedException {
        GuiGraphicsExtractor frame = screen.frame(0, 0);
        // 500 tries of 10 ms give the five-second bound. If the search is still COMPUTING after
        // that, the last frame is returned without failing.
        for (int i = 0; i < 500 && AnvilAdvisor.current().planState() == Advice.PlanState.COMPUTING; i++) {
            Thread.sleep(10);
            frame = screen.frame(0, 0);
        }
        return frame;
    }

    /** A frame drawn while the background thread is still busy with an earlier task. */
    static GuiGraphicsExtractor heldBack(Screen screen) {
        CountDownLatch hold = new CountDownLatch(1);
        // The background executor has a single thread, so this blocking task delays any plan
        // search queued behind it until the frame has been drawn.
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
            // Released in finally, so the worker is freed even when drawing throws. Otherwise the
            // searches of later tests would never run.
            hold.countDown();
        }
    }

    /** A frame's text, wrapped lines joined again. */
    static String shown(GuiGraphicsExtractor frame) {
        // Joining with spaces undoes Font.split's word wrap, so contains still finds a sentence
        // that was drawn over several lines.
        return frame.texts.stream().map(GuiGraphicsExtractor.Text::text).collect(Collectors.joining(" "));
    }

    static void assertShows(GuiGraphicsExtractor frame, boolean shows, String... texts) {
        for (String text : texts) {
            assertEquals(shows, shown(frame).contains(text), text + " in: " + shown(frame));
        }
    }

    static GuiGraphicsExtractor.Text find(GuiGraphicsExtractor frame, String text) {
        // Matches only a whole drawn line, exactly; throws NoSuchElementException when no line is
        // equal to the text.
        return frame.texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    static String tr(String key, Object... args) {
        // Adds the mod's namespace, so tr("x") reads smartrenovation.x from its en_us.json. An
        // unknown key comes back as the key itself.
        return Component.translatable("smartrenovation." + key, args).getString();
    }

    static ItemStack stack(Item item, int damage, int priorWork) {
        ItemStack stack = new ItemStack(item);
        stack.setDamageValue(damage);
        // Zero leaves REPAIR_COST unset rather than storing 0, so the stack stays equal under
        // matches to one never given prior work.
        if (priorWork != 0) {
            stack.set(DataComponents.REPAIR_COST, priorWork);
        }
        return stack;
    }

    static ItemStack book(Holder<Enchantment> enchantment, int level, int priorWork) {
        return enchanted(stack(Items.ENCHANTED_BOOK, 0, priorWork), enchantment, level);
    }

    /** A worn Sharpness IV diamond sword: with a Sharpness IV book it costs its prior work + 5. */
    static ItemStack sword(int priorWork) {
        return enchanted(stack(Items.DIAMOND_SWORD, 1200, priorWork), Enchantments.SHARPNESS, 4);
    }
}
