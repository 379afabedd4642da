package com.torrolor.combat.client;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CombatConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue DUAL;

    // Value set in game; it is read ahead of the config value, and config reloads shortly after
    // it was set are ignored.
    private static volatile Boolean live;
    /**
     * Both fields are volatile, so a write on one thread is seen on others without locking.
     */
    private static volatile long setAt;

    private CombatConfig() {}

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b
            .comment("AOSO's way of fighting (true), or Minecraft's own (false).",
                     "Can also be switched in game with the key (N by default).")
            .translation("aoso_combat.config.enabled")
            .define("enabled", true);
        DUAL = b
            .comment("Two blades: a sword or a dagger in each hand fights as a pair, both blades striking (true),",
                     "or with the main hand's alone (false).")
            .translation("aoso_combat.config.dual_wield")
            .define("dualWield", true);
        SPEC = b.build();
    }

    public static boolean enabled() {
        // Read once, so the null check and the return see the same value.
        Boolean l = live;
        if (l != null) return l;
        try {
            return ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            // The config is not loaded yet.
            return true;
        }
    }

    /** Whether two blades fight as a pair. True before the config has loaded, as for
     *  {@link #enabled}. */
    public static boolean dual() {
        // This has no in-game override; it only reads the config.
        try {
            return DUAL.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    /** Sets and saves the dual-wield option. */
    public static void setDual(boolean on) {
        try {
            DUAL.set(on);
            SPEC.save();
        } catch (IllegalStateException ignored) {}
    }

    public static void set(boolean on) {
        // Set before saving, so enabled() reflects the new value even when saving throws.
        live = on;
        // Stamped before saving, so the reload caused by this save falls inside the window checked
        // in reloaded.
        setAt = System.currentTimeMillis();
        try {
            ENABLED.set(on);
            SPEC.save();
        } catch (IllegalStateException ignored) {
            // Kept for this session if the config cannot take it yet.
        }
    }

    /**
     * Takes the reloaded config value as the live one, unless {@link #set} was called less than
     * 2.5 seconds ago, so that its own save does not undo it.
     */
    public static void reloaded(ModConfigEvent e) {
        // Reload events for other configs are ignored.
        if (e.getConfig().getSpec() != SPEC) return;
        // setAt starts at 0, so before the first set this never skips.
        if (System.currentTimeMillis() - setAt < 2500L) return;
        try {
            live = ENABLED.get();
        } catch (IllegalStateException ignored) {}
    }
}
