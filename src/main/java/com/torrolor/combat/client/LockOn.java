package com.torrolor.combat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Lock-on: an aiming assist that picks a living entity near the crosshair and
 * eases the camera toward it each frame. The lock is dropped when the target
 * dies, leaves the level, moves out of range, stays out of sight too long, or
 * combat mode is turned off. A camera-facing reticle is drawn on the target.
 *
 * <p>The camera turn is scaled by frame time ({@code k}), so the easing holds
 * steady at any frame rate, and pitch is clamped to ±60°.
 */
public final class LockOn {

    /** Target search range, in blocks. */
    private static final double RADIUS = 24.0;
    /** Drop a target that's drifted out of this range + a small hysteresis margin. */
    private static final float DROP_RANGE = (float) RADIUS + 8; // small hysteresis
    /** Auto-drop a target that's been out of sight this many consecutive ticks (~3s). */
    private static final int UNSEEN_TICKS = 60;

    private static LivingEntity target;
    private static int unseen;
    /**
     * Zero until the first frame has run; onFrame then assumes a 16 ms step.
     */
    private static long lastFrame;

    private LockOn() {}

    /**
     * Wires the three hooks: a client-tick listener that auto-drops the
     * target, a per-frame listener that eases the camera toward it, and the
     * reticle renderer.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(LockOn::onTick);
        NeoForge.EVENT_BUS.addListener(LockOn::onFrame);
        NeoForge.EVENT_BUS.addListener(LockOn::onRender);
    }

    /** The currently locked target, or null. */
    public static LivingEntity target() {
        return target;
    }

    /**
     * Drops the lock without touching the unseen counter; toggle() resets it when a new target is
     * chosen.
     */
    public static void clear() {
        target = null;
    }

    /**
     * Press: drops the lock if one is already held; otherwise scans for a
     * new target. Candidate choice is cone- and distance-biased rather than
     * distance-alone so pressing it toward where you're actually facing
     * reliably grabs the mob you're lining up on, not whichever one is
     * physically closest off to the side.
     */
    public static void toggle() {
        if (target != null) {
            target = null;
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // The search box is a cube of half-size RADIUS around the eye. The distance check below
        // trims its corners to a sphere.
        for (Entity e : player.level().getEntities(player, new AABB(eye, eye).inflate(RADIUS))) {
            if (!(e instanceof LivingEntity le) || !le.isAlive() || le.isInvisible()
                    || le.isSpectator() || !le.isPickable()) {
                continue;
            }
            Vec3 to = le.getBoundingBox().getCenter().subtract(eye);
            double d = to.length();
            // The 0.5 floor also keeps normalize() below off a near-zero vector.
            if (d > RADIUS || d < 0.5) {
                continue;
            }
            // Clamping the dot product keeps acos from returning NaN when rounding pushes it just
            // past ±1.
            double ang = Math.toDegrees(Math.acos(Mth.clamp(to.normalize().dot(look), -1, 1)));
            if (ang > 45.0 || !player.hasLineOfSight(le)) {
                continue;
            }
            // Lower is better: angle off the crosshair plus distance, with
            // non-hostile entities counted as three times as far away.
            double score = ang * 1.5 + d * ((le instanceof Enemy) ? 1.0 : 3.0);
            // Each degree off-centre costs 1.5. Each block costs 1 for an Enemy and 3 otherwise,
            // so 10° off weighs the same as 15 blocks to an enemy or 5 blocks to anything else.
            if (score < bestScore) {
                bestScore = score;
                best = le;
            }
        }
        // With no candidate the lock stays off. The unseen counter restarts for the new target.
        target = best;
        unseen = 0;
    }

    private static void onTick(ClientTickEvent.Post e) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (target == null) {
            return;
        }
        // DROP_RANGE (32) exceeds the 24-block search radius, so a target locked near the edge
        // isn't lost to a small step back. A change of level also drops the lock.
        if (player == null || !target.isAlive() || target.isRemoved()
                || target.level() != player.level()
                || player.distanceTo(target) > DROP_RANGE
                || !CombatClient.combatMode) {
            target = null;
            return;
        }
        if (player.hasLineOfSight(target)) {
            unseen = 0;
        } else if (++unseen > UNSEEN_TICKS) {
            target = null;
        }
    }

    private static void onFrame(RenderFrameEvent.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.nanoTime();
        // Seconds since the previous frame, capped at 0.1 so a stall can't snap the camera. It is
        // recorded before the early return, so the first locked frame measures a single frame gap.
        float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        LocalPlayer player = mc.player;
        // No turning while the game is paused or a screen is open.
        if (target == null || player == null || mc.isPaused() || mc.gui.screen() != null) {
            return;
        }
        Vec3 eye = player.getEyePosition(e.getPartialTick().getGameTimeDeltaPartialTick(false));
        // Aim at 62% of the target's height above its interpolated feet position. The reticle is
        // drawn at the same point.
        Vec3 at = target.getPosition(e.getPartialTick().getGameTimeDeltaPartialTick(false))
                .add(0, target.getBbHeight() * 0.62, 0);
        Vec3 d = at.subtract(eye);
        // Minecraft yaw is 0 facing +Z. Pitch is positive looking down, so the +4° aims slightly
        // below the aim point.
        float yaw = (float) (Mth.atan2(d.z, d.x) * 180.0 / Mth.PI) - 90.0f;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 180.0 / Mth.PI) + 4.0f;
        float k = 1.0f - (float) Math.exp(-dt * 10.0f); // ~0.1s time constant
        // wrapDegrees takes the short way round: from 170° toward −170° it turns 20°, not 340°. At
        // 60 fps k ≈ 1 − e^(−0.16) ≈ 0.15 of the remaining error per frame; at the 0.1 s cap, k ≈
        // 0.63.
        float dy = Mth.wrapDegrees(yaw - player.getYRot()) * k;
        float dp = (Mth.clamp(pitch, -60, 60) - player.getXRot()) * k;
        player.turn(dy / 0.15f, dp / 0.15f); // turn() reapplies the 0.15 sensitivity
    }

    /** A pulsing diamond frame with a small core on the lock, always facing the camera. */
    private static void onRender(SubmitCustomGeometryEvent e) {
        if (target == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        CameraRenderState cam = e.getLevelRenderState().cameraRenderState;
        Vec3 cp = cam.pos;
        Vec3 at = target.getPosition(pt)
                .add(0, target.getBbHeight() * 0.62, 0)
                .subtract(cp);
        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        ps.translate(at.x, at.y, at.z);
        ps.rotate(cam.orientation); // billboard: face the camera
        // Scale with distance for a roughly constant on-screen size, with a
        // small floor so a target up close doesn't fill the view.
        float s = (float) Math.max(0.12, at.length() * 0.018);
        ps.scale(s, s, s);
        // Game-time phase driving the breathing pulse.
        float spin = (mc.level.getGameTime() + pt) * 4.0f;
        ps.rotate(Axis.ZP.rotationDegrees(45.0f)); // diamond (x) orientation
        // Subtle breathing keeps the mark readable without drawing too much attention.
        float pulse = 0.85f + 0.15f * Mth.sin(spin * 0.1f);
        e.getSubmitNodeCollector().submitCustomGeometry(ps, CombatRenderTypes.GLOW_THROUGH, (pose, consumer) -> {
            // Warm outer frame + small white core.
            frame(consumer, pose, pulse, 0.78f * pulse, 255, 196, 72, 220);
            // An inner size of 0 collapses the inner square to the centre, so this frame draws as
            // a filled square.
            frame(consumer, pose, 0.30f, 0.0f, 255, 250, 235, 240);
        });
        ps.popPose();
    }

    /**
     * One square frame (quad-strip between outer and inner square) at the pose
     * origin, in the pose's plane, built from the four corner offsets.
     */
    private static void frame(VertexConsumer consumer, PoseStack.Pose pose,
            float outer, float inner, int red, int green, int blue, int alpha) {
        float[][] o = {{-outer, -outer}, {outer, -outer}, {outer, outer}, {-outer, outer}};
        float[][] ii = {{-inner, -inner}, {inner, -inner}, {inner, inner}, {-inner, inner}};
        for (int k = 0; k < 4; k++) {
            // (k + 1) & 3 wraps corner 3 back to 0, closing the ring.
            int k2 = (k + 1) & 3;
            // Each quad runs outer k, outer k+1, inner k+1, inner k, which keeps one winding order
            // all the way round.
            consumer.addVertex(pose, o[k][0], o[k][1], 0).setColor(red, green, blue, alpha);
            consumer.addVertex(pose, o[k2][0], o[k2][1], 0).setColor(red, green, blue, alpha);
            consumer.addVertex(pose, ii[k2][0], ii[k2][1], 0).setColor(red, green, blue, alpha);
            consumer.addVertex(pose, ii[k][0], ii[k][1], 0).setColor(red, green, blue, alpha);
        }
    }
}
