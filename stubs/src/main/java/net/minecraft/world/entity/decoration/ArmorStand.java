// Stand-in for the game's ArmorStand; a marker stand has no body to hit.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(Level level) { super(level, 0.5f, 1.975f, 20f); }

    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }

    @Override
    public String kind() { return "armor_stand"; }
}
