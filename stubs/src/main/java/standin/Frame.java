// Part of the stand-in host: one frame: the player models, the mod's geometry, the hands and the GUI.
package standin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Frame {
    private Frame() {}

    static void render() {}

    /** The game's own crosshair layer. */
    static void crosshair(GuiGraphicsExtractor g, DeltaTracker dt) {}

    static void pose() {}

    static void screenshot(String file) {}
}
