package com.telneto.smartrenovation.anvil;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * One advisor recommendation: a sequence of anvil steps combining the base
 * item with inventory items. Steps whose input is the result of an earlier
 * step reference it through {@code leftFrom}/{@code rightFrom} (-1 for an
 * inventory item).
 */
public record RepairPlan(
        List<Step> steps,
        int totalCost,
        int maxStepCost,
        ItemStack result,
        int usedItems,
        int skippedItems,
        int notConsidered
) {
    /** Same plan with the given count of items left out of consideration. */
    public RepairPlan withNotConsidered(int count) {
        // Only notConsidered changes; the steps list and result stack are the same instances.
        return new RepairPlan(steps, totalCost, maxStepCost, result, usedItems, skippedItems, count);
    }

    /**
     * Steps are ordered inputs first, so leftFrom and rightFrom always index an earlier step, or
     * are -1 for an item taken directly.
     */
    public record Step(ItemStack left, ItemStack right, ItemStack result, int cost, int leftFrom, int rightFrom) {}

    public boolean isSingleStep() { return steps.size() == 1; }
}
