// Stand-in for the game's data component type; not part of the mod.
package net.minecraft.core.component;

/** A typed key of an item stack's data. */
public final class DataComponentType<T> {
    DataComponentType() {
    }
}
