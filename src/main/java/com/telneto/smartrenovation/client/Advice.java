package com.telneto.smartrenovation.client;

import com.telneto.smartrenovation.anvil.RepairPlan;

import org.jetbrains.annotations.Nullable;

/** Snapshot of everything the advisor knows about the current anvil GUI state. */
public record Advice(
        int currentCost,
        int playerLevel,
        Status status,
        int leftPriorWork,
        int rightPriorWork,
        int resultPriorWork,
        int repairsLeft,
        int swappedCost,
        @Nullable RepairPlan plan,
        PlanState planState,
        int sequentialCost
) {

    /** Copies the plan, plan state and sequential cost from the previous advice. */
    public Advice withPlanFrom(Advice previous) {
        // Only the plan, its state and the sequential cost come from the previous advice. Costs,
        // levels and status stay the ones just read from the anvil.
        return new Advice(currentCost, playerLevel, status, leftPriorWork, rightPriorWork,
                resultPriorWork, repairsLeft, swappedCost, previous.plan, previous.planState,
                previous.sequentialCost);
    }

    public Advice withPlanState(PlanState newState) {
        return new Advice(currentCost, playerLevel, status, leftPriorWork, rightPriorWork,
                resultPriorWork, repairsLeft, swappedCost, plan, newState, sequentialCost);
    }

    /** Re-evaluates the level-dependent status when the player's XP changes. */
    public Advice withPlayerLevel(int newLevel, boolean creative) {
        // An unchanged level returns this same instance, so callers get no new record when only XP
        // ticks.
        if (newLevel == playerLevel) {
            return this;
        }
        Status newStatus = switch (status) {
            // Only these two states depend on the player's level. Creative always pays, and an
            // equal level is enough (cost 12 at level 12 gives OK).
            case OK, NOT_ENOUGH_LEVELS -> (creative || newLevel >= currentCost) ? Status.OK : Status.NOT_ENOUGH_LEVELS;
            default -> status;
        };
        return new Advice(currentCost, newLevel, newStatus, leftPriorWork, rightPriorWork,
                resultPriorWork, repairsLeft, swappedCost, plan, planState, sequentialCost);
    }

    /**
     * Whether the panel should show the swap row: the swapped order works where the current
     * one can't, or is cheaper.
     */
    public boolean hasSwapSuggestion() {
        // A negative swapped cost means the swapped order gives no result.
        if (swappedCost < 0) {
            return false;
        }
        return switch (status) {
            case TOO_EXPENSIVE, IMPOSSIBLE -> true;
            // Strictly cheaper only, so an equal swapped cost shows no swap row.
            case OK, NOT_ENOUGH_LEVELS -> swappedCost < currentCost;
            default -> false;
        };
    }

    /** Sequential cost minus the planned total; 0 without a plan or a sequential cost. */
    public int planSaving() {
        // A negative sequential cost means none is known. A plan dearer than going in order gives
        // a negative saving.
        if (plan == null || sequentialCost < 0) {
            return 0;
        }
        return sequentialCost - plan.totalCost();
    }

    @Override
    @Nullable
    public RepairPlan plan() {
        return plan;
    }

    public enum PlanState {
        /** No plan. */
        NONE,
        /** A solve is in flight for the current inputs. */
        COMPUTING,
        /** A plan is attached. */
        READY,
        /** Solved, but no plan was found. */
        EMPTY
    }

    /** What the vanilla anvil (plus the advisor) can tell about the current inputs. */
    public enum Status {
        /** Nothing interesting to show. */
        IDLE,
        /** Only the base item is set - show the repair-readiness panel. */
        BASE_ONLY,
        /** A merge result exists and its cost can be paid. */
        OK,
        /** It exists but needs more levels than the player has. */
        NOT_ENOUGH_LEVELS,
        /** Blocked by the 40-level vanilla cap ("Too Expensive!"). */
        TOO_EXPENSIVE,
        /** The combination can never produce a result. */
        IMPOSSIBLE
    }
}
