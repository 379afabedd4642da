package com.torrolor.combat.client;

import com.torrolor.combat.CombatNet;
import com.torrolor.combat.CombatSounds;
import com.torrolor.combat.move.Move;
import com.torrolor.combat.move.Moves;
import com.torrolor.saga.client.fx.ScreenShake;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client game-feel: a move's timed sounds and screen shake, and the particle and sound burst of
 * every hit.
 *
 * <p>Sounds are looked up by key (see {@link CombatSounds}); a key that does not resolve is silent
 * rather than fatal.
 */
public final class Fx {

    private Fx() {}

    public static void register() {}

    /** Play a move's timed sounds and screen shake for cues in [t0, t1). Only the local player's own
     *  shake is felt; the sounds are heard at the body. */
    static void cues(Player p, String move, float t0, float t1) {
        // An unknown move name plays nothing.
        Move m = Moves.get(move);
        if (m == null) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        RandomSource r = p.getRandom();

        for (Move.Cue c : m.sounds) {
            // The window is half-open so a cue on a boundary plays once across back-to-back
            // windows: with [0, 5) then [5, 10), a cue at 5 plays only in the second.
            if (c.t() >= t0 && c.t() < t1) {
                SoundEvent e = CombatSounds.get(c.sound());
                if (e == null) continue;
                // Heard one block above the feet, with pitch jittered by a factor of 0.94 to 1.06.
                level.playLocalSound(p.getX(), p.getY() + 1.0, p.getZ(), e, SoundSource.PLAYERS,
                        c.vol(), c.pitch() * (0.94f + r.nextFloat() * 0.12f), false);
            }
        }

        if (p == mc.player) {
            // Each shake entry is {time, strength}.
            for (float[] sh : m.shakes) {
                if (sh[0] >= t0 && sh[0] < t1) shake(sh[1], p.position());
            }
        }
    }

    /** One shake impulse of strength [k]. Any failure from the shake entry is swallowed so a beat
     *  goes quiet rather than crashing. */
    static void shake(float k, Vec3 at) {
        // Zero or negative strength adds no shake.
        if (k > 0f) {
            try { ScreenShake.add(k, at); } catch (Throwable ignored) {}
        }
    }

    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.35f), 1.1f);
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.62f, 0.04f, 0.05f), 1.0f);

    /** The visible half of every connected strike: hit-stop on an attacking player, then particles,
     *  sound and screen shake chosen by the hit's kind. */
    public static void onHit(CombatNet.Hit h) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // A negative id means no entity; an id not loaded here also gives null.
        Entity attacker = h.attacker() >= 0 ? level.getEntity(h.attacker()) : null;
        Entity target = h.target() >= 0 ? level.getEntity(h.target()) : null;
        // Hit-stop is applied only to a player attacker and only for a positive stop.
        if (attacker instanceof Player ap && h.stop() > 0) Animator.hitStop(ap, h.stop());

        Vec3 at = new Vec3(h.x(), h.y(), h.z());
        RandomSource r = level.random;
        // Screen shake is only for hits the local player is part of
        boolean me = attacker == mc.player || target == mc.player;
        // Pitch varies from 0.90 to 1.10 for every kind.
        float pitch = 0.90f + r.nextFloat() * 0.20f;
        float vol = 1.0f;

        String sound;
        // Kinds 2 to 7 have their own effects; every other kind, 0 and 1 included, is a plain
        // flesh hit.
        switch (h.kind()) {
            case 4 -> {
                sound = "parry";
                sparks(level, at, 26, r, 0.45);
                level.addParticle(ParticleTypes.FLASH, at.x, at.y, at.z, 0, 0, 0);
            }
            case 3 -> {
                sound = "guard";
                sparks(level, at, 8, r, 0.25);
            }
            case 6 -> {
                sound = "guard_break";
                sparks(level, at, 30, r, 0.5);
            }
            case 7 -> {
                sound = "slam";
                ring(level, at, r);
                vol = 1.2f;
            }
            case 5 -> {
                sound = "riposte";
                // Enchanted-hit sparks, then blood
                for (int i = 0; i < 24; i++) level.addParticle(ParticleTypes.ENCHANTED_HIT,
                        at.x, at.y, at.z, r.nextGaussian() * 0.5, r.nextGaussian() * 0.5, r.nextGaussian() * 0.5);
                for (int i = 0; i < 16; i++) level.addParticle(BLOOD,
                        at.x, at.y, at.z, r.nextGaussian() * 0.3, r.nextGaussian() * 0.2, r.nextGaussian() * 0.3);
            }
            case 2 -> {
                sound = "hit_heavy";
                for (int i = 0; i < 10; i++) level.addParticle(ParticleTypes.CRIT,
                        at.x, at.y, at.z, r.nextGaussian() * 0.5, r.nextGaussian() * 0.4, r.nextGaussian() * 0.5);
            }
            default -> {
                sound = "hit_flesh";
                for (int i = 0; i < 7; i++) level.addParticle(ParticleTypes.CRIT,
                        at.x, at.y, at.z, r.nextGaussian() * 0.35, r.nextGaussian() * 0.3, r.nextGaussian() * 0.35);
                for (int i = 0; i < 5; i++) level.addParticle(BLOOD,
                        at.x, at.y, at.z, r.nextGaussian() * 0.15, 0.05 + r.nextFloat() * 0.1, r.nextGaussian() * 0.15);
            }
        }

        SoundEvent e = CombatSounds.get(sound);
        if (e != null) level.playLocalSound(at.x, at.y, at.z, e, SoundSource.PLAYERS, vol, pitch, false);

        // A slam shakes by distance alone, whether or not the local player took part; with no
        // local player there is none.
        if (h.kind() == 7) {
            // A slam shakes anyone within 14 blocks of where it landed
            if (mc.player != null && mc.player.position().distanceTo(at) < 14.0) shake(h.shake(), at);
        } else if (me) {
            shake(h.shake(), at);
        }
    }

    private static void sparks(ClientLevel level, Vec3 at, int n, RandomSource r, double spread) {
        for (int i = 0; i < n; i++) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    at.x, at.y, at.z, r.nextGaussian() * spread, r.nextGaussian() * spread + 0.1, r.nextGaussian() * spread);
            // Gold dust on every third spark, e.g. 9 of 26 for a parry.
            if (i % 3 == 0) level.addParticle(GOLD,
                    at.x, at.y, at.z, r.nextGaussian() * spread, r.nextGaussian() * spread, r.nextGaussian() * spread);
        }
    }

    private static void ring(ClientLevel level, Vec3 at, RandomSource r) {
        for (int i = 0; i < 48; i++) {
            // 6.2831855 is 2π, so the 48 clouds face evenly spaced directions 7.5 degrees apart.
            float a = i / 48f * 6.2831855f;
            double vx = Math.cos(a) * 0.55, vz = Math.sin(a) * 0.55;
            // Clouds start 0.33 blocks out (0.6 of their 0.55 speed) and spread outward.
            level.addParticle(ParticleTypes.CLOUD, at.x + vx * 0.6, at.y + 0.15, at.z + vz * 0.6,
                    vx, 0.02, vz);
            // Poofs on even indices only, 24 in all.
            if (i % 2 == 0) level.addParticle(ParticleTypes.POOF,
                    at.x + vx, at.y + 0.1, at.z + vz, vx * 0.6, 0.05 + r.nextFloat() * 0.08, vz * 0.6);
        }
    }
}
