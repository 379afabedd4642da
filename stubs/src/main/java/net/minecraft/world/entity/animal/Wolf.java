// Stand-in for the game's Wolf: a pet with an owner.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;

public class Wolf extends Mob implements OwnableEntity {
    /**
     * Kept as a plain field; the game keeps the owner in synched entity data.
     */
    private UUID owner;

    public Wolf(Level level) { super(level, 0.6f, 0.85f, 8f); }

    public void setOwner(UUID owner) { this.owner = owner; }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() { return owner == null ? null : new EntityReference<>(owner); }

    @Override
    public String kind() { return "wolf"; }
}
