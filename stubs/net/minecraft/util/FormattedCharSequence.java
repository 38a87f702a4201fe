// Stand-in for the game's wrapped line of text; not part of the mod.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
