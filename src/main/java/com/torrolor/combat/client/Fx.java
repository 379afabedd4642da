package com.torrolor.combat.client;

import com.torrolor.combat.AosoLink;
import com.torrolor.combat.CombatNet;
import com.torrolor.combat.CombatSounds;
import com.torrolor.combat.move.Move;
import com.torrolor.combat.move.Moves;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Event-driven feedback, CLIENT side.
 *
 * <p>Everything here renders locally:
 * <ul>
 *   <li>a move's SOUND cues, played as the move's time passes each cue.
 *   <li>a move's camera KICK ({@code shakes}), for the local player only.
 *   <li>hit impact (particles, sound, hit-stop, shake) for every hit packet.
 * </ul> */
public final class Fx {
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(ARGB.colorFromFloat(1.0f, 1.0f, 0.82f, 0.35f), 1.1f);
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(ARGB.colorFromFloat(1.0f, 0.62f, 0.04f, 0.05f), 1.0f);

    private Fx() {}

    /** Nothing to register: everything here is called directly. */
    public static void register() {}

    /** Play the sound cues and camera kicks of {@code move} whose times fall in {@code [t0, t1)}. */
    static void cues(Player p, String move, float t0, float t1) {
        Move m = Moves.get(move);
        if (m == null) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        RandomSource r = p.getRandom();
        for (Move.Cue c : m.sounds) {
            // The window is half-open, so back-to-back windows [a, b) and [b, c) play a cue
            // sitting exactly on b only once.
            if (c.t() >= t0 && c.t() < t1) {
                SoundEvent e = CombatSounds.get(c.sound());
                // Unknown sound names are skipped. Pitch is jittered to 0.94–1.06× the cue's
                // pitch, e.g. a cue pitch of 1.0 plays somewhere in 0.94..1.06.
                if (e != null)
                    level.playLocalSound(
                            p.getX(),
                            p.getY() + 1.0,
                            p.getZ(),
                            e,
                            SoundSource.PLAYERS,
                            c.vol(),
                            c.pitch() * (0.94f + r.nextFloat() * 0.12f),
                            false);
            }
        }
        // The move's own shakes, only for the local player.
        if (p == mc.player) {
            // Each shake entry is {time, strength}. It uses the same half-open window as the sound
            // cues.
            for (float[] sh : m.shakes)
                if (sh[0] >= t0 && sh[0] < t1) shake(sh[1], p.position());
        }
    }

    /** Feed the client-side camera shake; non-positive strengths are ignored. */
    static void shake(float k, Vec3 at) {
        if (k <= 0f) return;
        AosoLink.shake(k, at);
    }

    /**
     * A hit packet arrived. Renders locally at the impact point: particles and sound by hit kind, hit-stop for the
     * attacker, and the camera shake for those involved (or nearby, for a slam).
     */
    public static void onHit(CombatNet.Hit h) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // A negative id means no entity on that side of the hit.
        Entity attacker = h.attacker() >= 0 ? level.getEntity(h.attacker()) : null;
        Entity target = h.target() >= 0 ? level.getEntity(h.target()) : null;
        // A parry of your own lights the focus beat.
        if (attacker == mc.player && target == mc.player && h.kind() == 4) Hud.focus = 60;
        // Hit-stop applies only when the attacker resolves to a player and the packet carries a
        // positive stop.
        if (attacker instanceof Player ap && h.stop() > 0) Animator.hitStop(ap, h.stop());
        Vec3 at = new Vec3(h.x(), h.y(), h.z());
        RandomSource r = level.getRandom();
        boolean me = attacker == mc.player || target == mc.player;
        // Impact pitch falls in 0.9..1.1. Volume stays 1 except for a slam, which uses 1.2.
        float pitch = 0.9f + r.nextFloat() * 0.2f, vol = 1f;
        String sound;
        // Kinds 2–7 get their own effects. Every other kind, including 0 and 1, takes the
        // plain-hit branch.
        switch (h.kind()) {
            case 2 -> { // HEAVY — broad crit spray
                sound = "hit_heavy";
                for (int i = 0; i < 10; i++)
                    level.addParticle(
                            ParticleTypes.CRIT,
                            at.x,
                            at.y,
                            at.z,
                            r.nextGaussian() * 0.5,
                            r.nextGaussian() * 0.4,
                            r.nextGaussian() * 0.5);
            }
            case 3 -> { // GUARD — sparks, no blood
                sound = "guard";
                sparks(level, at, 8, r, 0.25);
            }
            case 4 -> { // PARRY — spark burst + white flash
                sound = "parry";
                sparks(level, at, 26, r, 0.45);
                level.addParticle(
                        ColorParticleOption.create(ParticleTypes.FLASH, -1),
                        at.x,
                        at.y,
                        at.z,
                        0,
                        0,
                        0);
            }
            case 5 -> { // RIPOSTE — bright enchant burst + close blood spray
                sound = "riposte";
                for (int i = 0; i < 24; i++)
                    level.addParticle(
                            ParticleTypes.ENCHANTED_HIT,
                            at.x,
                            at.y,
                            at.z,
                            r.nextGaussian() * 0.5,
                            r.nextGaussian() * 0.5,
                            r.nextGaussian() * 0.5);
                for (int i = 0; i < 16; i++)
                    level.addParticle(
                            BLOOD,
                            at.x,
                            at.y,
                            at.z,
                            r.nextGaussian() * 0.3,
                            r.nextGaussian() * 0.2,
                            r.nextGaussian() * 0.3);
            }
            case 6 -> { // GUARD_BREAK — big spark burst
                sound = "guard_break";
                sparks(level, at, 30, r, 0.5);
            }
            case 7 -> { // SLAM — ground shockwave ring + dust poof
                sound = "slam";
                ring(level, at, r);
                vol = 1.2f;
            }
            default -> { // plain hit — blood + small crits
                sound = "hit_flesh";
                for (int i = 0; i < 7; i++)
                    level.addParticle(
                            ParticleTypes.CRIT,
                            at.x,
                            at.y,
                            at.z,
                            r.nextGaussian() * 0.35,
                            r.nextGaussian() * 0.3,
                            r.nextGaussian() * 0.35);
                for (int i = 0; i < 5; i++)
                    level.addParticle(
                            BLOOD,
                            at.x,
                            at.y,
                            at.z,
                            r.nextGaussian() * 0.15,
                            0.05 + r.nextFloat() * 0.1,
                            r.nextGaussian() * 0.15);
            }
        }
        // A missing sound only silences the impact. The particles above have already been spawned
        // and the shake below still runs.
        SoundEvent e = CombatSounds.get(sound);
        if (e != null) level.playLocalSound(at.x, at.y, at.z, e, SoundSource.PLAYERS, vol, pitch, false);
        // A slam shakes everyone within 14 blocks; any other hit only the attacker and the target.
        if (h.kind() == 7) {
            // Strictly under 14 blocks from the local player. For a slam, being the attacker or
            // target does not count by itself.
            if (mc.player != null && mc.player.position().distanceTo(at) < 14)
                shake(h.shake(), at);
        } else if (me) shake(h.shake(), at);
    }

    /**
     * Each spark gets a +0.1 upward bias. Every third spark (i = 0, 3, 6, …) adds a gold dust: 8
     * sparks give 3, 26 give 9 and 30 give 10.
     */
    private static void sparks(ClientLevel level, Vec3 at, int n, RandomSource r, double v) {
        for (int i = 0; i < n; i++) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, r.nextGaussian() * v,
                    r.nextGaussian() * v + 0.1, r.nextGaussian() * v);
            if (i % 3 == 0) level.addParticle(GOLD, at.x, at.y, at.z, r.nextGaussian() * v, r.nextGaussian() * v,
                    r.nextGaussian() * v);
        }
    }

    /** Slam shockwave: a cloud ring at foot level + dust puffs that hop outward. */
    private static void ring(ClientLevel level, Vec3 at, RandomSource r) {
        // The 48 clouds are spaced 7.5° apart. Each starts 0.33 blocks out (0.55 × 0.6) and moves
        // outward at 0.55. Poofs spawn on every other angle, so there are 24 of them, each 0.55
        // out.
        int n = 48;
        for (int i = 0; i < n; i++) {
            float a = (float) i / n * (float) (Math.PI * 2);
            double vx = Math.cos(a) * 0.55, vz = Math.sin(a) * 0.55;
            level.addParticle(ParticleTypes.CLOUD, at.x + vx * 0.6, at.y + 0.15, at.z + vz * 0.6, vx, 0.02, vz);
            if (i % 2 == 0)
                level.addParticle(
                        ParticleTypes.POOF,
                        at.x + vx,
                        at.y + 0.1,
                        at.z + vz,
                        vx * 0.6,
                        0.05 + r.nextFloat() * 0.08,
                        vz * 0.6);
        }
    }
}
