// Stand-in for the game's Arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(Level level) { super(level, 0.5f, 0.5f); }

    @Override
    public String kind() { return "arrow"; }
}
