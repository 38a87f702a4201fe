/*
 * Plans anvil combinations of a base item with candidate items by dynamic programming over bitmask
 * subsets: each subset keeps a few non-dominated combination trees, built by splitting it into two
 * smaller subsets and merging their states through AnvilMath.combine. Among subsets that contain
 * the base item (bit 0), plan picks the best tree and flattens it into an ordered list of steps
 * whose inputs point back at earlier steps. sequential instead chains the candidates onto the base
 * in the given order. Both share the Node tree, the frontier scoring and flatten.
 */
package com.telneto.smartrenovation.anvil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Exact small-set planner for the anvil advisor.
 *
 * <p>The tree is rooted at the user's target item. Vanilla costs depend on the
 * enchantment set accumulated by a subtree, not only on a repair-cost tag, so
 * every item subset keeps a bounded Pareto frontier over total cost, max step
 * cost and result score (enchantment levels plus remaining durability).</p>
 */
public final class RepairPlanner {
    /**
     * paretoFront stops adding once this many states are kept; because it sorts by score first,
     * the highest-scoring non-dominated states are the ones that survive the cut.
     */
    private static final int MAX_STATES_PER_SET = 6;

    /** Target item plus up to 8 materials. */
    public static final int MAX_ITEMS = 9;

    private RepairPlanner() {}

    /**
     * Binary combination tree: total sums the costs of every combine in the subtree, maxStep is
     * the largest single one, and cost is this node's own combine; leaves carry zero costs and
     * null children.
     */
    private record Node(
            ItemStack stack,
            int total,
            int maxStep,
            int score,
            Node left,
            Node right,
            int cost
    ) {
        static Node leaf(ItemStack stack) {
            return new Node(stack, 0, 0, resultScore(stack), null, null, 0);
        }

        boolean isLeaf() { return left == null; }
    }

    /**
     * Candidates past the first eight are ignored but still counted in skippedItems, e.g. 10
     * candidates with a best plan using 3 of them gives skippedItems = 10 - 3 = 7.
     */
    public static Optional<RepairPlan> plan(ItemStack base, List<ItemStack> candidates, boolean creative) {
        if (base.isEmpty() || candidates.isEmpty()) {
            return Optional.empty();
        }

        List<ItemStack> nodes = new ArrayList<>();
        nodes.add(base);
        nodes.addAll(candidates.subList(0, Math.min(candidates.size(), MAX_ITEMS - 1)));

        int itemCount = nodes.size();
        // With at most 9 items this is at most 512 subsets, so the full subset loop stays small.
        int setCount = 1 << itemCount;
        List<Node>[] paretoBySet = new List[setCount];
        for (int i = 0; i < itemCount; i++) {
            paretoBySet[1 << i] = List.of(Node.leaf(nodes.get(i)));
        }

        // Both halves of a split are proper submasks and so numerically smaller than mask, which
        // means ascending order has already filled their frontiers.
        for (int mask = 1; mask < setCount; mask++) {
            if (Integer.bitCount(mask) < 2) continue;
            // Canonical tree: the target item owns the left branch of every
            // split that contains it.
            boolean leftHasBase = (mask & 1) != 0;
            List<Node> children = new ArrayList<>();
            // Walks every non-empty proper submask as the left input; the complement is the right
            // input. Both orders of a pair are tried, since the anvil treats left and right
            // differently.
            for (int left = mask - 1 & mask; left > 0; left = left - 1 & mask) {
                int right = mask ^ left;
                if (leftHasBase && (left & 1) == 0) continue;
                List<Node> leftStates = paretoBySet[left];
                List<Node> rightStates = paretoBySet[right];
                // A subset stays null when none of its splits produced a successful combine, so
                // nothing can be built on it.
                if (leftStates == null || rightStates == null) continue;
                for (Node leftNode : leftStates) {
                    for (Node rightNode : rightStates) {
                        // Planned steps never rename; a result at or above the too-expensive limit
                        // fails here outside creative and is dropped.
                        CombineResult combined = AnvilMath.combine(leftNode.stack(), rightNode.stack(), creative);
                        if (!combined.ok()) continue;
                        children.add(new Node(
                                combined.result(),
                                leftNode.total() + rightNode.total() + combined.cost(),
                                Math.max(Math.max(leftNode.maxStep(), rightNode.maxStep()), combined.cost()),
                                resultScore(combined.result()),
                                leftNode,
                                rightNode,
                                combined.cost()
                        ));
                    }
                }
            }
            paretoBySet[mask] = children.isEmpty() ? null : paretoFront(children);
        }

        Node best = null;
        int bestItems = 0;
        // Only subsets holding the base item and at least one other item can be answers.
        for (int mask = 1; mask < setCount; mask++) {
            if ((mask & 1) == 0 || paretoBySet[mask] == null) continue;
            int usedItems = Integer.bitCount(mask);
            if (usedItems < 2) continue;
            for (Node candidate : paretoBySet[mask]) {
                if (isBetter(candidate, usedItems, best, bestItems)) {
                    best = candidate;
                    bestItems = usedItems;
                }
            }
        }
        if (best == null) return Optional.empty();

        List<RepairPlan.Step> steps = new ArrayList<>();
        flatten(best, steps);
        int usedOthers = bestItems - 1;
        return Optional.of(new RepairPlan(
                steps,
                best.total(),
                best.maxStep(),
                best.stack(),
                usedOthers,
                candidates.size() - usedOthers,
                0
        ));
    }

    /** Combines the candidates onto the base one after another, in order; empty if any step fails. */
    public static Optional<RepairPlan> sequential(ItemStack base, List<ItemStack> candidates, boolean creative) {
        // Any failing step discards the whole chain, so the order of candidates matters and
        // nothing is skipped.
        if (base.isEmpty() || candidates.isEmpty()) return Optional.empty();
        Node current = Node.leaf(base);
        int used = 0;
        for (ItemStack candidate : candidates.subList(0, Math.min(candidates.size(), MAX_ITEMS - 1))) {
            CombineResult combined = AnvilMath.combine(current.stack(), candidate, creative);
            if (!combined.ok()) return Optional.empty();
            Node right = Node.leaf(candidate);
            current = new Node(
                    combined.result(),
                    current.total() + combined.cost(),
                    Math.max(current.maxStep(), combined.cost()),
                    resultScore(combined.result()),
                    current,
                    right,
                    combined.cost()
            );
            used++;
        }
        if (current.isLeaf()) return Optional.empty();
        List<RepairPlan.Step> steps = new ArrayList<>();
        flatten(current, steps);
        return Optional.of(new RepairPlan(steps, current.total(), current.maxStep(), current.stack(), used, 0, 0));
    }

    /**
     * Ranking order is higher score, then lower total cost, then lower worst step, then fewer
     * items; a null incumbent always loses.
     */
    private static boolean isBetter(Node candidate, int candidateItems, Node incumbent, int incumbentItems) {
        if (incumbent == null) return true;
        if (candidate.score() != incumbent.score()) return candidate.score() > incumbent.score();
        if (candidate.total() != incumbent.total()) return candidate.total() < incumbent.total();
        if (candidate.maxStep() != incumbent.maxStep()) return candidate.maxStep() < incumbent.maxStep();
        return candidateItems < incumbentItems;
    }

    /**
     * Sorts the given list in place. A state is dropped if some kept state is no worse on all
     * three axes: with A(score 500, total 10, max 8) kept, B(500, 12, 6) survives but C(400, 12,
     * 9) is dominated.
     */
    private static List<Node> paretoFront(List<Node> candidates) {
        candidates.sort(Comparator.comparingInt(Node::score).reversed()
                .thenComparingInt(Node::total)
                .thenComparingInt(Node::maxStep));
        List<Node> front = new ArrayList<>();
        for (Node candidate : candidates) {
            boolean dominated = false;
            for (Node kept : front) {
                if (kept.total() <= candidate.total() && kept.maxStep() <= candidate.maxStep()
                        && kept.score() >= candidate.score()) {
                    dominated = true;
                    break;
                }
            }
            if (!dominated) {
                front.add(candidate);
                if (front.size() >= MAX_STATES_PER_SET) break;
            }
        }
        return front;
    }

    /**
     * Post-order: both inputs' steps are appended before the step that uses them, and the returned
     * index (-1 for a leaf item) is what the parent records as leftFrom or rightFrom.
     */
    private static int flatten(Node node, List<RepairPlan.Step> out) {
        if (node.isLeaf()) return -1;
        int left = flatten(node.left(), out);
        int right = flatten(node.right(), out);
        out.add(new RepairPlan.Step(node.left().stack(), node.right().stack(), node.stack(), node.cost(), left, right));
        return out.size() - 1;
    }

    /** Ranking quality only: enchantment levels plus remaining durability percent. */
    private static int resultScore(ItemStack stack) {
        // Example: Sharpness V plus Unbreaking III gives 8 levels, so 800; with max damage 1561
        // and damage 390, (1171 * 100) / 1561 adds 75, giving 875.
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        int score = 0;
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            score += enchantments.getLevel(enchantment);
        }
        // The durability part is at most 100, so one enchantment level weighs as much as the whole
        // durability range.
        score *= 100; // levels dominate durability.
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            score += (stack.getMaxDamage() - stack.getDamageValue()) * 100 / stack.getMaxDamage();
        }
        return score;
    }
}
