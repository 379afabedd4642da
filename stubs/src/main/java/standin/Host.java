// Part of the stand-in host: the sink every printed event line of a run goes through.
package standin;

import java.io.PrintStream;

public final class Host {
    private Host() {}

    public static PrintStream out = System.out;

    public static void out(String line) {
        out.println(line);
    }

    public static void sound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        out(String.format(java.util.Locale.ROOT, "sound %s %.2f %.2f", sound.location(), volume, pitch));
    }

    private static final java.util.Map<String, Integer> PARTICLES = new java.util.TreeMap<>();

    /** Particles are printed summed per type, once a tick. */
    public static void particles(String type, int count) {
        PARTICLES.merge(type, count, Integer::sum);
    }

    public static void flushParticles() {
        PARTICLES.forEach((type, n) -> out("particles " + type + " x" + n));
        PARTICLES.clear();
    }
}
