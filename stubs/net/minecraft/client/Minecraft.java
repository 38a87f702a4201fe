// Stand-in for the game's client; not part of the mod.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public LocalPlayer player;
    public final Font font = new Font();
    private final int scaledWidth;
    private final int scaledHeight;

    /** A client whose window has this scaled size. */
    public Minecraft(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** Opens the screen: initialises it at the window's scaled size. */
    public void setScreen(Screen screen) {
        screen.init(this, scaledWidth, scaledHeight);
    }
}
