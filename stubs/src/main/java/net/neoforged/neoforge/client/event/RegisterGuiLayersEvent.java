// Stand-in for the loader's event of this name: only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    public record Entry(Identifier id, GuiLayer layer) {}

    /** The layers in draw order. */
    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> layers) { this.layers = layers; }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new Entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("no layer " + other);
    }
}
