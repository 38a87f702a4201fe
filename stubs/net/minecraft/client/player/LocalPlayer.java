// Stand-in for the game's player on the client; not part of the mod.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer {
    public int experienceLevel;
    private final boolean creative;
    private final Inventory inventory = new Inventory();

    public LocalPlayer(boolean creative) {
        this.creative = creative;
    }

    /** Whether the player is in creative. */
    public boolean hasInfiniteMaterials() {
        return creative;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
