// Stand-in for the game's anvil screen; not part of the mod.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends Screen {
    private final AnvilMenu menu;

    public AnvilScreen(AnvilMenu menu) {
        this.menu = menu;
    }

    public AnvilMenu getMenu() {
        return menu;
    }
}
