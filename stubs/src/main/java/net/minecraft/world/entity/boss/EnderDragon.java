// Stand-in for the game's dragon: a big body made of part entities.
package net.minecraft.world.entity.boss;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public final List<EnderDragonPart> parts;

    public EnderDragon(Level level) {
        super(level, 16f, 8f, 200f);
        parts = List.of(new EnderDragonPart(this, "head", 1f, 1f), new EnderDragonPart(this, "body", 5f, 3f),
                new EnderDragonPart(this, "tail", 2f, 2f));
    }

    /** Places the parts along the body's facing: head in front, tail behind. */
    public void placeParts() {
        double[] along = {4.5, 0, -5};
        double[] up = {3, 1, 1};
        float r = getYRot() * (float) Math.PI / 180f;
        for (int i = 0; i < parts.size(); i++) {
            parts.get(i).setPos(getX() - Math.sin(r) * along[i], getY() + up[i], getZ() + Math.cos(r) * along[i]);
            parts.get(i).setOldPos();
        }
    }

    @Override
    public List<EnderDragonPart> parts() { return parts; }

    /** The body itself is not struck; its parts are. */
    @Override
    public boolean isPickable() { return false; }

    @Override
    public String kind() { return "dragon"; }
}
