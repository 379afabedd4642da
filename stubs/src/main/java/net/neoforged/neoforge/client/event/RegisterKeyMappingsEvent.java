// Stand-in for the loader's event of this name: only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    public void registerCategory(KeyMapping.Category category) {
        if (!options.categories.contains(category)) options.categories.add(category);
    }

    public void register(KeyMapping key) {
        if (!options.categories.contains(key.getCategory())) throw new IllegalStateException("unregistered category " + key.getCategory());
        options.add(key);
    }
}
