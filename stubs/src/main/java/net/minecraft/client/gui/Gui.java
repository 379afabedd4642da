// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;
    public final Hud hud = new Hud();

    public Screen screen() { return screen; }
    public void setScreen(Screen screen) { this.screen = screen; }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
