// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    private static TagKey<DamageType> of(String path) { return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(path)); }

    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = of("bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_SHIELD = of("bypasses_shield");
    public static final TagKey<DamageType> IS_FALL = of("is_fall");
    public static final TagKey<DamageType> IS_PROJECTILE = of("is_projectile");
}
