// Stand-in for Fabric API's screen mouse events; not part of the mod.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /** The screen's own event; when a listener answers false the click never reaches the screen. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return screen.allowMouseClickEvent;
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
