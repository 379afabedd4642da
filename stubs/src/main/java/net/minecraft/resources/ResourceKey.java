// Stand-in for the game's ResourceKey: only the members the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The key of a value in a registry: the registry's name and the value's location. */
public record ResourceKey<T>(Identifier registry, Identifier location) {

    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(ROOT, location);
    }
}
