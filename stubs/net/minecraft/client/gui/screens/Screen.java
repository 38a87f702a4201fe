// Stand-in for the game's screen; not part of the mod.
package net.minecraft.client.gui.screens;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/** A size, Fabric API's events of this one screen, frames and clicks. It draws nothing of its own. */
public class Screen {
    public int width;
    public int height;
    /** Fabric API's per-screen events, made anew each time the screen is initialised. */
    public Event<ScreenEvents.AfterExtract> afterExtractEvent;
    public Event<ScreenMouseEvents.AllowMouseClick> allowMouseClickEvent;

    /** Initialises the screen at a scaled window size, as opening it or resizing the window does. */
    public void init(Minecraft client, int width, int height) {
        this.width = width;
        this.height = height;
        afterExtractEvent = new Event<>(listeners -> (screen, extractor, mouseX, mouseY, tickDelta) ->
                listeners.forEach(listener -> listener.afterExtract(screen, extractor, mouseX, mouseY, tickDelta)));
        allowMouseClickEvent = new Event<>(listeners -> (screen, event) ->
                listeners.stream().allMatch(listener -> listener.allowMouseClick(screen, event)));
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
    }

    /** Draws one frame with the mouse at x, y and returns what it drew. */
    public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor();
        afterExtractEvent.invoker().afterExtract(this, extractor, mouseX, mouseY, 0f);
        return extractor;
    }

    /** A click at x, y; returns whether it reached the screen, which the allow-click listeners decide first. */
    public boolean click(double x, double y) {
        return allowMouseClickEvent.invoker().allowMouseClick(this, new MouseButtonEvent(x, y));
    }
}
