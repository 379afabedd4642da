// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.core.particles;

/**
 * These types are plain named records in this stub, unlike the game's, which are registered
 * particle types.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<ColorParticleOption> FLASH = new ParticleType<>("flash");
}
