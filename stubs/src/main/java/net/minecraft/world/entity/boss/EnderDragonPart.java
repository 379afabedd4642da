// Stand-in for the game's dragon part: blows on it count against the dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final String name;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent, width, height);
        this.name = name;
    }

    @Override
    public boolean isPickable() { return getParent().isAlive(); }

    @Override
    public boolean isAlive() { return getParent().isAlive(); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Forwards the blow unchanged, while the game routes it through the dragon, which cuts
        // blows to non-head parts.
        return getParent().hurtServer(level, source, amount);
    }

    @Override
    public String kind() { return "dragon_" + name; }
}
