/*
 * Draws a side panel beside the anvil screen from an Advice snapshot and handles clicks on its
 * expand/collapse control. Each render builds rows (wrapped text lines and plan-step bars), trims
 * them to the screen height, places the panel to the right of the anvil GUI or to its left when
 * there is no room, then draws the frame, title, optional toggle, the rows and, last, a tooltip
 * for any hovered item. The static fields carry state between calls: render records the toggle
 * rectangle that onClick tests, appendPlan reads the expanded flag that onClick flips, and
 * drawStepItem sets the hovered stack that render reads after the row loop. onClick relies on a
 * preceding render to have set the toggle bounds.
 */
package com.telneto.smartrenovation.client;

import com.telneto.smartrenovation.SmartRenovationConfig;
import com.telneto.smartrenovation.anvil.AnvilMath;
import com.telneto.smartrenovation.anvil.RepairPlan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Renders the advisor panel beside the vanilla anvil screen and owns its interaction
 * state (plan expansion, item tooltips). Pure layout/formatting.
 */
public final class AnvilAdvicePanel {

    /**
     * Wrapped text gets PANEL_WIDTH - 2 * PADDING = 160 pixels, the width passed to buildRows and
     * fitToScreen.
     */
    private static final int PANEL_WIDTH = 172;
    private static final int PADDING = 6;
    private static final int LINE_HEIGHT = 10;
    /** Steps render as item bars, taller than text rows. */
    private static final int STEP_HEIGHT = 18;
    /**
     * Side of one item slot; drawStepItem uses it both to advance the cursor and as the hover hit
     * box.
     */
    private static final int ICON = 16;
    private static final int ANVIL_GUI_WIDTH = 176; // vanilla anvil screen xSize
    private static final int ANVIL_GUI_HEIGHT = 166; // vanilla anvil screen ySize

    /**
     * Colours are ARGB; the 0xE0 alpha leaves the panel background slightly see-through, while the
     * border and text colours are opaque.
     */
    private static final int COLOR_BG = 0xE0121218;
    private static final int COLOR_BORDER = 0xFF4A4A5C;
    private static final int COLOR_TITLE = 0xFFFFD966;
    private static final int COLOR_TEXT = 0xFFE4E4EC;
    private static final int COLOR_DIM = 0xFF9A9AA8;
    private static final int COLOR_GOOD = 0xFF86DE86;
    private static final int COLOR_WARN = 0xFFFFB74D;
    private static final int COLOR_BAD = 0xFFFF6B6B;
    // Item-hover tooltip palette.
    private static final int COLOR_TOOLTIP_BG = 0xF0100010;
    private static final int COLOR_TOOLTIP_BORDER = 0xFF5A3FA0;

    /** One row of the panel: a word-wrapped text line or a plan step. */
    private sealed interface Row {
    }

    /**
     * Holds a single already-wrapped line, so every TextRow is exactly LINE_HEIGHT tall.
     */
    private record TextRow(FormattedCharSequence text, int color) implements Row {
    }

    /** A repair-plan step: [icon] + [icon] = [icon] followed by its cost, with hoverable icons. */
    private record StepRow(int index, RepairPlan.Step step) implements Row {
    }

    /** Per-session UI state - survives panel re-renders, reset by {@link #reset}. */
    private static boolean expanded = SmartRenovationConfig.get().expandPlanByDefault;
    /**
     * Cleared at the start of each render and set by drawStepItem when the cursor is over an icon;
     * if several match, the last drawn wins.
     */
    private static ItemStack hoveredStack = ItemStack.EMPTY;

    /** Click target of the expand/collapse toggle, recorded during {@link #render}. */
    private static int toggleX, toggleY, toggleWidth, toggleHeight;
    /**
     * False whenever the last render showed no toggle, so onClick ignores stale coordinates left
     * from an earlier frame.
     */
    private static boolean toggleVisible;

    private AnvilAdvicePanel() {
    }

    /** Re-applies the default plan expansion and clears per-session UI state. */
    public static void reset() {
        // Reads the config on every reset, so a changed default takes effect the next time reset
        // is called.
        expanded = SmartRenovationConfig.get().expandPlanByDefault;
        toggleVisible = false;
    }

    /**
     * Handles a mouse click: toggles the plan when the expand/collapse control was clicked.
     *
     * @return whether the click was consumed by the panel
     */
    public static boolean onClick(double mouseX, double mouseY) {
        if (!toggleVisible) {
            return false;
        }
        // Half-open bounds: a click on the right or bottom edge pixel misses, matching the hover
        // test in render.
        boolean hit = mouseX >= toggleX && mouseX < toggleX + toggleWidth
                && mouseY >= toggleY && mouseY < toggleY + toggleHeight;
        if (hit) {
            expanded = !expanded;
        }
        return hit;
    }

    public static void render(PanelCanvas g, Screen screen, int mouseX, int mouseY, Advice advice) {
        // Cleared before the early returns, so an IDLE or empty panel leaves onClick returning
        // false.
        toggleVisible = false;
        hoveredStack = ItemStack.EMPTY;
        if (advice.status() == Advice.Status.IDLE) {
            return;
        }

        // Rows are built first: the panel height used for positioning depends on them.
        List<Row> rows = buildRows(g, PANEL_WIDTH - PADDING * 2, advice);
        // The limit screen.height - 4 keeps a 2-pixel margin above and below, the same margins
        // used when clamping y.
        rows = fitToScreen(g, PANEL_WIDTH - PADDING * 2, rows, screen.height - 4);
        if (rows.isEmpty()) {
            return; // nothing to report (e.g. lone base weapon with no penalty)
        }
        // Padding above and below, one title line, then the rows; for 3 text rows and 2 steps that
        // is 12 + 10 + 30 + 36 = 88.
        int panelHeight = PADDING * 2 + LINE_HEIGHT + totalRowsHeight(rows);

        // Assumes the anvil GUI is centred; with a 480-wide screen guiLeft is 152 and x is 332,
        // but 332 + 172 > 480, so x falls back to max(2, 152 - 172 - 4) = 2.
        int guiLeft = (screen.width - ANVIL_GUI_WIDTH) / 2;
        int guiTop = (screen.height - ANVIL_GUI_HEIGHT) / 2;
        int x = guiLeft + ANVIL_GUI_WIDTH + 4;
        if (x + PANEL_WIDTH > screen.width) {
            // No room to the right (big GUI scale / narrow window) - tuck to the left.
            x = Math.max(2, guiLeft - PANEL_WIDTH - 4);
        }
        // Aligns with the anvil's top edge, but moves up as needed so the bottom stays 2 pixels
        // above the screen edge, and never above y = 2.
        int y = Math.max(2, Math.min(guiTop, screen.height - panelHeight - 2));

        // Background first, then four 1-pixel border strips drawn over its edges.
        g.fill(x, y, x + PANEL_WIDTH, y + panelHeight, COLOR_BG);
        g.fill(x, y, x + PANEL_WIDTH, y + 1, COLOR_BORDER);
        g.fill(x, y + panelHeight - 1, x + PANEL_WIDTH, y + panelHeight, COLOR_BORDER);
        g.fill(x, y, x + 1, y + panelHeight, COLOR_BORDER);
        g.fill(x + PANEL_WIDTH - 1, y, x + PANEL_WIDTH, y + panelHeight, COLOR_BORDER);

        int textX = x + PADDING;
        int textY = y + PADDING;
        g.text(Component.translatable("smartrenovation.panel.title"), textX, textY, COLOR_TITLE);

        // The toggle depends only on a plan being attached, not on the plan state.
        if (advice.plan() != null) {
            Component toggle = Component.literal(expanded ? "[-]" : "[+]");
            int toggleW = g.width(toggle);
            // Right-aligned inside the padding, on the title row.
            toggleX = x + PANEL_WIDTH - PADDING - toggleW;
            // Starts one pixel above the title text and spans LINE_HEIGHT, giving the click area a
            // little slack.
            toggleY = textY - 1;
            toggleWidth = toggleW;
            toggleHeight = LINE_HEIGHT;
            toggleVisible = true;
            boolean hovered = mouseX >= toggleX && mouseX < toggleX + toggleWidth
                    && mouseY >= toggleY && mouseY < toggleY + toggleHeight;
            g.text(toggle, toggleX, textY, hovered ? COLOR_TITLE : COLOR_DIM);
        }
        // Skip past the title line.
        textY += LINE_HEIGHT;

        // Each branch must advance by the same amount rowHeight reports, or the rows would
        // overflow the computed panelHeight.
        for (Row row : rows) {
            if (row instanceof TextRow textRow) {
                g.text(textRow.text(), textX, textY, textRow.color());
                textY += LINE_HEIGHT;
            } else if (row instanceof StepRow stepRow) {
                drawStep(g, textX, textY, mouseX, mouseY, stepRow);
                textY += STEP_HEIGHT;
            }
        }

        // Drawn after the whole panel so a tooltip is never painted behind a later row.
        if (!hoveredStack.isEmpty()) {
            drawItemTooltip(g, screen, mouseX, mouseY, hoveredStack);
        }
    }

    /**
     * Minimal item tooltip: hover-name, enchantments, prior-work penalty and durability,
     * left-aligned beside the cursor.
     */
    private static void drawItemTooltip(PanelCanvas g, Screen screen, int mouseX, int mouseY, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        // Includes enchantments stored on an enchanted book as well as those on the item itself.
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            lines.add(Enchantment.getFullname(enchantment, enchantments.getLevel(enchantment)));
        }
        int priorWork = AnvilMath.priorWorkCost(stack);
        if (priorWork > 0) {
            lines.add(Component.translatable("smartrenovation.tooltip.prior_work", priorWork));
        }
        // Shown only for damaged items, as remaining durability over the maximum.
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            lines.add(Component.translatable("smartrenovation.tooltip.durability",
                    stack.getMaxDamage() - stack.getDamageValue(), stack.getMaxDamage()));
        }

        // The tooltip is as wide as its widest line.
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, g.width(line));
        }
        int height = lines.size() * LINE_HEIGHT;

        // Normally 10 pixels right of the cursor; if that would pass the right edge it flips to
        // the left side, clamped to x = 4.
        int x = mouseX + 10;
        if (x + width + 4 > screen.width) {
            x = Math.max(4, mouseX - width - 10);
        }
        // Opens 10 pixels above the cursor and is pushed up if it would run off the bottom.
        int y = Math.max(4, mouseY - 10);
        if (y + height + 4 > screen.height) {
            y = Math.max(4, screen.height - height - 4);
        }

        // The frame reaches 4 pixels beyond the text on the left, right and top, but only 2 below
        // the last line.
        g.fill(x - 4, y - 4, x + width + 4, y + height + 2, COLOR_TOOLTIP_BG);
        g.fill(x - 4, y - 4, x + width + 4, y - 3, COLOR_TOOLTIP_BORDER);
        g.fill(x - 4, y + height + 1, x + width + 4, y + height + 2, COLOR_TOOLTIP_BORDER);
        g.fill(x - 4, y - 4, x - 3, y + height + 2, COLOR_TOOLTIP_BORDER);
        g.fill(x + width + 3, y - 4, x + width + 4, y + height + 2, COLOR_TOOLTIP_BORDER);

        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            // The item name is the only bright line; details are dimmed.
            g.text(lines.get(i), x, lineY, i == 0 ? COLOR_TEXT : COLOR_DIM);
            lineY += LINE_HEIGHT;
        }
    }

    private static int rowHeight(Row row) {
        // Must agree with the advance used in render's row loop.
        return row instanceof StepRow ? STEP_HEIGHT : LINE_HEIGHT;
    }

    private static int totalRowsHeight(List<Row> rows) {
        int total = 0;
        for (Row row : rows) {
            total += rowHeight(row);
        }
        return total;
    }

    /**
     * Trims rows that would run off the bottom of the screen (long plans with enchanted
     * steps) and appends a "N more rows" notice in their place.
     */
    private static List<Row> fitToScreen(PanelCanvas g, int width, List<Row> rows, int screenHeight) {
        // Rows share the screen height with the padding and the title line.
        int available = screenHeight - (PADDING * 2 + LINE_HEIGHT);
        if (totalRowsHeight(rows) <= available) {
            return rows;
        }
        List<Row> kept = new ArrayList<>();
        // Example: with 100 pixels available and six steps (108 pixels), used starts at 10 and
        // five steps fit (ending at 100); the sixth would reach 118, so one row is hidden and the
        // notice brings the total to exactly 100.
        int used = LINE_HEIGHT; // room reserved for the notice line
        for (Row row : rows) {
            if (used + rowHeight(row) > available) {
                break;
            }
            kept.add(row);
            used += rowHeight(row);
        }
        int hidden = rows.size() - kept.size();
        if (hidden > 0) {
            // Only the first wrapped line is kept so the notice takes exactly the LINE_HEIGHT
            // reserved for it.
            kept.add(new TextRow(
                    g.split(Component.translatable("smartrenovation.panel.rows_hidden", hidden), width).get(0),
                    COLOR_DIM));
        }
        return kept;
    }

    private static List<Row> buildRows(PanelCanvas g, int width, Advice advice) {
        List<Row> rows = new ArrayList<>();

        // The headline row(s) for the merge cost depend on the status; BASE_ONLY adds a line only
        // when the base item carries a penalty.
        switch (advice.status()) {
            case OK -> addText(rows, g, width, COLOR_TEXT,
                    Component.translatable("smartrenovation.panel.cost", advice.currentCost()));
            case NOT_ENOUGH_LEVELS -> addText(rows, g, width, COLOR_WARN,
                    Component.translatable("smartrenovation.panel.cost_short",
                            advice.currentCost(), advice.playerLevel()));
            case TOO_EXPENSIVE -> {
                addText(rows, g, width, COLOR_BAD,
                        Component.translatable("smartrenovation.panel.too_expensive", advice.currentCost()));
                // Explains the block with the affordable cap and the combined prior-work penalty
                // of both inputs.
                addText(rows, g, width, COLOR_DIM,
                        Component.translatable("smartrenovation.panel.too_expensive_why",
                                AnvilMath.MAX_AFFORDABLE_COST, advice.leftPriorWork() + advice.rightPriorWork()));
            }
            case IMPOSSIBLE -> addText(rows, g, width, COLOR_BAD,
                    Component.translatable("smartrenovation.panel.impossible"));
            case BASE_ONLY -> {
                if (advice.leftPriorWork() > 0) {
                    addText(rows, g, width, COLOR_DIM,
                            Component.translatable("smartrenovation.panel.base_penalty",
                                    advice.leftPriorWork(), advice.repairsLeft()));
                }
            }
            default -> { /* IDLE is filtered out before building rows */ }
        }

        // Left/right penalty split, also shown when the combined cost can't be paid.
        int combinedPrior = advice.leftPriorWork() + advice.rightPriorWork();
        // Skipped when no result can exist or when there is only one input, since the split then
        // means nothing.
        if (advice.status() != Advice.Status.IMPOSSIBLE
                && advice.status() != Advice.Status.BASE_ONLY
                && combinedPrior > 0) {
            // The part of the cost not explained by penalties, floored at 0; cost 15 with
            // penalties 7 and 3 gives 5.
            int materials = Math.max(0, advice.currentCost() - combinedPrior);
            addText(rows, g, width, COLOR_DIM, Component.translatable("smartrenovation.panel.breakdown",
                    advice.leftPriorWork(), advice.rightPriorWork(), materials));
        }

        if (advice.hasSwapSuggestion()) {
            Component swap;
            // For a payable merge the swap is offered as cheaper, showing both costs; otherwise as
            // the order that works at all.
            if (advice.status() == Advice.Status.OK || advice.status() == Advice.Status.NOT_ENOUGH_LEVELS) {
                swap = Component.translatable("smartrenovation.panel.swap_cheaper",
                        advice.swappedCost(), advice.currentCost());
            } else {
                swap = Component.translatable("smartrenovation.panel.swap_works", advice.swappedCost());
            }
            addText(rows, g, width, COLOR_GOOD, swap);
        }

        // A negative resultPriorWork means there is no result penalty to forecast.
        if (SmartRenovationConfig.get().warnAboutFutureLimit && advice.resultPriorWork() >= 0) {
            addText(rows, g, width, COLOR_DIM,
                    Component.translatable("smartrenovation.panel.next_penalty", advice.resultPriorWork()));
            // A result at or above the limit is flagged as a dead end; otherwise a warning appears
            // only when one or two repairs remain.
            if (advice.resultPriorWork() >= AnvilMath.TOO_EXPENSIVE_LIMIT) {
                addText(rows, g, width, COLOR_BAD, Component.translatable("smartrenovation.panel.dead_end"));
            } else if (advice.repairsLeft() > 0 && advice.repairsLeft() <= 2) {
                addText(rows, g, width, COLOR_WARN,
                        Component.translatable("smartrenovation.panel.repairs_left", advice.repairsLeft()));
            }
        }

        switch (advice.planState()) {
            case COMPUTING -> addText(rows, g, width, COLOR_DIM,
                    Component.translatable("smartrenovation.panel.computing"));
            case EMPTY -> {
                // The empty-plan notice is suppressed when only a base item is set.
                if (advice.status() != Advice.Status.BASE_ONLY) {
                    addText(rows, g, width, COLOR_DIM,
                            Component.translatable("smartrenovation.panel.plan_empty"));
                }
            }
            case READY -> appendPlan(rows, g, width, advice);
            default -> { }
        }
        return rows;
    }

    /** Summary line, saving line, capacity warnings and the (optionally expanded) step list. */
    private static void appendPlan(List<Row> rows, PanelCanvas g, int width, Advice advice) {
        // Guards against a READY state without an attached plan.
        RepairPlan plan = advice.plan();
        if (plan == null) {
            return;
        }

        addText(rows, g, width, COLOR_TITLE, Component.translatable("smartrenovation.panel.plan_header",
                plan.steps().size(), plan.totalCost(), plan.maxStepCost()));

        int saving = advice.planSaving();
        if (saving > 0) {
            addText(rows, g, width, COLOR_GOOD, Component.translatable("smartrenovation.panel.plan_saving", saving));
        } else if (advice.sequentialCost() < 0 && plan.steps().size() > 1) {
            addText(rows, g, width, COLOR_GOOD, Component.translatable("smartrenovation.panel.plan_rescues"));
        }

        if (plan.skippedItems() > 0) {
            addText(rows, g, width, COLOR_DIM,
                    Component.translatable("smartrenovation.panel.plan_skipped", plan.skippedItems()));
        }
        if (plan.notConsidered() > 0) {
            addText(rows, g, width, COLOR_WARN,
                    Component.translatable("smartrenovation.panel.plan_not_considered", plan.notConsidered()));
        }

        // Collapsed, only the summary lines show; a toggle changes the rows on the next render.
        if (!expanded) {
            return;
        }
        for (int i = 0; i < plan.steps().size(); i++) {
            // Step numbers are 1-based for display.
            rows.add(new StepRow(i + 1, plan.steps().get(i)));
        }
    }

    private static void drawStep(PanelCanvas g, int x, int y, int mouseX, int mouseY, StepRow row) {
        RepairPlan.Step step = row.step();
        Component index = Component.literal(row.index() + ".");
        // (18 - 8) / 2 = 5 centres 8-pixel-high text vertically in the step bar.
        g.text(index, x, y + (STEP_HEIGHT - 8) / 2, COLOR_DIM);
        // Each drawing helper returns the x where the next element starts, so the items,
        // separators and cost line up left to right.
        int cursor = x + g.width(index) + 2;

        // leftFrom and rightFrom are 0-based indexes of earlier steps whose result feeds this
        // slot; drawStepItem prints them 1-based.
        cursor = drawStepItem(g, step.left(), cursor, y, mouseX, mouseY, step.leftFrom());
        cursor = drawSeparator(g, "+", cursor, y);
        cursor = drawStepItem(g, step.right(), cursor, y, mouseX, mouseY, step.rightFrom());
        cursor = drawSeparator(g, "=", cursor, y);
        cursor = drawStepItem(g, step.result(), cursor, y, mouseX, mouseY, NOT_A_SOURCE);

        Component cost = Component.translatable("smartrenovation.panel.step_cost", step.cost());
        // A step over the affordable cap is drawn in the warning red.
        g.text(cost, cursor + 2, y + (STEP_HEIGHT - 8) / 2,
                step.cost() > AnvilMath.MAX_AFFORDABLE_COST ? COLOR_BAD : COLOR_TEXT);
    }

    private static int drawSeparator(PanelCanvas g, String glyph, int x, int rowY) {
        g.text(Component.literal(glyph), x + 1, rowY + (STEP_HEIGHT - 8) / 2, COLOR_DIM);
        // Advances past the glyph plus 3 pixels: 1 before it and 2 after.
        return x + g.width(glyph) + 3;
    }

    /** No source-step marker (used for the final result column). */
    private static final int NOT_A_SOURCE = -1;

    /** Draws one 16x16 item slot (with 1-based source-step marker) and returns the next x. */
    private static int drawStepItem(PanelCanvas g, ItemStack stack, int x, int rowY, int mouseX, int mouseY,
                                    int fromStep) {
        g.item(stack, x, rowY);
        if (fromStep >= 0) {
            // The source step number sits in the icon's bottom-right corner, right-aligned to its
            // edge.
            Component mark = Component.literal(String.valueOf(fromStep + 1));
            g.text(mark, x + ICON - g.width(mark), rowY + ICON - 6, COLOR_TITLE);
        }
        // Tested while drawing, so hover uses this frame's layout; the tooltip is drawn later in
        // render.
        if (mouseX >= x && mouseX < x + ICON && mouseY >= rowY && mouseY < rowY + ICON) {
            hoveredStack = stack;
        }
        return x + ICON;
    }

    private static void addText(List<Row> rows, PanelCanvas g, int width, int color, Component text) {
        // Each wrapped line becomes its own row so height counting stays per line.
        for (FormattedCharSequence line : g.split(text, width)) {
            rows.add(new TextRow(line, color));
        }
    }

}
