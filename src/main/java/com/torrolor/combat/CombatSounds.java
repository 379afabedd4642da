/*
 * Registers one variable-range sound event for each entry in NAMES into a deferred register, keeps
 * the resulting holders in a name-keyed map, and resolves them by name through get().
 */
package com.torrolor.combat;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 战斗音效注册表。每个名字注册为 aoso_combat:&lt;名字&gt; 的可变距离音效。
 */
public final class CombatSounds {

    private CombatSounds() {}

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, AosoCombat.MODID);

    /**
     * The static block below fills this from NAMES, and its keys equal the registry paths.
     */
    public static final java.util.Map<String, DeferredHolder<SoundEvent, SoundEvent>> BY_NAME =
            new java.util.HashMap<>();

    public static final String[] NAMES = {
            // 兵器
            "swing_light",
            "swing",
            "swing_heavy",
            "swing_huge",
            "stab",
            "spin",
            "chain_lash",
            // 状态
            "hit_flesh",
            "hit_heavy",
            "hit_crit",
            "riposte",
            "parry",
            "guard",
            "guard_break",
            "roll",
            "step",
            "charge",
            "charge_full",
            "slam",
            "land",
            "draw",
            "punch"
    };

    static {
        // This runs during class initialization, which finishes before the entry point's
        // SOUNDS.register(modBus) reads the field, so every holder exists before the register is
        // attached.
        for (String n : NAMES) {
            BY_NAME.put(n, SOUNDS.register(n, () -> SoundEvent.createVariableRangeEvent(AosoCombat.id(n))));
        }
    }

    /**
     * Returns null for an unknown name; h.get() resolves the holder, which requires the registry
     * to have been populated.
     */
    public static SoundEvent get(String name) {
        var h = BY_NAME.get(name);
        return h == null ? null : h.get();
    }
}
