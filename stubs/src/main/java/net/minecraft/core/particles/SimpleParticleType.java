// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {}
