// Stand-in for the game's registry holder; not part of the mod.
package net.minecraft.core;

/** Holds one registered entry; equal only to a holder of the same entry. */
public record Holder<T>(T value) {
}
