// Stand-in for the game's anvil menu; not part of the mod.
package net.minecraft.world.inventory;

import java.util.List;

/**
 * Left, right and output slots and the cost. It works out no result: whoever plays the game puts
 * the output and the cost in, as the game would.
 */
public class AnvilMenu {
    private final List<Slot> slots = List.of(new Slot(), new Slot(), new Slot());
    private int cost;

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }
}
