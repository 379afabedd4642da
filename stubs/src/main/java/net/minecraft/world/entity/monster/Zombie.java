// Stand-in for the game's Zombie: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(Level level) { super(level, 0.6f, 1.95f, 20f); }

    @Override
    public String kind() { return "zombie"; }
}
