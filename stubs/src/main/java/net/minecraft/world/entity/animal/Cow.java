// Stand-in for the game's Cow: a plain animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(Level level) { super(level, 0.9f, 1.4f, 10f); }

    @Override
    public String kind() { return "cow"; }
}
