package com.telneto.smartrenovation.anvil;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Formula mirror of the vanilla anvil result computation.
 * No world access; pure function {@code (left, right, creativeRights) -> planned CombineResult}.
 */
public final class AnvilMath {
    /** Cost at which the anvil refuses the action outside creative. */
    public static final int TOO_EXPENSIVE_LIMIT = 40;

    /** Largest cost still usable in survival; a pure rename is capped to it. */
    public static final int MAX_AFFORDABLE_COST = TOO_EXPENSIVE_LIMIT - 1;

    private AnvilMath() {}

    /** Прогрессия prior work cost вперёд: c*2+1. */
    public static int nextPriorWorkCost(int priorWorkCost) {
        return priorWorkCost * 2 + 1;
    }

    /** Prior work cost стека; для пустого стека — 0. */
    public static int priorWorkCost(ItemStack stack) {
        // An empty stack always counts as 0, even if it still carries REPAIR_COST.
        return stack.isEmpty() ? 0 : stack.getOrDefault(DataComponents.REPAIR_COST, 0);
    }

    /**
     * Сколько шагов {@code PWC -> 2*PWC+1} осталось, пока prior work cost стека
     * не достигнет {@code TOO_EXPENSIVE_LIMIT}. Для отрицательного PWC — 0
     * (иначе цикл на -1 не закончился бы).
     */
    public static int repairsLeft(ItemStack stack) {
        // A long keeps the doubling from overflowing int when the stored cost is near
        // Integer.MAX_VALUE. From 0 the sequence 1, 3, 7, 15, 31, 63 gives 6 steps; any cost of 40
        // or more gives 0.
        long pwc = priorWorkCost(stack);
        if (pwc < 0) {
            return 0;
        }
        int steps = 0;
        while (pwc < TOO_EXPENSIVE_LIMIT) {
            pwc = pwc * 2 + 1;
            steps++;
        }
        return steps;
    }

    /**
     * Plan a combine without renaming.
     *
     * @param creative if true, TOO_EXPENSIVE doesn't block.
     */
    public static CombineResult combine(ItemStack left, ItemStack right, boolean creative) {
        return combine(left, right, creative, null);
    }

    /**
     * Plan a combine, optionally renaming the output in the same pass: +1 when
     * the name is set to a different one or a custom name is removed.
     *
     * @param newName null = name untouched; blank = remove custom name; else set
     */
    public static CombineResult combine(ItemStack left, ItemStack right, boolean creative, String newName) {
        if (left.isEmpty()) {
            return CombineResult.failure(CombineResult.Status.NO_BASE);
        }
        if (!EnchantmentHelper.canStoreEnchantments(left)) {
            return CombineResult.failure(CombineResult.Status.INCOMPATIBLE);
        }

        ItemStack result = left.copy();
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
        // Summed as long so that two large prior work costs cannot wrap to a negative total.
        long cost = (long) priorWorkCost(left) + priorWorkCost(right);
        int rename = 0;
        int materialCost = 0;

        if (!right.isEmpty()) {
            boolean rightEnchantedBook = right.has(DataComponents.STORED_ENCHANTMENTS);

            if (result.isDamageableItem() && canRepairWith(result, right)) {
                // ── Material repair: 25% maxDamage per material, 1 per item ──────────
                int fix = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                // An undamaged item cannot take its repair material, so the step is refused rather
                // than charged.
                if (fix <= 0) {
                    return CombineResult.failure(CombineResult.Status.NOTHING_TO_DO);
                }
                for (int repaired = 0; fix > 0 && repaired < right.getCount(); repaired++) {
                    result.setDamageValue(result.getDamageValue() - fix);
                    materialCost++;
                    fix = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                }

            } else {
                // ── Combine: требуем совпадающий item или enchanted book ───────────
                if (!rightEnchantedBook && (!result.is(right.getItem()) || !result.isDamageableItem())) {
                    return CombineResult.failure(CombineResult.Status.INCOMPATIBLE);
                }
                if (result.isDamageableItem() && !rightEnchantedBook) {
                    int remainL = left.getMaxDamage() - left.getDamageValue();
                    int remainR = right.getMaxDamage() - right.getDamageValue();
                    // Durability merge adds a 12% bonus. Example: max 250, left remaining 100,
                    // right remaining 80: bonus 80 + 30 = 110, new damage 250 - 210 = 40. The +2
                    // applies only if this is lower than the current damage.
                    int bonus = remainR + result.getMaxDamage() * 12 / 100;
                    int newDamage = Math.max(0, result.getMaxDamage() - (remainL + bonus));
                    if (newDamage < result.getDamageValue()) {
                        result.setDamageValue(newDamage);
                        materialCost += 2;
                    }
                }

                ItemEnchantments rightEnchants = EnchantmentHelper.getEnchantmentsForCrafting(right);
                boolean anyApplied = false;
                boolean anyIncompat = false;

                for (Holder<Enchantment> rightEntry : rightEnchants.keySet()) {
                    Enchantment rightEnchant = rightEntry.value();
                    int beforeLvl = merged.getLevel(rightEntry);
                    int rightLvl = rightEnchants.getLevel(rightEntry);

                    // Vanilla level fusion.
                    int afterLvl;
                    // Equal levels rise by one (III + III gives IV); otherwise the higher level
                    // wins. It is capped at the enchantment's maximum further down.
                    if (beforeLvl == rightLvl) {
                        afterLvl = rightLvl + 1;
                    } else {
                        afterLvl = Math.max(rightLvl, beforeLvl);
                    }

                    boolean canEnchant = rightEnchant.canEnchant(left);
                    // A creative player or a book on the left bypasses item applicability.
                    // Conflicts with enchantments already present are still checked below.
                    if (creative || left.is(Items.ENCHANTED_BOOK)) {
                        canEnchant = true;
                    }

                    // Incompatibility: ANY existing enchant on output (other than this one)
                    // that conflicts with rightEnchant blocks the merge for THIS enchant only — not the whole combine.
                    for (Holder<Enchantment> existing : merged.keySet()) {
                        // Each conflict adds 1 to the cost even though this enchantment is
                        // skipped.
                        if (!existing.equals(rightEntry) && !Enchantment.areCompatible(rightEntry, existing)) {
                            canEnchant = false;
                            materialCost++;
                        }
                    }

                    if (!canEnchant) {
                        anyIncompat = true;
                        continue;
                    }

                    anyApplied = true;
                    afterLvl = Math.min(afterLvl, rightEnchant.getMaxLevel());
                    merged.set(rightEntry, afterLvl);

                    // Anvil cost: enchant.getAnvilCost(); halved (at least 1) when coming from a book.
                    int weight = rightEnchant.getAnvilCost();
                    if (rightEnchantedBook) {
                        // Weights are halved for books but never drop to 0: weight 4 gives 2,
                        // weight 1 gives 1.
                        weight = Math.max(1, weight / 2);
                    }
                    materialCost += weight * afterLvl;
                    // This assigns rather than adds. A stacked left item forces the cost to the
                    // limit, which is refused outside creative. Later enchantments add on top.
                    if (left.getCount() > 1) {
                        materialCost = TOO_EXPENSIVE_LIMIT;
                    }
                }

                // Only fails when every enchantment was blocked. A right side with no enchantments
                // falls through to the materialCost check below.
                if (anyIncompat && !anyApplied) {
                    return CombineResult.failure(CombineResult.Status.NOTHING_TO_DO);
                }
            }
        }

        // Переименование в том же проходе: +1, если имя выхода меняется.
        if (newName != null && !newName.isBlank()) {
            // The comparison uses the displayed name, so typing the current name again costs
            // nothing.
            if (!newName.equals(left.getHoverName().getString())) {
                rename = 1;
                materialCost += 1;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(newName));
            }
        } else if (newName != null && left.has(DataComponents.CUSTOM_NAME)) {
            rename = 1;
            materialCost += 1;
            result.remove(DataComponents.CUSTOM_NAME);
        }

        // ── Anvil cost formula ───────────────────────────────────────────────────
        int rawCost = (int) Mth.clamp(cost + materialCost, 0L, Integer.MAX_VALUE);
        // Prior work alone never makes an action; with no material, rename or enchant cost the
        // anvil has nothing to do.
        if (materialCost <= 0) {
            return CombineResult.failure(CombineResult.Status.NOTHING_TO_DO);
        }
        // Pure rename: rename equals materialCost only when renaming is the sole cost. Example:
        // prior work 31 + 31 + 1 = 63 becomes 39.
        if (rename == materialCost && rawCost >= TOO_EXPENSIVE_LIMIT) {
            rawCost = MAX_AFFORDABLE_COST;
        }
        if (rawCost >= TOO_EXPENSIVE_LIMIT && !creative) {
            return CombineResult.tooExpensive(rawCost, (int) Math.min(cost, Integer.MAX_VALUE), materialCost);
        }

        // The new prior work starts from the higher side: left 3, right 7 gives 15 after the step.
        // A pure rename keeps it unstepped.
        int carriedPriorWork = Math.max(priorWorkCost(result), priorWorkCost(right));
        if (rename != materialCost || rename == 0) {
            carriedPriorWork = nextPriorWorkCost(carriedPriorWork);
        }
        result.set(DataComponents.REPAIR_COST, carriedPriorWork);

        EnchantmentHelper.setEnchantments(result, merged.toImmutable());

        // The priorWork field holds the summed prior work of both inputs, clamped to int.
        return new CombineResult(result, rawCost, (int) Math.min(cost, Integer.MAX_VALUE), materialCost, carriedPriorWork, CombineResult.Status.OK);
    }

    /** Material-repair predicate: {@code ItemStack.isValidRepairItem}. */
    public static boolean canRepairWith(ItemStack target, ItemStack repairItem) {
        return target.isValidRepairItem(repairItem);
    }
}
