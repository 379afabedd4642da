// Stand-in for the loader's ConfigurationScreen: edits the mod's config values by name; closing it saves
// the changed configs and posts ModConfigEvent.Reloading on the mod bus.
package net.neoforged.neoforge.client.gui;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Set<ModConfig> changed = new HashSet<>();

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
    }

    /** Sets one value, as a player would with its toggle; false when no config has that key. */
    public boolean set(String key, String value) {
        for (ModConfig c : container.configs) {
            for (ModConfigSpec.BooleanValue v : c.getSpec().values()) {
                if (v.path.equals(key)) {
                    v.set(Boolean.parseBoolean(value));
                    changed.add(c);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        for (ModConfig c : changed) {
            c.getSpec().save();
            container.getEventBus().post(new ModConfigEvent.Reloading(c));
        }
        changed.clear();
        super.onClose();
    }
}
