// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The particle type's id, as printed by the host. */
    String name();
}
