// Stand-in for the game's frame drawing; not part of the mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Renders nothing: keeps what a frame drew, so that a caller can print or check it. */
public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record ItemIcon(ItemStack stack, int x, int y) {
    }

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<ItemIcon> items = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        fills.add(new Fill(x1, y1, x2, y2, argb));
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        texts.add(new Text(text.getString(), x, y, argb));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        texts.add(new Text(text.text(), x, y, argb));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new ItemIcon(stack, x, y));
    }
}
