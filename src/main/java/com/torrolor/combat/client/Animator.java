/*
 * Keeps one animation state per player entity on the client, advances it once per game tick, and
 * builds a bone pose from it at render time. tick() moves each state's move clock, crossfade and
 * tail, and eases the layer weights toward targets read from the player's movement. pose() then
 * stacks the vanilla limb rotations, the body clips, the weapon stance, the guard and the move
 * clip into one channel array, caches it per render state, and hands it to Skeleton. hand() reads
 * the cached item channels from that array to tilt held items, so it depends on pose() having run
 * for the same render state.
 */
package com.torrolor.combat.client;

import com.torrolor.combat.AosoCombat;
import com.torrolor.combat.WeaponClass;
import com.torrolor.combat.anim.AnimSet;
import com.torrolor.combat.anim.Clip;
import com.torrolor.combat.move.Move;
import com.torrolor.combat.move.Moves;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/**
 * Per-player animation, built from layers over the vanilla pose:
 *
 *   body     — locomotion and air clips
 *   stance   — the weapon's idle/walk/run clips on the upper channels
 *   overlay  — a move's clip, layered over both
 */
public final class Animator {
    private Animator() {}

    private static AnimSet set;
    /**
     * Generation of Moves that set was parsed from; -1 forces the first call to parse.
     */
    private static int setGen = -1;

    public static AnimSet set() {
        // Reparses only when Moves.generation has moved on, so each generation costs one parse.
        if (set == null || setGen != Moves.generation) {
            Moves.fresh();
            try {
                // Throws RuntimeException on bad move text; the catch keeps the last good set so a
                // broken edit doesn't blank every animation.
                set = AnimSet.parse("player", Channels.ALL, Moves.text(), 0);
            } catch (RuntimeException e) {
                AosoCombat.LOG.error("[aoso_combat] {}", e.getMessage());
                // Only when no set has ever parsed does this fall back to parsing empty text, so
                // set() never returns null.
                if (set == null) set = AnimSet.parse("player", Channels.ALL, "", 0);
            }
            // Recorded even after a failure, so a bad generation is not parsed again on every
            // call.
            setGen = Moves.generation;
        }
        return set;
    }

    // ---- per-avatar state ---------------------------------------------------------

    private static final Map<Integer, State> STATES = new HashMap<>();

    /**
     * Animation state for one player, held in STATES under the entity id; clocks count game ticks,
     * and time() turns the move clock into seconds.
     */
    public static final class State {
        public String move;
        public float clock;
        /**
         * Move-clock ticks gained per game tick; hitStop drops it to 0.08 until stop counts down.
         */
        public float rate = 1f;
        public int stop;
        public float charge;
        public float yawOff;
        /**
         * Ticks since the move started; this, not clock, drives the crossfade in, so a hit stop
         * doesn't stretch the fade.
         */
        public float since;

        /**
         * Previous move, still sampled while the new one fades in; cleared in tick once the fade
         * is done.
         */
        public String prev;
        public float prevClock;
        public float prevYaw;

        /**
         * Move that just ended, frozen at tailClock and faded out over 4.5 ticks; 999 in tailAge
         * means none is fading.
         */
        public String tail;
        public float tailClock;
        public float tailAge = 999;
        public float tailYaw;

        public boolean guard;
        public float guardW, stanceW, runW, walkW;
        public boolean combatMode = true;
        public boolean frozen;
        public float viewYaw;
        public float speed;

        public boolean posed;
        /**
         * Ticks left of an alert, counted down in tick; while above zero, unarmed players keep
         * their fists up.
         */
        public int alert;

        // body-layer weights, eased per tick
        public float airW, fallK;                    // airborne; falling share
        public float flyW, flyMoveW, flySide, flyBack; // creative flight
        public float glideW;                         // elytra glide
        public float bodyW;                          // master weight of the body layer
        public float crouchW;
        /**
         * Ticks since the last hard landing, and that landing's strength from 0.35 to 1; 999 means
         * no land clip is playing.
         */
        public float landAge = 999, landK;
        public boolean wasGround = true;
        public double airTop;
        public int airTicks;

        /**
         * Channel values of the last computed pose, written by compute and read by Skeleton.apply
         * and hand.
         */
        public final float[] pose = new float[Channels.N];
        Object cacheState;
        /**
         * Render state and age the pose was computed for; NaN never equals an age, so the first
         * pose() call always computes.
         */
        float cacheAge = Float.NaN, cacheYaw, cachePitch;
        boolean cacheSlim;

        public boolean busy() { return move != null; }
        public float time() { return clock / 20f; }
        public Move moveData() { return Moves.get(move); }
    }

    /**
     * Creates state on first use, unlike peek and posed, which never add an entry.
     */
    public static State state(Player p) { return STATES.computeIfAbsent(p.getId(), k -> new State()); }
    public static State peek(Player p) { return STATES.get(p.getId()); }
    public static boolean posed(Player p) { var s = STATES.get(p.getId()); return s != null && s.posed; }
    public static void clear() { STATES.clear(); }

    public static void play(Player p, String move, float charge, float yawOff, float startTicks) {
        var s = state(p);
        // An unknown or null move stops the current one, so the old move fades out as a tail.
        if (move == null || !set().has(move)) { stop(p); return; }
        // The crossfade source is the running move, or a tail that ended under 4 ticks ago; an
        // older tail is cut rather than blended.
        if (s.move != null) {
            s.prev = s.move; s.prevClock = s.clock; s.prevYaw = s.yawOff;
        } else if (s.tail != null && s.tailAge < 4) {
            s.prev = s.tail; s.prevClock = s.tailClock; s.prevYaw = s.tailYaw;
        } else s.prev = null;
        s.tail = null;
        // The start offset counts toward both clock and since, so starting mid-clip also starts
        // mid-fade.
        s.move = move; s.clock = startTicks; s.since = startTicks; s.rate = 1; s.stop = 0;
        s.charge = charge; s.yawOff = yawOff;
    }

    public static void stop(Player p) {
        var s = state(p);
        // Keeps the ending move as a tail so compute can fade it out instead of snapping back.
        if (s.move != null) { s.tail = s.move; s.tailClock = s.clock; s.tailYaw = s.yawOff; s.tailAge = 0; }
        s.move = null; s.prev = null;
    }

    public static void hitStop(Player p, int ticks) {
        var s = state(p);
        // Takes the longer of the pending and new stop. For example, 5 ticks at rate 0.08 moves
        // the clip only 0.4 ticks before rate returns to 1.
        if (s.move != null) { s.stop = Math.max(s.stop, ticks); s.rate = 0.08f; }
    }

    // ---- tick ---------------------------------------------------------------------

    public static void tick() {
        var mc = Minecraft.getInstance();
        // With no level loaded, every state is dropped, since entity ids don't carry over between
        // levels.
        if (mc.level == null) { STATES.clear(); return; }
        // Drops states whose id no longer resolves to a player, so the map doesn't keep entities
        // that left.
        STATES.keySet().removeIf(id -> !(mc.level.getEntity(id) instanceof Player));
        for (var p : mc.level.players()) tick(p, state(p));
    }

    private static void tick(Player p, State s) {
        var set = set();
        // Counts down the unarmed alert, one tick at a time, down to zero.
        if (s.alert > 0) s.alert--;

        if (s.move != null) {
            // A frozen state keeps its move and clock and skips all weight updates for this tick.
            if (s.frozen) return;
            // A move with a mid-air hold stays on its hold frame while the player
            // is airborne, and jumps to its landing point once on the ground.
            var hm = Moves.get(s.move);
            // holdAt and landAt are in seconds, so ×20 turns them into ticks; the 0.01 slack
            // catches a clock that lands just short of the hold frame.
            if (hm != null && hm.holds()
                    && s.clock >= hm.holdAt * 20f - 0.01f
                    && s.clock < hm.landAt * 20f) {
                if (p.onGround()) {
                    s.clock = hm.landAt * 20f;                 // landed mid-hold: let the swing finish
                } else {
                    s.clock = hm.holdAt * 20f;                 // stay on the hold frame
                    s.since += 1;
                    // Water, creative flight or elytra gliding cancel a held move instead of
                    // freezing the pose.
                    if (p.isInWater() || p.getAbilities().flying || p.isFallFlying()) stop(p);
                    // Only body weights are eased here; stance, guard and walk weights keep last
                    // tick's values while the move is held.
                    body(p, s);
                    return;                                    // skip FX/end/prev — nothing advances
                }
            }
            float t0 = s.clock / 20f;
            s.clock += s.rate;
            // Fires the move's cues in the time span just crossed, from t0 to the new clock, both
            // in seconds.
            Fx.cues(p, s.move, t0, s.clock / 20f);
            s.since += 1;
            // Decrements only while a stop is pending; reaching zero puts the clip back to full
            // speed.
            if (s.stop > 0 && --s.stop == 0) s.rate = 1;
            Clip c = set.clip(s.move);
            var m = Moves.get(s.move);
            boolean loop = c != null && c.loop;
            // Move data's length wins over the clip's; with neither present the length is 0, and
            // the move stops after its first tick.
            float len = m != null ? m.length : (c != null ? c.length : 0);
            if (!loop && s.clock >= len * 20f) stop(p);
            if (s.prev != null) {
                s.prevClock += 1;
                var pc = set.clip(s.prev);
                // Drops the previous move one tick after the fade should be done. For example, a
                // 0.2 s fade-in is 4 ticks, so prev goes once since passes 5.
                if (pc == null || s.since > Math.max(1, fadeTicks(s.move)) + 1) s.prev = null;
            }
        }
        // Keeps a tail at most 12 ticks, although compute stops drawing it once tailAge reaches
        // 4.5.
        if (s.tail != null) { s.tailAge += 1; if (s.tailAge > 12) s.tail = null; }

        // Weighted channels: ease in / ease out so mode changes never pop.
        boolean stance = stanceOn(p, s);
        // approach eases by a fixed share of the gap each tick. At 0.18, a weight starting at 0
        // reaches 0.18, then 0.33, then 0.45.
        s.stanceW = approach(s.stanceW, stance ? 1 : 0, 0.18f);
        // Guard eases in faster (0.34) than out (0.20), and needs the stance to be on as well.
        s.guardW = approach(s.guardW, s.guard && stance ? 1 : 0, s.guard ? 0.34f : 0.20f);
        double dx = p.getX() - p.xo, dz = p.getZ() - p.zo;
        float sp = (float) Math.sqrt(dx * dx + dz * dz);
        // Horizontal distance moved this tick, smoothed so one-tick jitter doesn't flicker the
        // walk weight.
        s.speed += (sp - s.speed) * 0.35f;
        // Walk target is 0 below 0.015 blocks per tick and 1 from 0.095. For example, a speed of
        // 0.055 gives (0.055 − 0.015) / 0.08 = 0.5.
        s.walkW = approach(s.walkW, Mth.clamp((s.speed - 0.015f) / 0.080f, 0f, 1f), 0.20f);
        s.runW = approach(s.runW, p.isSprinting() ? 1 : 0, 0.15f);
        body(p, s);
    }

    /** Updates the body layer's weights from the player's movement. */
    private static void body(Player p, State s) {
        boolean creative = p.getAbilities().flying;
        boolean fly = p.isFallFlying();
        // Water, lava, ladders and mounts count as grounded, so none of them shows the jump or
        // fall pose.
        boolean grounded = p.onGround() || p.isInWater() || p.isInLava()
                || p.onClimbable() || p.isPassenger();
        boolean air = !grounded && !creative && !fly;
        double vy = p.getY() - p.yo;

        // Track the apex so a long drop can be felt as a landing impact.
        if (air) {
            // The apex resets on the first airborne tick, so the drop is measured from this jump's
            // highest point.
            if (s.wasGround || s.airTicks == 0) s.airTop = p.getY();
            s.airTop = Math.max(s.airTop, p.getY());
            s.airTicks++;
        }
        // Runs on the first grounded tick after time in the air; creative flight is excluded.
        if (grounded && !s.wasGround && s.airTicks > 0 && !creative) {
            double drop = s.airTop - p.getY();
            if (drop > 1.1 && !p.isInWater()) {
                s.landAge = 0;
                // Drops under 1.1 blocks make no landing. A 2-block drop gives 0.4, a 1.5-block
                // drop is clamped up to 0.35, and 5 blocks or more gives 1.
                s.landK = (float) Mth.clamp(drop / 5.0, 0.35, 1.0);
            }
        }
        // Require more than two airborne ticks (or a clear rise) before blending the air pose in.
        if (grounded || creative || fly) s.airTicks = 0;
        // Creative flight counts as ground here, so leaving flight doesn't read as a fresh
        // takeoff.
        s.wasGround = grounded || creative;
        // The air pose eases out faster (0.45) than it eases in (0.30), so landings snap back
        // sooner than jumps blend in.
        s.airW = approach(s.airW, air && (s.airTicks > 2 || vy > 0.12) ? 1 : 0, air ? 0.30f : 0.45f);
        // Descent weight grows with downward speed only.
        double down = -vy;                           // >0 while sinking
        // Falling starts to count above 0.2 blocks per tick of descent. At 0.5 blocks per tick the
        // fall share is (0.5 − 0.2) / 0.6 = 0.5.
        float wantFall = (float) Mth.clamp((down - 0.20) / 0.6, 0.0, 1.0);
        s.fallK = approach(s.fallK, wantFall, 0.12f);
        s.flyW = approach(s.flyW, creative && !grounded ? 1 : 0, 0.12f);

        // Split this tick's motion into forward and sideways parts in the body's frame.
        float yawRad = p.yBodyRot * Mth.DEG_TO_RAD;
        double mx = p.getX() - p.xo, mz = p.getZ() - p.zo;
        // Projects the motion onto the body's facing vector (−sin, cos) for forward speed, and
        // onto (−cos, −sin) for sideways speed.
        double fwd = -mx * Mth.sin(yawRad) + mz * Mth.cos(yawRad);
        double side = -mx * Mth.cos(yawRad) - mz * Mth.sin(yawRad);
        // Ungated by flight mode; body() only uses it through flyW, so it matters only while
        // flying.
        s.flyMoveW = approach(s.flyMoveW, (float) Mth.clamp((fwd - 0.05) / 0.4, 0.0, 1.0), 0.1f);
        s.flySide = approach(s.flySide, creative ? (float) Mth.clamp(side / 0.5, -1.0, 1.0) : 0, 0.1f);
        // Backward streaming starts above 0.03 blocks per tick of reverse motion and is full at
        // 0.33.
        s.flyBack = approach(s.flyBack, creative ? (float) Mth.clamp((-fwd - 0.03) / 0.3, 0.0, 1.0) : 0, 0.1f);

        boolean crouching = p.isCrouching();
        s.glideW = approach(s.glideW, fly ? 1 : 0, 0.15f);
        s.crouchW = approach(s.crouchW, crouching ? 1 : 0, 0.30f);
        // Stops counting at 100; the 999 start value is above the cap, so no landing keeps it
        // idle.
        if (s.landAge < 100) s.landAge += 1;

        // Same conditions as calm() except elytra flight, which keeps the body layer so the glide
        // clip can play.
        boolean mode = s.combatMode && p.isAlive() && !p.isSpectator() && !p.isPassenger()
                && !p.isSleeping() && !p.isVisuallySwimming()
                && p.getPose() != Pose.SWIMMING && !p.isAutoSpinAttack();
        s.bodyW = approach(s.bodyW, mode ? 1 : 0, 0.20f);
    }

    /**
     * Linear step toward the target by share k of the remaining gap; k=1 jumps straight there.
     */
    private static float approach(float v, float to, float k) { return v + (to - v) * k; }

    // ---- resolution ----------------------------------------------------------------

    public static WeaponClass weapon(Player p) {
        // The second argument is true for every player but the local one, and for the local player
        // only when CombatConfig.dual() is set.
        return WeaponClass.held(p, p != Minecraft.getInstance().player
                || CombatConfig.dual());
    }

    /** Unarmed only raises its fists when alerted, guarding, or (for the local
     *  player) locked on to a target. */
    static boolean stanceOn(Player p, State s) {
        var wc = weapon(p);
        if (!s.combatMode || wc == WeaponClass.NONE) return false;
        // Unarmed is shown only with an alert, a guard, or, for the local player alone, a lock-on
        // target.
        if (wc == WeaponClass.UNARMED && s.alert <= 0 && !s.guard
                && (p != Minecraft.getInstance().player || LockOn.target() == null)) return false;
        return calm(p) && !p.isCrouching() && !p.isUsingItem();
    }

    static float fadeTicks(String move) {
        var c = set().clip(move);
        // Clip fade-in in seconds, turned into ticks; a missing clip counts as 4 ticks.
        return c == null ? 4 : c.fadeIn * 20f;
    }

    static boolean calm(Player p) {
        return p.isAlive() && !p.isSpectator() && !p.isPassenger()
                && !p.isFallFlying() && !p.isSleeping()
                && !p.isVisuallySwimming() && p.getPose() != Pose.SWIMMING && !p.isAutoSpinAttack();
    }

    // ---- pose assembly --------------------------------------------------------------

    private static final float[] BASE = new float[Channels.N];
    /**
     * Scratch for Channels.mirror. Like the other static buffers it is shared by every player, so
     * it is only valid inside one compute call.
     */
    private static final float[] TMP = new float[Channels.N];
    private static final float[] LAYER = new float[Channels.N];

    /**
     * Poses the model for a render state, recomputing only when the state or its
     * age changes.
     */
    public static void pose(HumanoidModel<?> model, HumanoidRenderState hs) {
        var mc = Minecraft.getInstance();
        AbstractClientPlayer p = null;
        // Only avatar render states whose id resolves to a client player are posed; anything else
        // clears the bends.
        if (hs instanceof AvatarRenderState as && mc.level != null
                && mc.level.getEntity(as.id) instanceof AbstractClientPlayer pl) p = pl;
        var s = p == null ? null : STATES.get(p.getId());
        if (s == null) { Skeleton.clearBends(model); return; }
        // Render state identity plus age is the cache key, so several renders of one frame reuse
        // the pose.
        if (s.cacheState != hs || s.cacheAge != hs.ageInTicks) {
            s.cacheState = hs;
            s.cacheAge = hs.ageInTicks;
            compute(model, hs, p, s);
        }
        // Bends are cleared whenever compute declined to pose, so no stale pose sticks to the
        // model.
        if (s.posed) Skeleton.apply(model, s.pose, s.cacheYaw, s.cachePitch, s.cacheSlim);
        else Skeleton.clearBends(model);
    }

    private static final float[] LAYER2 = new float[Channels.N];

    private static void compute(HumanoidModel<?> model, HumanoidRenderState hs,
                                AbstractClientPlayer p, State s) {
        float ageInTicks = hs.ageInTicks, netHeadYaw = hs.yRot, headPitch = hs.xRot;
        s.posed = false;
        // Unsettled players (sleeping, swimming, riding and so on) are left vanilla unless a move
        // plays or an elytra glide is still blending in.
        if (!calm(p) && s.move == null && !(p.isFallFlying() && s.glideW > 0.01f)) return;
        // Partial tick: how far this frame is past the last game tick, kept in 0 to 1.
        float pt = Mth.clamp(ageInTicks - p.tickCount, 0, 1);
        var set = set();
        boolean left = p.getMainArm() == HumanoidArm.LEFT;
        // Move yaw offsets are in degrees; the sign flip mirrors them for left-handed players.
        float ys = left ? -Mth.DEG_TO_RAD : Mth.DEG_TO_RAD;
        var wc = weapon(p);

        // Move layer: crossfades in from the previous move, or fades out the tail
        // of one that just ended.
        boolean haveMove = false;
        float moveW = 0;
        if (s.move != null) {
            var c = set.clip(s.move);
            if (c != null) {
                // The fade is at least half a tick, which avoids dividing by zero when a clip has
                // no fade-in.
                float fade = Math.max(0.5f, fadeTicks(s.move));
                float w = AnimSet.smooth((s.since + pt) / fade);
                Arrays.fill(LAYER, 0f);
                // The clip is sampled between ticks by scaling the partial tick with rate, so a
                // hit-stopped move barely moves between frames too.
                c.addTo(LAYER, (s.clock + pt * s.rate) / 20f, 1f);
                LAYER[Channels.ROOT_RY] += s.yawOff * ys;
                // While both moves are present, the new one blends from the old one rather than
                // from the base pose.
                if (s.prev != null && w < 1 && set.clip(s.prev) != null) {
                    Arrays.fill(LAYER2, 0f);
                    set.clip(s.prev).addTo(LAYER2, (s.prevClock + pt) / 20f, 1f);
                    LAYER2[Channels.ROOT_RY] += s.prevYaw * ys;
                    for (int i = 0; i < Channels.N; i++) LAYER[i] = LAYER2[i] + (LAYER[i] - LAYER2[i]) * w;
                    // The blend of two moves fully replaces the lower layers; a lone move fades in
                    // over them with weight w.
                    moveW = 1f;
                } else moveW = w;
                haveMove = true;
            }
        } else if (s.tail != null && set.clip(s.tail) != null) {
            // The tail fades out over 4.5 ticks. For example, tailAge 2 and pt 0.25 give k = 0.5,
            // so its weight is 1 − smooth(0.5).
            float k = (s.tailAge + pt) / 4.5f;
            if (k < 1) {
                Arrays.fill(LAYER, 0f);
                set.clip(s.tail).addTo(LAYER, s.tailClock / 20f, 1f);
                LAYER[Channels.ROOT_RY] += s.tailYaw * ys;
                moveW = 1f - AnimSet.smooth(k);
                haveMove = true;
            }
        }

        float stanceW = s.stanceW, guardW = s.guardW, bodyW = s.bodyW;
        // Nothing to layer: posed stays false, and pose() clears the bends.
        if (!haveMove && stanceW < 0.002f && guardW < 0.002f && s.viewYaw == 0 && bodyW < 0.002f) return;

        // Base = current vanilla limb pose.
        Arrays.fill(BASE, 0f);
        // Starts from the rotations the vanilla model already set this frame.
        BASE[Channels.ARMR_RX] = model.rightArm.xRot; BASE[Channels.ARMR_RY] = model.rightArm.yRot; BASE[Channels.ARMR_RZ] = model.rightArm.zRot;
        BASE[Channels.ARML_RX] = model.leftArm.xRot; BASE[Channels.ARML_RY] = model.leftArm.yRot; BASE[Channels.ARML_RZ] = model.leftArm.zRot;
        BASE[Channels.LEGR_RX] = model.rightLeg.xRot; BASE[Channels.LEGR_RY] = model.rightLeg.yRot; BASE[Channels.LEGR_RZ] = model.rightLeg.zRot;
        BASE[Channels.LEGL_RX] = model.leftLeg.xRot; BASE[Channels.LEGL_RY] = model.leftLeg.yRot; BASE[Channels.LEGL_RZ] = model.leftLeg.zRot;
        if (hs.isCrouching) { BASE[Channels.TORSO_RX] = 0.5f; BASE[Channels.ROOT_Y] = 3.2f; }
        if (left) Channels.mirror(BASE, TMP);

        // Layers are built in right-handed space; left-handed players are mirrored back afterwards.
        float[] out = s.pose;
        System.arraycopy(BASE, 0, out, 0, Channels.N);
        // Order matters: each later layer lerps toward its own target from what the earlier ones
        // left, so the move at 385 ends on top.
        if (bodyW > 0.002f) {
            body(out, set, s, p, hs, ageInTicks, bodyW);
        }
        if (stanceW > 0.002f && wc != WeaponClass.NONE) {
            stance(out, set, wc, s, p, ageInTicks, stanceW);
        }
        if (guardW > 0.002f && wc != WeaponClass.NONE) {
            // Guard clip for the held weapon class, blended on the upper channels only, so the
            // legs keep walking.
            var g = Moves.find(wc, "guard"); var gc = g == null ? null : set.clip(g);
            if (gc != null) {
                Arrays.fill(LAYER2, 0f); gc.addTo(LAYER2, ageInTicks / 20f, 1f);
                for (int i = 0; i < Channels.N; i++) if (Channels.UPPER[i]) out[i] += (LAYER2[i] - out[i]) * guardW;
            }
        }
        float lookYaw = netHeadYaw * Mth.DEG_TO_RAD, lookPitch = headPitch * Mth.DEG_TO_RAD;

        // LAYER still holds the move result here, because body(), stance() and the guard only
        // write LAYER2 and BODY.
        if (haveMove) for (int i = 0; i < Channels.N; i++) {
            out[i] += (LAYER[i] - out[i]) * moveW;
        }
        if (left) Channels.mirror(out, TMP);
        // Extra view yaw on the body turn channel.
        out[Channels.ROOT_RY] += s.viewYaw * Mth.DEG_TO_RAD;
        // Per-item grip angle for each hand.
        ItemStack mh = left ? p.getOffhandItem() : p.getMainHandItem();
        // After mirroring, ITEMR and ITEML are the model's right and left hands, so for
        // left-handed players the offhand item sits in the right hand.
        ItemStack oh = left ? p.getMainHandItem() : p.getOffhandItem();
        out[Channels.ITEMR_RX] += axis(mh) * Mth.DEG_TO_RAD;
        out[Channels.ITEML_RX] += axis(oh) * Mth.DEG_TO_RAD;
        if (haveMove) {
            // During a move the look yaw is carried by the body turn instead of the head.
            float turn = lookYaw * moveW;
            // Shifts part of the head yaw onto the body turn by moveW; at full weight the head
            // looks straight and the body turns.
            out[Channels.ROOT_RY] += turn; lookYaw -= turn;
        }

        s.cacheYaw = lookYaw;
        s.cachePitch = lookPitch;
        // Cached with yaw and pitch because pose() may call Skeleton.apply again without
        // recomputing.
        s.cacheSlim = slim(p);
        s.posed = true;
    }

    /** Grip angle in degrees for items held at a tilt; 0 for every other item. */
    public static float axis(ItemStack st) {
        if (st.isEmpty()) return 0;
        // Matched by the item's registry id, so only the listed ids tilt.
        return switch (BuiltInRegistries.ITEM
                .getKey(st.getItem()).toString()) {
            case "aoso:falkreth_hammer" -> 55f;
            case "aoso:priest_staff" -> 90f;
            default -> 0f;
        };
    }

    private static boolean slim(AbstractClientPlayer p) {
        return p.getSkin().model() == PlayerModelType.SLIM;
    }

    /** Layer the locomotion clips by the body channels' action weights. */
    private static final float[] BODY = new float[Channels.N];
    /**
     * Accumulates weighted locomotion clips into BODY, then blends BODY into out with weight w.
     */
    private static void body(float[] out, AnimSet set, State s, Player p,
                             HumanoidRenderState hs, float age, float w) {
        float pt = Mth.clamp(age - p.tickCount, 0, 1);
        Arrays.fill(BODY, 0f);

        // Air: jump blends into fall; creative hover/fly and elytra glide.
        float airW = s.airW, fallK = s.fallK, flyW = s.flyW, flyMove = s.flyMoveW;
        float glideW = s.glideW;
        // Jump and fall split the airborne share by fallK, and both give way to flight and
        // gliding.
        float jump = airW * (1 - fallK) * (1 - flyW) * (1 - glideW);
        float fall = airW * fallK * (1 - flyW) * (1 - glideW);
        float hover = flyW * (1 - flyMove), flyG = flyW * flyMove, glide = glideW;

        // Ground: idle → walk → run by measured speed and sprinting.
        float ground = Math.max(0, 1 - airW * (1 - flyW) * (1 - glideW) - flyW - glideW);
        float idle = ground * (1 - s.walkW);
        // Idle, walk and run add up to ground. For example, walkW 0.5 and runW 0.4 give idle 0.5,
        // walk 0.3 and run 0.2.
        float walk = ground * (s.walkW - s.runW * s.walkW);
        float run = ground * s.runW * s.walkW;
        // Stride phase follows the vanilla limb-swing position, so walk and run clips keep step
        // with the feet.
        float stridePhase = p.walkAnimation.position(pt) / 9.4316f;
        add(set, "body_idle", age / 20f, idle);
        addStride(set, "body_walk", stridePhase, walk);
        addStride(set, "body_run", stridePhase, run);
        add(set, "body_jump", age / 20f, jump);
        add(set, "body_fall", age / 20f, fall);
        add(set, "body_hover", age / 20f, hover);
        add(set, "body_fly", age / 20f, flyG);
        add(set, "body_glide", age / 20f, glide);

        // Creative flight: bank into sideways motion, stream back when flying backwards.
        if (flyW > 0.001f) {
            // Banking is added straight onto the clip sum; its size is a fixed fraction of flySide
            // and flyBack.
            BODY[Channels.ROOT_RZ] -= flyW * s.flySide * 0.42f;                 // body roll = bank
            BODY[Channels.TORSO_RZ] += flyW * s.flySide * 0.12f;
            BODY[Channels.ROOT_RX] -= flyW * s.flyBack * 0.30f;                 // stream back
            BODY[Channels.LEGR_RX] -= flyW * s.flyBack * 0.25f;                 // leg stream
            BODY[Channels.LEGL_RX] -= flyW * s.flyBack * 0.15f;
        }

        // Landing: play the land clip, scaled by drop height.
        var land = set.clip("body_land");
        // Plays once from the landing; landAge grows each tick until it passes the clip length.
        if (land != null && s.landAge < land.length * 20f) {
            Arrays.fill(LAYER2, 0f);
            land.addTo(LAYER2, (s.landAge + pt) / 20f, 1f);
            // Added on top, scaled by landing strength and ground share, so an airborne player
            // shows none of it.
            for (int i = 0; i < Channels.N; i++) BODY[i] += LAYER2[i] * s.landK * ground;
        }

        // Crouch dips the locomotion it rides on.
        float crouch = s.crouchW;
        // Body never rewrites the arms while the item needs them (swinging, using).
        boolean itemArms = hs.swingAnimation > 0 || p.isUsingItem() || p.isSwinging();

        // Channels from ITEMR_RX upward are item channels, and the body layer never writes them.
        for (int i = 0; i < Channels.N; i++) {
            if (i >= Channels.ITEMR_RX) break;
            float k = w;
            // arm channels 15..22
            boolean arm = i >= Channels.ARMR_RX && i <= Channels.ELBOWL;
            // Arms keep their current value while the item swings or is in use.
            if (arm && itemArms) continue;
            // At full crouch on the ground the torso and legs keep the vanilla crouch base; head
            // channels ignore the crouch.
            if (!arm && i != Channels.HEAD_RX && i != Channels.HEAD_RY && i != Channels.HEAD_RZ) k *= (1 - crouch * ground);
            out[i] += (BODY[i] - out[i]) * k;
        }
        // Hands holding a non-weapon item (or anything in the offhand) lift slightly.
        if (!itemArms) {
            // A non-weapon item in the main hand, or anything in the offhand, lowers that arm's X
            // rotation by 0.3 rad at full body weight.
            if (!p.getMainHandItem().isEmpty()
                    && WeaponClass.of(p.getMainHandItem()) == WeaponClass.NONE)
                out[Channels.ARMR_RX] -= 0.30f * w;
            if (!p.getOffhandItem().isEmpty()) out[Channels.ARML_RX] -= 0.30f * w;
        }
    }

    private static void add(AnimSet set, String clip, float t, float w) {
        // Skips near-zero weights and missing clips; time is in seconds.
        if (w <= 0.001f) return;
        var c = set.clip(clip);
        if (c != null) c.addTo(BODY, t, w);
    }
    private static void addStride(AnimSet set, String clip, float phase, float w) {
        if (w <= 0.001f) return;
        var c = set.clip(clip);
        // Phase × clip length gives the sample time, so every stride clip loops once per the same
        // stride distance.
        if (c != null) c.addTo(BODY, phase * c.length, w);
    }

    /** Weapon idle/walk/run clips, blended by speed onto the upper channels. */
    private static void stance(float[] out, AnimSet set, WeaponClass wc, State s, Player p,
                               float age, float w) {
        var idle = Moves.find(wc, "idle");
        var walk = Moves.find(wc, "walk");
        var run = Moves.find(wc, "run");
        Arrays.fill(LAYER2, 0f);
        float walkW = s.walkW;
        // Run share is scaled by walkW, so a sprinting but nearly still player shows mostly idle.
        float runW = s.runW * walkW;
        var ciI = idle == null ? null : set.clip(idle);
        var ciW = walk == null ? null : set.clip(walk);
        var ciR = run == null ? null : set.clip(run);
        float stride = p.walkAnimation.position(Math.max(0, Math.min(1, age - p.tickCount))) / 9.4316f;
        // Idle, walk and run weights add up to 1. For example, walkW 0.6 and runW 0.5 give run
        // 0.3, walk 0.3 and idle 0.4.
        if (ciI != null) ciI.addTo(LAYER2, age / 20f, 1f - walkW);
        if (ciW != null) ciW.addTo(LAYER2, stride * ciW.length, walkW - runW);
        if (ciR != null) ciR.addTo(LAYER2, stride * ciR.length, runW);
        // Only upper channels are pulled toward the stance, by w; the legs keep the body layer.
        for (int i = 0; i < Channels.N; i++)
            if (Channels.UPPER[i]) out[i] += (LAYER2[i] - out[i]) * w;
    }

    // ---- hand --------------------------------------------------------------------------

    /** Applies the arm bend, then rotates the held item about the hand joint:
     *  lift to the joint, rotate, put it back, and slide along the blade. */
    public static void hand(HumanoidModel<?> model, HumanoidRenderState hs, HumanoidArm side, PoseStack ps) {
        ModelPart part = side == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        // The bend is applied on every call, even when no item tilt follows.
        Bend.apply(ps, part);
        var s = hs instanceof AvatarRenderState as ? STATES.get(as.id) : null;
        // Skips the tilt unless the pose was computed for this very render state, so another
        // frame's channels are never used.
        if (s == null || !s.posed || s.cacheState != hs) return;
        var p = s.pose;
        int ch = side == HumanoidArm.LEFT ? Channels.ITEML_RX : Channels.ITEMR_RX;
        // The item channels hold four values in a row: X, Y, Z rotation and a slide along the
        // blade.
        float rx = p[ch], ry = p[ch + 1], rz = p[ch + 2], slide = p[ch + 3];
        if (rx == 0 && ry == 0 && rz == 0 && slide == 0) return;
        float hx = (side == HumanoidArm.LEFT ? 1 : -1) / 16f;
        // Moves the origin to the hand joint, rotates Z then Y then X about it, and moves back, so
        // the item turns about the grip, not the arm origin.
        ps.translate(hx, 0.59375f, -0.0625f);
        ps.rotate(new Quaternionf().rotationZYX(rz, ry, rx));
        ps.translate(-hx, -0.59375f, 0.0625f);
        // Slide moves the item along Skeleton.BLADE, with the slide given in pixels and converted
        // to blocks by dividing by 16.
        if (slide != 0) ps.translate(Skeleton.BLADE.x * slide / 16f,
                Skeleton.BLADE.y * slide / 16f, Skeleton.BLADE.z * slide / 16f);
    }
}
