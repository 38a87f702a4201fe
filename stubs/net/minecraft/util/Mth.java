// Stand-in for the game's maths helpers; not part of the mod.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static long clamp(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }
}
