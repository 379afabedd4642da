// Stand-in for the game's Mob: a living entity with a navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(Level level, float width, float height, float maxHealth) {
        super(level, width, height, maxHealth);
    }

    public PathNavigation getNavigation() { return navigation; }
    /** The host's mobs pick no targets. */
    public LivingEntity getTarget() { return null; }
}
