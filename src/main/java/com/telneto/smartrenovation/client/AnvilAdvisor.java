/*
 * Turns the client's open anvil screen (its slots, its cost and the player's level) into an Advice
 * snapshot that callers read through current(). update is meant to be called repeatedly: it
 * compares the menu against copies of the last inputs, runs a full analysis only when a slot or
 * the cost changes, and otherwise just refreshes the level. When the input slots change, useful
 * inventory stacks are gathered and a repair plan is searched on a background executor. Each
 * update then polls that future and folds a finished plan into the advice. All state is static and
 * shared, and reset clears it, including any pending search.
 */
package com.telneto.smartrenovation.client;

import com.telneto.smartrenovation.SmartRenovationClient;
import com.telneto.smartrenovation.SmartRenovationConfig;
import com.telneto.smartrenovation.anvil.AnvilMath;
import com.telneto.smartrenovation.anvil.CombineResult;
import com.telneto.smartrenovation.anvil.RepairPlan;
import com.telneto.smartrenovation.anvil.RepairPlanner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;

/**
 * Клиентское состояние советника: читает ванильный {@link AnvilMenu}, не переписывая его
 * логику стоимости. Пересчёт выполняется только при изменении входных слотов, стоимости
 * или уровней игрока.
 *
 * <p>Поиск плана уходит на фоновый поток и перезапускается только при изменении входных
 * слотов, а не на каждый тик.
 */
public final class AnvilAdvisor {

    /**
     * Shared result for an empty base slot; -1 marks an unknown prior-work value, swapped cost,
     * plan cost or sequential cost.
     */
    private static final Advice IDLE = new Advice(0, 0, Advice.Status.IDLE, 0, 0, -1, 0, -1, null, Advice.PlanState.NONE, -1);

    private static ItemStack lastLeft = ItemStack.EMPTY;
    private static ItemStack lastRight = ItemStack.EMPTY;
    /**
     * -1 is below any cost the anvil reports, so the first update after a reset always runs a full
     * analysis.
     */
    private static int lastCost = -1;
    private static int lastPlayerLevel = -1;
    private static Advice advice = IDLE;

    /**
     * Only one search is tracked. Once this field is replaced or nulled, collectPlan never reads
     * the older future, even though its task may still run.
     */
    @Nullable
    private static CompletableFuture<PlanResult> pendingPlan;

    private AnvilAdvisor() {
    }

    public static Advice current() {
        return advice;
    }

    /** Сбрасывает всё состояние. */
    public static void reset() {
        lastLeft = ItemStack.EMPTY;
        lastRight = ItemStack.EMPTY;
        lastCost = -1;
        lastPlayerLevel = -1;
        advice = IDLE;
        pendingPlan = null;
    }

    /**
     * Пересчитывает совет, если изменились содержимое слотов/стоимость или только уровни игрока.
     * Новый поиск плана стартует только при изменении входных слотов. Всегда подбирает готовый
     * фоновый план.
     */
    public static void update(AnvilMenu menu, LocalPlayer player) {
        ItemStack left = menu.getSlot(0).getItem();
        ItemStack right = menu.getSlot(1).getItem();
        ItemStack output = menu.getSlot(2).getItem();
        int cost = menu.getCost();
        int level = player.experienceLevel;

        // Snapshots are copied below because the slot stacks are live objects the menu mutates.
        // Keeping references would make these comparisons always report no change.
        boolean inputsChanged = !ItemStack.matches(left, lastLeft) || !ItemStack.matches(right, lastRight);
        boolean costChanged = cost != lastCost;
        if (inputsChanged || costChanged) {
            lastLeft = left.copy();
            lastRight = right.copy();
            lastCost = cost;
            lastPlayerLevel = level;
            advice = analyze(player, left, right, output, cost, level, inputsChanged);
        } else if (level != lastPlayerLevel) {
            lastPlayerLevel = level;
            advice = advice.withPlayerLevel(level, player.hasInfiniteMaterials());
        }

        // Runs even when nothing changed, so a finished background plan appears on the first
        // update after it completes.
        collectPlan();
    }

    private static Advice analyze(LocalPlayer player, ItemStack left, ItemStack right,
                                  ItemStack output, int cost, int playerLevel, boolean inputsChanged) {
        if (left.isEmpty()) {
            // Dropping the future discards a search for a base that has left the slot.
            pendingPlan = null;
            return IDLE;
        }

        boolean creative = player.hasInfiniteMaterials();
        if (right.isEmpty()) {
            // With nothing in the second slot, only the base's own history is reported, but the
            // inventory search still runs.
            return attachPlan(new Advice(0, playerLevel, Advice.Status.BASE_ONLY,
                    AnvilMath.priorWorkCost(left), 0, -1, AnvilMath.repairsLeft(left), -1, null,
                    Advice.PlanState.NONE, -1), player, left, right, creative, inputsChanged);
        }

        Advice.Status status;
        // Example: cost 12, level 10, not creative gives NOT_ENOUGH_LEVELS. With no output, the
        // status is TOO_EXPENSIVE if cost reached the limit and IMPOSSIBLE otherwise.
        if (!output.isEmpty()) {
            status = !creative && playerLevel < cost ? Advice.Status.NOT_ENOUGH_LEVELS : Advice.Status.OK;
        } else if (cost >= AnvilMath.TOO_EXPENSIVE_LIMIT) {
            status = Advice.Status.TOO_EXPENSIVE;
        } else {
            status = Advice.Status.IMPOSSIBLE;
        }

        // Историю итогового предмета знаем только когда ваниль отдала результат. Если СТОИМОСТЬ
        // переполнилась, но само сочетание возможно, следующий prior-work считается без
        // ограничения стоимости.
        int afterPriorWork = -1;
        int afterRepairs = 0;
        if (!output.isEmpty()) {
            afterPriorWork = AnvilMath.priorWorkCost(output);
            afterRepairs = AnvilMath.repairsLeft(output);
        } else if (status == Advice.Status.TOO_EXPENSIVE) {
            // Passes true where the creative flag otherwise goes, so the combine is not rejected
            // for cost and its next prior-work can still be shown.
            CombineResult forced = AnvilMath.combine(left, right, true);
            if (forced.ok()) afterPriorWork = forced.nextPriorWork();
        }

        // Costs the same pair with the slots swapped so the two orders can be compared; -1 means
        // that order cannot combine.
        CombineResult rev = AnvilMath.combine(right, left, creative);
        int swappedCost = rev.ok() ? rev.cost() : -1;

        return attachPlan(new Advice(cost, playerLevel, status,
                AnvilMath.priorWorkCost(left), AnvilMath.priorWorkCost(right),
                afterPriorWork, afterRepairs, swappedCost, null, Advice.PlanState.NONE, -1), player, left, right, creative, inputsChanged);
    }

    /** Запускает свежий план, либо переносит предыдущий, если входные слоты не менялись. */
    private static Advice attachPlan(Advice advice, LocalPlayer player, ItemStack base,
                                     ItemStack inAnvil, boolean creative, boolean inputsChanged) {
        // Only the cost changed, so the plan and plan state are carried over from the static
        // field, which the parameter of the same name shadows here.
        if (!inputsChanged) return advice.withPlanFrom(AnvilAdvisor.advice);

        SmartRenovationConfig cfg = SmartRenovationConfig.get();
        // Searching is switched off by config, so the advice keeps PlanState NONE.
        if (!cfg.scanInventory || cfg.maxPlanItems <= 0) {
            pendingPlan = null;
            return advice;
        }

        Candidates candidates = collectCandidates(base, inAnvil, player.getInventory(), cfg.maxPlanItems);
        if (candidates.stacks().isEmpty()) {
            // Комбинировать нечего — поиск плана не запускается.
            pendingPlan = null;
            return advice;
        }
        // The base is copied so the background task never sees later mutations of the live slot
        // stack; the candidates are already copies.
        startPlan(base.copy(), candidates, creative);
        return advice.withPlanState(Advice.PlanState.COMPUTING);
    }

    /** Запускает ограниченный по числу предметов поиск на фоновом потоке, чтобы UI не зависал. */
    private static void startPlan(ItemStack base, Candidates candidates, boolean creative) {
        List<ItemStack> stacks = candidates.stacks();
        // One task computes both the best plan and the cost of applying the same stacks in
        // sequence (-1 if that fails), and tags the plan with how many useful stacks were left
        // out.
        pendingPlan = CompletableFuture.supplyAsync(() -> new PlanResult(
                RepairPlanner.plan(base, stacks, creative)
                        .map(p -> p.withNotConsidered(candidates.notConsidered())),
                RepairPlanner.sequential(base, stacks, creative)
                        .map(RepairPlan::totalCost).orElse(-1)
        ), Util.backgroundExecutor());
    }

    private static void collectPlan() {
        CompletableFuture<PlanResult> pending = pendingPlan;
        // An unfinished future is left in place and polled again on the next update.
        if (pending == null || !pending.isDone()) return;
        pendingPlan = null;
        if (pending.isCompletedExceptionally()) {
            // Теряется только подсказка; ошибку поиска плана пишем в лог, а не глушим молча.
            SmartRenovationClient.LOGGER.warn("Поиск плана сорвался",
                    pending.handle((r, e) -> e).join());
            advice = advice.withPlanState(Advice.PlanState.EMPTY);
            return;
        }
        PlanResult result = pending.join();
        // Rebuilds the advice with all analysis fields unchanged and only the plan, its state and
        // the sequential cost filled in.
        advice = new Advice(advice.currentCost(), advice.playerLevel(), advice.status(),
                advice.leftPriorWork(), advice.rightPriorWork(), advice.resultPriorWork(),
                advice.repairsLeft(), advice.swappedCost(), result.plan().orElse(null),
                result.plan().isPresent() ? Advice.PlanState.READY : Advice.PlanState.EMPTY,
                result.sequentialCost());
    }

    private record PlanResult(Optional<RepairPlan> plan, int sequentialCost) {}

    private record Candidates(List<ItemStack> stacks, int notConsidered) {}

    private record Candidate(ItemStack stack, int usefulness) {}

    /**
     * Отбирает из инвентаря предметы, пригодные для комбинирования с этим предметом, по убыванию
     * пользы и кладёт первым тот, что уже в наковальне. Число кандидатов ограничено {@code max}.
     */
    private static Candidates collectCandidates(ItemStack base, ItemStack inAnvil, Inventory inventory, int max) {
        List<Candidate> useful = new ArrayList<>();
        // Scans only the first INVENTORY_SIZE slots of the inventory. Each kept stack is copied,
        // so the search works on snapshots.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty() || !isUsefulFor(base, s)) continue;
            int usefulness = usefulness(base, s);
            if (usefulness > 0) useful.add(new Candidate(s.copy(), usefulness));
        }
        // List.sort is stable, so stacks with equal usefulness keep their inventory order.
        useful.sort(Comparator.comparingInt(Candidate::usefulness).reversed());

        List<ItemStack> candidates = new ArrayList<>();
        // The stack already in the anvil goes first and counts toward max. Example: max 3 with 5
        // useful stacks gives the anvil stack plus 2 taken, and notConsidered is 3.
        if (!inAnvil.isEmpty()) candidates.add(inAnvil.copy());
        int taken = 0;
        for (Candidate c : useful) {
            if (candidates.size() >= max) break;
            candidates.add(c.stack());
            taken++;
        }
        return new Candidates(candidates, useful.size() - taken);
    }

    /** Грубый фильтр предметов, которые можно сочетать с базой. */
    private static boolean isUsefulFor(ItemStack base, ItemStack stack) {
        // Any stack carrying stored enchantments passes the filter.
        if (stack.has(DataComponents.STORED_ENCHANTMENTS)) return true;
        if (base.is(stack.getItem())) {
            // A stack of the same item helps if the base can be repaired by merging or if the
            // stack carries enchantments.
            return base.isDamageableItem() || !EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty();
        }
        // A different item counts only as repair material for a base that is actually damaged.
        return base.isDamageableItem() && base.getDamageValue() > 0 && AnvilMath.canRepairWith(base, stack);
    }

    /** Грубая оценка пользы: сумма прибавляемых уровней чар, для повреждённого предмета не меньше 1. */
    private static int usefulness(ItemStack base, ItemStack stack) {
        ItemEnchantments in = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        ItemEnchantments have = EnchantmentHelper.getEnchantmentsForCrafting(base);
        int levels = 0;
        for (Holder<Enchantment> h : in.keySet()) {
            Enchantment e = h.value();
            // Enchantments the base cannot take are skipped, unless the base itself stores
            // enchantments.
            if (!e.canEnchant(base) && !base.has(DataComponents.STORED_ENCHANTMENTS)) continue;
            int add = in.getLevel(h);
            int cur = have.getLevel(h);
            // Equal levels merge one higher, otherwise the higher level wins. Example: cur 2, add
            // 2 gives next 3, capped at the max level; with max 3 the gain is 1. With cur 3 and
            // add 1 the gain is 0.
            int next = cur == add ? add + 1 : Math.max(add, cur);
            levels += Math.max(0, Math.min(next, e.getMaxLevel()) - cur);
        }
        // A damaged base with no enchantment gain still scores 1, so repair-only stacks pass the
        // usefulness > 0 check in collectCandidates.
        if (levels == 0 && base.isDamageableItem() && base.getDamageValue() > 0) levels = 1;
        return levels;
    }
}
