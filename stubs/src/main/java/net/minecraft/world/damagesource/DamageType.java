// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage: its id and the damage-type tags it is in. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {}
