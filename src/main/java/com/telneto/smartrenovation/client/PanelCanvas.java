/*
 * Bundles one frame's GuiGraphicsExtractor with the client Font so panel code can draw fills, text
 * and item icons, and measure or wrap text, through a single object; every method forwards
 * straight to one of the two.
 */
package com.telneto.smartrenovation.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** What the panel draws with in one frame: the frame's extractor and the client's font. */
public final class PanelCanvas {

    private final GuiGraphicsExtractor extractor;
    private final Font font;

    public PanelCanvas(GuiGraphicsExtractor extractor, Font font) {
        this.extractor = extractor;
        this.font = font;
    }

    /**
     * Corners and colour pass through unchanged; the colour is packed ARGB.
     */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        extractor.fill(x1, y1, x2, y2, argb);
    }

    public void text(Component text, int x, int y, int argb) {
        extractor.text(font, text, x, y, argb);
    }

    public void text(FormattedCharSequence text, int x, int y, int argb) {
        extractor.text(font, text, x, y, argb);
    }

    public int width(Component text) {
        return font.width(text);
    }

    public int width(String text) {
        return font.width(text);
    }

    /**
     * Wraps the text into lines no wider than width pixels.
     */
    public List<FormattedCharSequence> split(Component text, int width) {
        return font.split(text, width);
    }

    public void item(ItemStack stack, int x, int y) {
        extractor.item(stack, x, y);
    }
}
