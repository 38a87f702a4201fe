// Stand-in for the game's mouse click; not part of the mod.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y) {
}
