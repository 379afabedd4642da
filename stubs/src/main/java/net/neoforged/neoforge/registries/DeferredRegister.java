// Stand-in for the loader's DeferredRegister: entries are created and bound when the launcher posts
// the registration event on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * NeoForge refuses a repeated name and any call after the registry's RegisterEvent; this stub
     * refuses neither, and a late entry never binds.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> h = new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name));
        entries.put(h, factory);
        return h;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onRegister(RegisterEvent e) {
        if (!e.getRegistryKey().equals(registry)) return;
        for (var en : entries.entrySet()) {
            T value = en.getValue().get();
            ((DeferredHolder) en.getKey()).bind(value);
            e.registered(en.getKey().getId(), value);
        }
    }
}
