// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Each type carries only the tags listed here; in the game, data packs put these types in more
     * tags, such as bypasses_armor for magic.
     */
    public static final Holder<DamageType> MOB_ATTACK = Holder.direct(new DamageType("mob", Set.of()));
    public static final Holder<DamageType> PLAYER_ATTACK = Holder.direct(new DamageType("player", Set.of()));
    public static final Holder<DamageType> ARROW = Holder.direct(new DamageType("arrow", Set.of(DamageTypeTags.IS_PROJECTILE)));
    public static final Holder<DamageType> MAGIC = Holder.direct(new DamageType("magic", Set.of(DamageTypeTags.BYPASSES_SHIELD)));
    public static final Holder<DamageType> FALL = Holder.direct(new DamageType("fall", Set.of(DamageTypeTags.IS_FALL, DamageTypeTags.BYPASSES_SHIELD)));
    public static final Holder<DamageType> OUT_OF_WORLD = Holder.direct(new DamageType("outOfWorld",
            Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_SHIELD)));

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(ARROW, arrow, owner); }
    public DamageSource magic() { return new DamageSource(MAGIC, null, null); }
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource fellOutOfWorld() { return new DamageSource(OUT_OF_WORLD, null, null); }
}
