// The game's part, played by hand: starts the mod as Fabric would and opens an anvil; not part of the mod.
package example;

import com.telneto.smartrenovation.anvil.AnvilMath;
import com.telneto.smartrenovation.anvil.CombineResult;
import com.telneto.smartrenovation.client.Advice;
import com.telneto.smartrenovation.client.AnvilAdvisor;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * A survival player at level 30 puts a worn Sharpness IV diamond sword and a Sharpness IV book in
 * an anvil, carrying diamonds and two more books. Prints every frame's text lines and item icons
 * with their positions: while the plan is searched, once it is found, and after a click on [+].
 */
public final class AnvilExample {
    private AnvilExample() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().startClient();

        Minecraft client = new Minecraft(640, 360);
        client.player = new LocalPlayer(false);
        client.player.experienceLevel = 30;
        client.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        client.player.getInventory().setItem(1, enchanted(new ItemStack(Items.ENCHANTED_BOOK), Enchantments.UNBREAKING, 3));
        client.player.getInventory().setItem(2, enchanted(new ItemStack(Items.ENCHANTED_BOOK), Enchantments.MENDING, 1));

        ItemStack sword = enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 4);
        sword.setDamageValue(1200);
        sword.set(DataComponents.REPAIR_COST, 3);
        ItemStack book = enchanted(new ItemStack(Items.ENCHANTED_BOOK), Enchantments.SHARPNESS, 4);

        AnvilScreen screen = openAnvil(client, sword, book);

        GuiGraphicsExtractor frame = print(1, screen.frame(0, 0));
        for (int i = 2; i <= 100 && AnvilAdvisor.current().planState() == Advice.PlanState.COMPUTING; i++) {
            Thread.sleep(20);
            frame = print(i, screen.frame(0, 0));
        }
        for (GuiGraphicsExtractor.Text text : frame.texts) {
            if (text.text().equals("[+]")) {
                System.out.println("click on [+] at " + (text.x() + 1) + ", " + (text.y() + 1));
                screen.click(text.x() + 1, text.y() + 1);
            }
        }
        print(0, screen.frame(0, 0));
    }

    /** Opens a new anvil screen with the two items; the output and the cost go in as the game would put them. */
    public static AnvilScreen openAnvil(Minecraft client, ItemStack left, ItemStack right) {
        // The game fills the output and the cost; AnvilMath mirrors its computation.
        AnvilMenu menu = new AnvilMenu();
        menu.getSlot(0).set(left);
        menu.getSlot(1).set(right);
        CombineResult result = AnvilMath.combine(left, right, client.player.hasInfiniteMaterials());
        menu.getSlot(2).set(result.result());
        menu.setCost(result.cost());
        AnvilScreen screen = new AnvilScreen(menu);
        client.setScreen(screen);
        return screen;
    }

    /** Adds the enchantment at that level to the stack's own (a book's stored) enchantments. */
    public static ItemStack enchanted(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(stack));
        enchantments.set(enchantment, level);
        EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
        return stack;
    }

    private static GuiGraphicsExtractor print(int number, GuiGraphicsExtractor frame) {
        System.out.println(number > 0 ? "frame " + number + ":" : "frame after the click:");
        for (GuiGraphicsExtractor.Text text : frame.texts) {
            System.out.printf("  %4d %4d  %s%n", text.x(), text.y(), text.text());
        }
        for (GuiGraphicsExtractor.ItemIcon icon : frame.items) {
            System.out.printf("  %4d %4d  <%s>%n", icon.x(), icon.y(), icon.stack().getHoverName().getString());
        }
        return frame;
    }
}
