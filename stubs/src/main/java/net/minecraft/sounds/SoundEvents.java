// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * These events are built bare in this stub, unlike the game's, which are registered and held
     * through registry references.
     */
    private static SoundEvent of(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }

    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent SHIELD_BREAK = of("item.shield.break");
    public static final SoundEvent SHIELD_BLOCK = of("item.shield.block");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(of("item.armor.equip_iron"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(of("item.armor.equip_leather"));
}
