// Stand-in for the loader's RegisterEvent: one per registry, posted on the mod bus by the launcher.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registry;
    public final Map<Identifier, Object> registered = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<?> registry) { this.registry = registry; }

    public ResourceKey<?> getRegistryKey() { return registry; }

    void registered(Identifier id, Object value) { registered.put(id, value); }
}
