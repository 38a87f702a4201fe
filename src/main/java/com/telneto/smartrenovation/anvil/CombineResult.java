package com.telneto.smartrenovation.anvil;

import net.minecraft.world.item.ItemStack;

/**
 * Result of one planned anvil action: the result stack, vanilla cost, and OK/fail status.
 * Status {@link Status#TOO_EXPENSIVE} keeps the cost in place.
 */
public record CombineResult(
        ItemStack result,
        int cost,
        int priorWork,
        int materialCost,
        int nextPriorWork,
        Status status
) {
    /**
     * Only OK results carry a usable result stack; check this before reading it.
     */
    public boolean ok() { return status == Status.OK; }

    public enum Status {
        OK,
        NO_BASE,        // нет базового предмета
        INCOMPATIBLE,   // предметы нельзя скомбинировать
        NOTHING_TO_DO,  // правая часть ничего не даёт для левой
        TOO_EXPENSIVE   // cost>=40, не креатив
    }

    /**
     * Failures carry an empty stack and all costs 0.
     */
    static CombineResult failure(Status s) {
        return new CombineResult(ItemStack.EMPTY, 0, 0, 0, 0, s);
    }

    /**
     * Keeps cost, prior work and material cost for display; the result stack is still empty and
     * nextPriorWork is 0.
     */
    static CombineResult tooExpensive(int cost, int priorWork, int material) {
        return new CombineResult(ItemStack.EMPTY, cost, priorWork, material, 0, Status.TOO_EXPENSIVE);
    }
}
