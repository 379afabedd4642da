package com.torrolor.combat.server;

import com.torrolor.combat.AosoCombat;
import com.torrolor.combat.AosoLink;
import com.torrolor.combat.CombatNet;
import com.torrolor.combat.WeaponClass;
import com.torrolor.combat.move.Move;
import com.torrolor.combat.move.Moves;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.SweepAttackEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Movement orchestration, hit resolution, guard and stamina logic. */
public final class CombatServer {
    public static final float MAX_STAMINA = 100f;

    /** Stamina ceiling for one player, scaled by the linked stamina factor. */
    public static float maxStamina(net.minecraft.world.entity.player.Player p) {
        return MAX_STAMINA * AosoLink.staminaFactor(p);
    }
    /** Ticks after raising the guard during which a blow is parried. */
    public static final int PARRY_TICKS = 5;
    /** Ticks into a dodge during which an avoided blow counts as a perfect dodge. */
    public static final int PERFECT_TICKS = 5;
    /** Damage multiplier granted by a perfect dodge. */
    public static final float FOCUS_MULT = 1.35F;

    private static final Map<UUID, State> STATES = new HashMap<>();

    private CombatServer() {
    }

    public static void register() {
        final IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(CombatServer::onTick);
        bus.addListener(CombatServer::onIncoming);
        bus.addListener(CombatServer::onDamaged);
        bus.addListener(CombatServer::onSweep);
        bus.addListener(CombatServer::onTrack);
        bus.addListener(CombatServer::onFall);
        bus.addListener((PlayerEvent.Clone e) -> STATES.remove(e.getEntity().getUUID()));
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> STATES.remove(e.getEntity().getUUID()));
    }

    static final class State {
        String move;
        int tick;
        float charge;
        float yaw;
        /**
         * Keys of the targets already struck during the current move; start clears it.
         */
        final Set<Long> done = new HashSet<>();
        // Guard / stamina.
        boolean guard;
        boolean parryUsed;
        int guardTick;
        long guardEnded = -100;
        float stamina = MAX_STAMINA;
        // Last values sent to the client, to avoid re-sending every tick.
        float sent = -1;
        float sentMax = -1;
        int regenDelay;

        boolean combat = true;   // combat mode is the default
        boolean off;             // moves and guard suppressed
        int riposte = -1;
        long riposteUntil;           // a parried foe that may now be struck for extra damage
        long guardHitAt = -1;        // tick of the last guard hit, so its own damage does not flinch
        int held;              // ticks spent waiting on a held state
        float fall;            // distance fallen while a hold is active, for the slam
        long lastMove = -1000;    // last move start
        long flinchAt = -1000;    // last full flinch, to debounce a multi-hit volley
        boolean single;             // dual wielder currently using single-weapon moves
        boolean perfectUsed;    // one perfect dodge per dodge
        long focusUntil = -1;     // a perfect dodge makes blows land harder until then
        long lastFinisher = -1000;   // last finisher slow-mo
    }

    public static void onDoMove(ServerPlayer p, CombatNet.DoMove req) {
        final State s = state(p);
        final String name = req.move();
        final Move m = Moves.get(name);
        final WeaponClass wc = WeaponClass.held(p);
        // These checks come before the dual-mode switch, so a refused move never changes single
        // mode.
        if (m == null || s.off || !allowed(wc, name) || !p.isAlive() || bound(p)) {
            reject(p, name);
            return;
        }
        // Dual wielder: a dual move switches back to both hands; a single move whose pair is a
        // dual move switches to single-weapon mode.
        if (wc.dual() && !dodge(name)) {
            if (name.startsWith("dual_")) {
                s.single = false;
            } else {
                int u = name.indexOf('_');
                // For a name of the form "x_light" this looks up "light" for the weapon class. If
                // that resolves to a dual move, the player switches to single mode.
                String pair = u < 0 ? null : Moves.find(wc, name.substring(u + 1));
                if (pair != null && pair.startsWith("dual_")) s.single = true;
            }
        }
        final Move cur = Moves.get(s.move);
        final float t = s.tick / 20f;
        final boolean dodge = dodge(name);
        // Times are in seconds (tick / 20). A move may be replaced once it has finished, at any
        // time if it loops, from 0.15 s (3 ticks) before its combo point, by a dodge from 0.15 s
        // before its cancel point, by the heavy release of a charge, or out of a hurt reaction
        // after its first 0.1 s.
        final boolean free = cur == null || !cur.loop && t >= cur.length - .1f
                || cur.loop
                || cur.comboFrom >= 0 && t >= cur.comboFrom - .15f
                || dodge && cur.cancel >= 0 && t >= cur.cancel - .15f
                // releasing a charged heavy
                || name.endsWith("_heavy") && s.move != null && s.move.endsWith("_charge")
                // a flinched player may act once the hit has landed
                || cur != null && cur.name.startsWith("hurt") && t >= .1f;
        if (!free) {
            reject(p, name);
            return;
        }
        // Releasing a charge goes through even with no stamina left.
        final boolean fromCharge = name.endsWith("_heavy") && s.move != null && s.move.endsWith("_charge");
        // Any stamina above zero pays for a move, even when it is less than the cost. With 5
        // stamina and a cost of 20, stamina drops to 0 below.
        if (m.cost > 0 && s.stamina <= 0 && !fromCharge) {
            reject(p, name);
            return;
        }
        s.stamina = Math.max(0, s.stamina - m.cost);
        // Regeneration pauses for at least 16 ticks, and a longer pause already running is kept.
        s.regenDelay = Math.max(s.regenDelay, 16);
        // Committing to any move drops the guard.
        if (s.guard) {
            s.guard = false;
            s.guardEnded = p.level().getGameTime();
            PacketDistributor.sendToPlayersTrackingEntity(p, new CombatNet.Stance(p.getId(), false, s.combat));
        }
        // The requested start tick is clamped to 0..6, so a request can skip at most the first 0.3
        // s of a move.
        start(s, name, Mth.clamp(req.charge(), 0f, 1f), req.yaw(), Mth.clamp(req.at(), 0, 6));
        if (DEBUG) {
            AosoCombat.LOG.info("[aoso_combat] move {} (charge {}, stamina {})", name, s.charge, s.stamina);
        }
        s.lastMove = p.level().getGameTime();
        // Hunger costs 0.004 per stamina point, so a move costing 25 adds 0.1 exhaustion.
        p.causeFoodExhaustion(m.cost * 0.004f);
        // This goes only to players tracking the mover, unlike force, which also includes the
        // mover.
        PacketDistributor.sendToPlayersTrackingEntity(p, new CombatNet.PlayMove(p.getId(), name, s.charge, s.yaw));
    }

    public static void onGuard(ServerPlayer p, boolean on) {
        final State s = state(p);
        // While off, the guard cannot be raised.
        if (s.off) on = false;
        final long now = p.level().getGameTime();
        if (on && !s.guard) {
            s.guard = true;
            s.guardTick = 0;
            // guardEnded starts at -100, so the first raise always allows a parry. Dropping the
            // guard and raising it again within 12 ticks (0.6 s) does not.
            s.parryUsed = now - s.guardEnded < 12;   // quickly re-raising gives no parry
        } else if (!on && s.guard) {
            s.guard = false;
            s.guardEnded = now;
        }
        PacketDistributor.sendToPlayersTrackingEntity(p, new CombatNet.Stance(p.getId(), s.guard, s.combat));
    }

    /** Switch stance and broadcast it to tracking players. Turning off forces combat mode off and
     *  clears any move and guard. */
    public static void onMode(ServerPlayer p, boolean combat, boolean off) {
        final State s = state(p);
        final boolean was = s.off;
        // Turning off always forces combat mode off. Both entering and leaving off clear any move,
        // guard and hold.
        s.combat = combat && !off;
        s.off = off;
        if (off || was) {
            s.move = null;
            s.guard = false;
            s.held = 0;
        }
        PacketDistributor.sendToPlayersTrackingEntity(p, new CombatNet.Stance(p.getId(), s.guard, s.combat));
    }

    private static void onTrack(PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer other && e.getEntity() instanceof ServerPlayer viewer) {
            final State s = state(other);
            // A player who starts seeing another is sent that player's current guard and combat
            // flags, because Stance is otherwise sent only when they change.
            PacketDistributor.sendToPlayer(viewer, new CombatNet.Stance(other.getId(), s.guard, s.combat));
        }
    }

    private static boolean bound(ServerPlayer p) {
        return AosoLink.isBound(p);
    }

    static boolean dodge(String name) {
        return name.startsWith("roll_") || name.startsWith("step_");
    }

    /** Dodges are always allowed; other moves must belong to the weapon class or one of its fallbacks. */
    static boolean allowed(WeaponClass wc, String name) {
        if (dodge(name)) return true;
        for (WeaponClass k = wc; k != null; k = k.fallback) {
            if (name.startsWith(k.key + "_")) return true;
        }
        return false;
    }

    private static void reject(ServerPlayer p, String name) {
        if (DEBUG) AosoCombat.LOG.info("[aoso_combat] move {} refused", name);
        PacketDistributor.sendToPlayer(p, new CombatNet.Reject(name));
    }

    private static void start(State s, String name, float charge, float yaw, int at) {
        // Each new dodge allows one more perfect dodge.
        if (CombatServer.dodge(name)) s.perfectUsed = false;
        s.move = name;
        s.tick = at;
        s.charge = charge;
        s.yaw = yaw;
        s.done.clear();
        s.held = 0;
        s.fall = 0f;
    }

    /** Replace the current move with a reaction and broadcast it. No-op for an id with no move defined. */
    static void force(ServerPlayer p, State s, String name) {
        if (name == null || Moves.get(name) == null) return;
        if (DEBUG) AosoCombat.LOG.info("[aoso_combat] move {} forced", name);
        start(s, name, 0f, 0f, 0);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.PlayMove(p.getId(), name, 0f, 0f));
    }

    private static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        final State s = state(p);
        if (s.move != null) {
            final Move m = Moves.get(s.move);
            if (m == null || !p.isAlive()) {
                s.move = null;
            } else if (m.holds()
                    && s.tick >= Math.round(m.holdAt * 20f) && s.tick < Math.round(m.landAt * 20f)
                    && !p.onGround()) {
                // Holding in the air: record the drop until landing.
                s.fall = Math.max(s.fall, (float) p.fallDistance);
                // The hold ends in water or lava, while flying or gliding, or after more than 400
                // ticks (20 s) in the air.
                if (p.isInWater() || p.isInLava() || p.getAbilities().flying || p.isFallFlying()
                        || ++s.held > 20 * 20) s.move = null;
            } else {
                if (m.holds() && s.tick >= Math.round(m.holdAt * 20f)
                        && s.tick < Math.round(m.landAt * 20f)) {
                    // landed during the hold: skip to the landing
                    s.fall = Math.max(s.fall, (float) p.fallDistance);
                    // Jumping to landAt puts the impact timed at landAt inside this tick's [t0,
                    // t1) window, so the slam fires on the landing tick.
                    s.tick = Math.round(m.landAt * 20f);
                }
                final float t0 = s.tick / 20f;
                s.tick++;
                final float t1 = s.tick / 20f;
                for (int i = 0; i < m.hits.size(); i++) {
                    final Move.Hit h = m.hits.get(i);
                    // A hit is active on every tick whose interval overlaps its window. The done
                    // set keeps it from striking the same entity twice.
                    if (t1 > h.t0() && t0 < h.t1()) sweep(p, s, m, i, h);
                }
                for (int i = 0; i < m.impacts.size(); i++) {
                    final Move.Impact im = m.impacts.get(i);
                    // An impact fires only on the tick whose half-open window [t0, t1) holds its
                    // time, so it fires once per pass through the move.
                    if (im.t() >= t0 && im.t() < t1) impact(p, s, m, i, im);
                }
                // Looping moves end after 160 ticks (8 s).
                if (!m.loop && t1 >= m.length || m.loop && s.tick > 8 * 20) s.move = null;
            }
        }
        if (s.guard) s.guardTick++;
        // Regeneration scales with the stamina factor, slower while guarding or mid-move.
        final float breath = AosoLink.staminaFactor(p);
        final float max = maxStamina(p);
        if (s.regenDelay > 0) s.regenDelay--;
        else if (s.stamina < max) {
            // At a stamina factor of 1, an idle player refills from 0 to 100 in 75 ticks. Guarding
            // takes 223 ticks and being mid-move takes 167.
            final float rate = s.guard ? 0.45f : s.move != null ? 0.6f : 1.35f;
            s.stamina = Math.min(max, s.stamina + rate * breath);
        }
        if (s.stamina > max) s.stamina = max;   // the ceiling can fall
        // Only send when the change is noticeable, the bar fills, or the ceiling changes.
        if (Math.abs(s.stamina - s.sent) >= 0.75f && p.tickCount % 2 == 0
                || s.stamina >= max && s.sent < max || s.sentMax != max) {
            // Updates go out for changes of at least 0.75 on even ticks, when the bar fills, and
            // whenever the ceiling changes. sentMax starts at -1, so the first tick always sends.
            s.sent = s.stamina;
            s.sentMax = max;
            PacketDistributor.sendToPlayer(p, new CombatNet.Stamina(s.stamina, max));
        }
    }

    /** "_heavy" moves scale by charge: 1.0 tapped, up to 1.9 fully charged. */
    private static float chargeMult(State s, Move m) {
        // A half charge gives 1 + 0.9 * 0.5 = 1.45.
        return m.name.endsWith("_heavy") ? 1f + 0.9f * s.charge : 1f;
    }

    /** Flying, elytra gliding, or airborne with flight permission outside water. */
    static boolean aloft(net.minecraft.world.entity.player.Player p) {
        return p.getAbilities().flying || p.isFallFlying()
                || !p.onGround() && p.getAbilities().mayfly && !p.isInWater();
    }

    /** Airborne swing: a cone from the eye along the full look direction, pitch included. */
    private static void sweepAloft(ServerPlayer p, State s, Move m, int index, Move.Hit h) {
        final ServerLevel level = p.level();
        final float yaw = p.getYRot() + h.at();
        final Vec3 eye = p.getEyePosition();
        final Vec3 look = Vec3.directionFromRotation(p.getXRot(), yaw);
        final double reach = h.reach() + bonusReach(p) + 0.6;
        // The cone's half-angle is never below 55 degrees (cos ≈ 0.57). A hit with a 140-degree
        // arc widens it to 70 degrees (cos ≈ 0.34).
        final double cone = Math.cos(Math.toRadians(Math.max(55f, h.arc() * 0.5f)));
        final AABB box = p.getBoundingBox().inflate(reach + 1.5);
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, x -> target(p, x))) {
            // The key holds the hit's index in the high 32 bits and the entity id in the low 32.
            // One hit therefore strikes an entity once per move, while a later hit of the same
            // move may strike it again. Hit index 2 on entity 57 gives 2 << 32 | 57 = 8589934649.
            final long key = ((long) index << 32) | (e.getId() & 0xFFFFFFFFL);
            if (s.done.contains(key)) continue;
            final AABB bb = e.getBoundingBox();
            // Distance from the eye to the nearest point of the body.
            final Vec3 n = new Vec3(Mth.clamp(eye.x, bb.minX, bb.maxX),
                    Mth.clamp(eye.y, bb.minY, bb.maxY), Mth.clamp(eye.z, bb.minZ, bb.maxZ));
            final double dist = n.distanceTo(eye);
            if (dist > reach) continue;
            final Vec3 dir = bb.getCenter().subtract(eye);
            // A body within 1.2 blocks of the eye is struck whatever the look direction.
            if (dist > 1.2 && dir.normalize().dot(look) < cone) continue;
            if (!p.hasLineOfSight(e)) continue;
            s.done.add(key);
            strike(p, s, e, h.dmg() * chargeMult(s, m), h.kb(), h.kind().ordinal(), h.stop(),
                    h.shake(), yaw, n, h.off());
        }
    }

    private static void sweep(ServerPlayer p, State s, Move m, int index, Move.Hit h) {
        // The ground sweep below still runs after the airborne one. Both build the same key, so an
        // entity struck in the air is skipped on the ground.
        if (aloft(p)) {
            sweepAloft(p, s, m, index, h);
        }
        final ServerLevel level = p.level();
        final float yaw = p.getYRot() + h.at();
        final Vec3 c = p.position().add(0, p.getBbHeight() * 0.5, 0);
        final double reachL = h.reach() + bonusReach(p);
        final AABB box = p.getBoundingBox().inflate(reachL + 1, 1.5 + bonusReach(p) * 0.5, reachL + 1);
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, x -> target(p, x))) {
            final long key = ((long) index << 32) | (e.getId() & 0xFFFFFFFFL);
            if (s.done.contains(key)) continue;
            // Measure against the nearest point of the body, not its centre.
            final AABB bb = e.getBoundingBox();
            final double nx = Mth.clamp(c.x, bb.minX, bb.maxX);
            final double nz = Mth.clamp(c.z, bb.minZ, bb.maxZ);
            final double dist = Math.sqrt((nx - c.x) * (nx - c.x) + (nz - c.z) * (nz - c.z));
            if (dist > reachL) continue;
            // Vertical limits below the feet and above the head.
            final double up = 1.2 + bonusReach(p) * 0.5;
            // With no bonus reach, a target counts if any part of it lies between 0.8 below the
            // feet and 1.2 above the top of the player's box.
            if (bb.maxY < p.getY() - 0.8 - bonusReach(p) * 0.5 || bb.minY > p.getY() + p.getBbHeight() + up) continue;
            // atan2(-dx, dz) follows the game's yaw convention, where 0 faces +Z, so it compares
            // directly with the swing yaw.
            final float to = (float) (Mth.atan2(-(e.getX() - c.x),
                    e.getZ() - c.z) * 180.0 / Mth.PI);
            final float off = Math.abs(Mth.wrapDegrees(to - yaw));
            // A target within 0.9 blocks is struck whatever the arc.
            if (dist > 0.9 && off > h.arc() * 0.5f) continue;
            // No hits through walls.
            if (!p.hasLineOfSight(e)) continue;
            s.done.add(key);
            final Vec3 at = new Vec3(nx, Mth.clamp(p.getEyeY() - 0.3, bb.minY, bb.maxY), nz);
            strike(p, s, e, h.dmg() * chargeMult(s, m), h.kb(), h.kind().ordinal(),
                    h.stop(), h.shake(), yaw, at, h.off());
        }
        // Multipart entities: only the nearest part per body is struck, once.
        final double reach = h.reach() + bonusReach(p);
        final AABB pbox = p.getBoundingBox().inflate(reach + 1);
        final Map<Entity, Entity> nearest = new HashMap<>();
        final Map<Entity, double[]> near = new HashMap<>();
        for (final Entity x : level.getEntities(p, pbox, xx -> xx instanceof PartEntity<?>)) {
            final Entity whole = ((PartEntity<?>) x).getParent();
            if (!partTarget(p, x, whole)) continue;
            final long key = ((long) index << 32) | (whole.getId() & 0xFFFFFFFFL);
            if (s.done.contains(key)) continue;
            final double[] d = reachTo(p, c, x.getBoundingBox());
            if (d[0] > reach) continue;
            final float to = (float) (Mth.atan2(-(d[1] - c.x), d[3] - c.z) * 180.0 / Mth.PI);
            if (d[4] > 0.9 && Math.abs(Mth.wrapDegrees(to - yaw)) > h.arc() * 0.5f) continue;
            if (!seen(p, d)) continue;
            final double[] was = near.get(whole);
            // Only the closest qualifying part of each body is kept. On a tie, the part found
            // first is kept.
            if (was != null && d[0] >= was[0]) continue;
            near.put(whole, d);
            nearest.put(whole, x);
        }
        for (final var en : nearest.entrySet()) {
            final double[] d = near.get(en.getKey());
            s.done.add(((long) index << 32) | (en.getKey().getId() & 0xFFFFFFFFL));
            // Parts take no knockback, and the hit is recorded against the id of the whole body.
            strike(p, s, en.getValue(), h.dmg() * chargeMult(s, m), 0f, h.kind().ordinal(),
                    h.stop(), h.shake(), yaw, new Vec3(d[1], d[2], d[3]), h.off());
        }
    }

    /** Extra reach from entity interaction range above the default 3, capped at 20. */
    static double bonusReach(ServerPlayer p) {
        // An interaction range of 4.5 gives 1.5 extra reach. A range of 3 or less gives none.
        return Math.max(0.0, Math.min(20.0, p.entityInteractionRange() - 3.0));
    }

    /** Whether a part may be struck: not the player, an ally, a spectator, one's own pet, or another player. */
    private static boolean partTarget(ServerPlayer p, Entity part, Entity whole) {
        if (whole == p || !whole.isAlive() || !part.isPickable() || p.isAlliedTo(whole)) return false;
        if (whole.isSpectator()) return false;
        if (whole instanceof net.minecraft.world.entity.OwnableEntity o
                && o.getOwnerReference() != null
                && p.getUUID().equals(o.getOwnerReference().getUUID())) return false;
        return !(whole instanceof Player);
    }

    /** Returns {distance, nearest x, y, z, planar distance} from the reach origin to a box. */
    private static double[] reachTo(ServerPlayer p, Vec3 c, AABB bb) {
        final double nx = Mth.clamp(c.x, bb.minX, bb.maxX);
        final double nz = Mth.clamp(c.z, bb.minZ, bb.maxZ);
        // Vertical gap outside the span from the feet to just above the eyes.
        final double lo = p.getY();
        final double hi = p.getEyeY() + 0.6;
        // A box that overlaps the span from the feet to 0.6 above the eyes has no vertical gap.
        final double dy = bb.minY > hi ? bb.minY - hi : bb.maxY < lo ? lo - bb.maxY : 0;
        final double ny = Mth.clamp(p.getEyeY() - 0.3, bb.minY, bb.maxY);
        final double flat = Math.sqrt((nx - c.x) * (nx - c.x) + (nz - c.z) * (nz - c.z));
        // A part 3 blocks away on the flat and 4 blocks above the span gives a distance of 5.
        return new double[]{Math.sqrt(flat * flat + dy * dy), nx, ny, nz, flat};
    }

    /** Line of sight from the eye to the struck point; a trace stopping just short still counts. */
    private static boolean seen(ServerPlayer p, double[] d) {
        final Vec3 eye = p.getEyePosition();
        final Vec3 to = new Vec3(d[1], d[2], d[3]);
        if (eye.distanceToSqr(to) < 1.0) return true;   // close enough that nothing can stand between
        final net.minecraft.world.phys.BlockHitResult hit = p.level().clip(new net.minecraft.world.level.ClipContext(
                eye, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                || hit.getLocation().distanceToSqr(eye) > eye.distanceToSqr(to) - 0.5;
    }

    private static void impact(ServerPlayer p, State s, Move m, int index, Move.Impact im) {
        // Slam power scales with the fall distance.
        if (m.holds() && s.fall > 0f) {
            // A 5-block fall gives k = 0.5, which multiplies radius by 1.2, damage by 1.5,
            // knockback by 1.25 and shake by 1.3. k reaches its cap of 1.5 at 15 blocks.
            final float k = Math.min(s.fall / 10f, 1.5f);
            im = new Move.Impact(im.t(), im.radius() * (1f + 0.4f * k), im.fwd(),
                    im.dmg() * (1f + k), im.kb() * (1f + 0.5f * k), im.shake() * (1f + 0.6f * k));
        }
        final ServerLevel level = p.level();
        final float yaw = p.getYRot();
        final Vec3 f = Vec3.directionFromRotation(0f, yaw);
        // The slam centre sits fwd blocks ahead along the flat yaw, ignoring pitch.
        final Vec3 c = p.position().add(f.scale(im.fwd()));
        // Debris particles from the block underneath.
        final BlockState ground = level.getBlockState(BlockPos.containing(c.x, p.getY() - 0.5, c.z));
        if (!ground.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    c.x, p.getY() + 0.1, c.z, 60, im.radius() * 0.4, 0.1, im.radius() * 0.4, 0.25);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, c.x, p.getY() + 0.3, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CLOUD, c.x, p.getY() + 0.2, c.z,
                24, im.radius() * 0.5, 0.05, im.radius() * 0.5, 0.06);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.7f, 1.3f);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Hit(p.getId(),
                -1, 7, 0, im.shake(), (float) c.x, (float) p.getY(), (float) c.z));
        final AABB box = new AABB(c.x - im.radius(), p.getY() - 1.5, c.z - im.radius(),
                c.x + im.radius(), p.getY() + 2.5, c.z + im.radius());
        if (DEBUG) AosoCombat.LOG.info("[aoso_combat] impact {} at {} r {} fall {}",
                m.name, c, im.radius(), s.fall);
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, xx -> target(p, xx))) {
            final double dx = e.getX() - c.x, dz = e.getZ() - c.z;
            // This trims the square box to a circle of the impact radius, measured to the entity's
            // centre.
            if (dx * dx + dz * dz > im.radius() * im.radius()) continue;
            // Impact keys count their index from 1000 upward, so they never equal a hit key of the
            // same move while it has fewer than 1000 hits. add returns false for a key already
            // present, so one call both tests and records.
            if (!s.done.add(((long) (1000 + index) << 32) | (e.getId() & 0xFFFFFFFFL))) continue;
            final float away = (float) (Mth.atan2(-dx, dz) * 180.0 / Mth.PI);
            strike(p, s, e, im.dmg() * chargeMult(s, m), im.kb(), 2, 3, 0f, away,
                    e.position().add(0, e.getBbHeight() * 0.4, 0));
            // lift the target upward
            e.setDeltaMovement(e.getDeltaMovement().add(0, 0.25 + 0.2 * im.kb(), 0));
            e.needsSync = true;
            e.syncVelocity = true;
        }
        // Multipart entities: the nearest part per body within the radius is struck once.
        final Map<Entity, Entity> nearest = new HashMap<>();
        final Map<Entity, Double> near = new HashMap<>();
        for (final Entity x : level.getEntities(p,
                box.inflate(bonusReach(p) * 0.5), xx -> xx instanceof PartEntity<?>)) {
            final Entity whole = ((PartEntity<?>) x).getParent();
            if (!partTarget(p, x, whole)) continue;
            final AABB bb = x.getBoundingBox();
            final double nx = Mth.clamp(c.x, bb.minX, bb.maxX);
            final double nz = Mth.clamp(c.z, bb.minZ, bb.maxZ);
            final double dd = (nx - c.x) * (nx - c.x) + (nz - c.z) * (nz - c.z);
            if (dd > im.radius() * im.radius()) continue;
            final Double was = near.get(whole);
            if (was != null && dd >= was) continue;
            near.put(whole, dd);
            nearest.put(whole, x);
        }
        for (final var en : nearest.entrySet()) {
            if (!s.done.add(((long) (1000 + index) << 32) | (en.getKey().getId() & 0xFFFFFFFFL))) continue;
            final Entity x = en.getValue();
            final AABB bb = x.getBoundingBox();
            final Vec3 at = new Vec3(Mth.clamp(c.x, bb.minX, bb.maxX),
                    Mth.clamp(p.getY() + 0.5, bb.minY, bb.maxY), Mth.clamp(c.z, bb.minZ, bb.maxZ));
            strike(p, s, x, im.dmg() * chargeMult(s, m), 0f, 2, 3, 0f, yaw, at);
        }
    }

    private static boolean target(ServerPlayer p, LivingEntity x) {
        if (x == p || !x.isAlive() || !x.isPickable() || x.isSpectator() || p.isAlliedTo(x)) return false;
        // Marker armor stands are never struck.
        if (x instanceof net.minecraft.world.entity.decoration.ArmorStand a && a.isMarker()) return false;
        // Nor are one's own pets.
        if (x instanceof net.minecraft.world.entity.OwnableEntity o
                && o.getOwnerReference() != null
                && p.getUUID().equals(o.getOwnerReference().getUUID())) return false;
        // Nor anything riding the same vehicle.
        return !x.isPassengerOfSameVehicle(p);
    }

    private static void strike(ServerPlayer p, State s, Entity e, float mult, float kb, int kind,
                               int stop, float shake, float yaw, Vec3 at) {
        strike(p, s, e, mult, kb, kind, stop, shake, yaw, at, false);
    }

    private static void strike(ServerPlayer p, State s, Entity e, float mult, float kb, int kind,
                               int stop, float shake, float yaw, Vec3 at, boolean off) {
        // A part's blow counts against the body it belongs to.
        final Entity whole = e instanceof net.neoforged.neoforge.entity.PartEntity<?> pe ? pe.getParent() : e;
        final long now = p.level().getGameTime();
        // A riposte applies only to the body that was parried, within its window. The first blow
        // uses it up.
        final boolean riposte = s.riposte == whole.getId() && now < s.riposteUntil;
        if (riposte) {
            mult *= 2.5f;
            s.riposte = -1;
            kind = 5;                       // riposte: strong effect and a long hit-stop
            stop = Math.max(stop, 6);
            shake = Math.max(shake, 0.8f);
        }
        // After a perfect dodge, blows land harder.
        if (now < s.focusUntil) {
            // The multipliers stack. Riposte, focus and finisher together give 2.5 × 1.35 × 1.8 ≈
            // 6.08.
            mult *= FOCUS_MULT;
            stop = Math.max(stop, 3);
        }
        // Finisher on a lord whose poise is broken.
        if (AosoLink.isLord(whole)
                && AosoLink.poiseKind(whole) == AosoLink.BROKEN) {
            mult *= 1.8f;
            kind = 5;
            stop = Math.max(stop, 8);
            shake = Math.max(shake, 1.0f);
            // at most one slow-mo every 80 ticks
            if (now - s.lastFinisher > 80 && (Object) p.level() instanceof ServerLevel sl) {
                // lastFinisher starts at -1000, so the first finisher always slows time. The
                // 80-tick limit is counted per attacking player.
                s.lastFinisher = now;
                AosoLink.slowMo(sl, whole.position(), 0.45f, 600);
                sl.playSound(null, whole.getX(), whole.getY(), whole.getZ(),
                        com.torrolor.combat.CombatSounds.get("hit_crit"), SoundSource.PLAYERS, 1.6f, 0.6f);
            }
        }
        // The damage multiplier reaches onIncoming through these two static fields, since p.attack
        // builds its own damage amount. The finally block resets them, so an attack that throws
        // cannot leave later damage from this player scaled.
        scale = mult;
        striking = p;
        try {
            // With invulnerability cleared on the part and on its body, each hit of a move lands
            // instead of being absorbed by the cooldown left from the previous blow.
            e.setInvulnerableTime(0);
            whole.setInvulnerableTime(0);
            // A huge ticker makes the attack count as fully charged, so move damage is scaled only
            // by the factor set above.
            p.attackStrengthTicker = 100000;    // skip vanilla cooldown scaling
            // The off-hand item is used only when both hands hold a blade class. Otherwise this is
            // an ordinary main-hand attack.
            if (off && WeaponClass.blade(WeaponClass.of(p.getOffhandItem()))
                    && WeaponClass.blade(WeaponClass.of(p.getMainHandItem()))) {
                offHand(p, () -> p.attack(e));
            } else {
                p.attack(e);
            }
        } finally {
            scale = 1f;
            striking = null;
        }
        // Horizontal knockback along the swing direction.
        if (kb > 0 && e instanceof LivingEntity le && le.isAlive()) {
            final float r = yaw * Mth.DEG_TO_RAD;
            // These direction arguments match those of a vanilla player attack, which pushes the
            // target along the swing yaw.
            le.knockback(kb, Mth.sin(r), -Mth.cos(r), p.damageSources().playerAttack(p), 0f);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                new CombatNet.Hit(p.getId(), whole.getId(), kind, stop, shake,
                        (float) at.x, (float) at.y, (float) at.z));
    }

    /** Run a blow with the off-hand item: swap the two stacks and their main-hand attribute modifiers
     *  around the strike, then restore both. */
    static void offHand(ServerPlayer p, Runnable blow) {
        final net.minecraft.world.entity.player.Inventory inv = p.getInventory();
        final int sel = inv.getSelectedSlot();
        final ItemStack main = p.getMainHandItem(), off = p.getOffhandItem();
        final java.util.List<net.minecraft.world.entity.ai.attributes.AttributeInstance> backTo = new java.util.ArrayList<>();
        final java.util.List<net.minecraft.world.entity.ai.attributes.AttributeModifier> backMod = new java.util.ArrayList<>();
        final java.util.List<net.minecraft.world.entity.ai.attributes.AttributeInstance> lentTo = new java.util.ArrayList<>();
        final java.util.List<net.minecraft.world.entity.ai.attributes.AttributeModifier> lentMod = new java.util.ArrayList<>();
        // Take off the main-hand item's modifiers, remembering them for restoration.
        main.forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
            final var i = p.getAttribute(attr);
            // Only modifiers actually present on the attribute are removed and remembered.
            final var had = i == null ? null : i.getModifier(mod.id());
            if (had != null) {
                backTo.add(i);
                backMod.add(had);
                i.removeModifier(mod.id());
            }
        });
        // Apply the off-hand item's main-hand modifiers for the strike.
        off.forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
            final var i = p.getAttribute(attr);
            if (i == null) return;
            final var had = i.getModifier(mod.id());
            // A modifier with the same id that is already on the attribute is set aside first, so
            // adding the lent one does not clash with it.
            if (had != null) {
                backTo.add(i);
                backMod.add(had);
                i.removeModifier(mod.id());
            }
            i.addTransientModifier(mod);
            lentTo.add(i);
            lentMod.add(mod);
        });
        // Slot 40 is the off-hand slot of the player inventory. Swapping the two stacks makes
        // p.attack read the off-hand item as the weapon.
        inv.setItem(sel, off);
        inv.setItem(40, main);
        try {
            blow.run();
        } finally {
            // Swap back whatever is now in each slot.
            final ItemStack nowMain = inv.getItem(sel), nowOff = inv.getItem(40);
            inv.setItem(sel, nowOff);
            inv.setItem(40, nowMain);
            // Lent modifiers off first, then the originals back on, so a same-id modifier is not lost.
            for (int k = 0; k < lentTo.size(); k++) lentTo.get(k).removeModifier(lentMod.get(k).id());
            for (int k = 0; k < backTo.size(); k++) {
                if (backTo.get(k).getModifier(backMod.get(k).id()) == null) backTo.get(k).addTransientModifier(backMod.get(k));
            }
        }
    }

    /** The weapon class used for guarding; a dual wielder in single mode is read as single. */
    static WeaponClass weapon(ServerPlayer p, State s) {
        return WeaponClass.held(p, !s.single);
    }

    /** Debug: start a roll, hurt the player from the nearest creature and report the dodge result. */
    public static String debugDodge(ServerPlayer sp) {
        final State s = state(sp);
        LivingEntity by = null;
        // 256 is 16 squared, matching the 16-block search box.
        double best = 256;
        for (final LivingEntity le : sp.level().getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(16), x -> x != sp && x.isAlive())) {
            if (le.distanceToSqr(sp) < best) {
                best = le.distanceToSqr(sp);
                by = le;
            }
        }
        if (by == null) return "no creature near";
        force(sp, s, "roll_f");
        s.tick = 2;   // inside the perfect-dodge window
        final float before = sp.getHealth();
        sp.hurtServer(sp.level(), sp.damageSources().mobAttack(by), 4f);
        return "dodge vs " + by.getName().getString()
                + ": perfect=" + s.perfectUsed
                + " focus=" + (s.focusUntil - sp.level().getGameTime())
                + " hurt=" + (before - sp.getHealth());
    }

    /** A perfect dodge: grants focus, restores stamina and triggers slow motion. */
    private static void perfect(ServerPlayer p, State s) {
        final long now = p.level().getGameTime();
        AosoCombat.LOG.info("[aoso_combat] perfect dodge by {}", p.getName().getString());
        s.perfectUsed = true;
        // The focus window lengthens with the skill rank.
        s.focusUntil = now + 60 + 40L * AosoLink.skillRank(p, "agi_wind");
        s.stamina = Math.min(maxStamina(p), s.stamina + 20f);
        final Vec3 at = p.position().add(0, p.getBbHeight() * 0.55, 0);
        if ((Object) p.level() instanceof ServerLevel sl) {
            AosoLink.slowMo(sl, at, 0.4f, 700);
            sl.playSound(null, p.getX(), p.getY(), p.getZ(),
                    com.torrolor.combat.CombatSounds.get("riposte"), SoundSource.PLAYERS, 1f, 1.6f);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Hit(p.getId(),
                p.getId(), 4, 2, 0.35f, (float) at.x, (float) at.y, (float) at.z));
    }

    /** No vanilla sweep attack while a move is striking. */
    private static void onSweep(SweepAttackEvent e) {
        // Only the player currently inside strike loses the sweep. That player's ordinary attacks
        // still sweep.
        if (striking != null && e.getEntity() == striking) e.setSweeping(false);
    }

    private static float scale = 1f;
    /** The player whose move is currently striking; its damage is scaled by {@link #scale}. */
    private static ServerPlayer striking;

    static final boolean DEBUG = Boolean.getBoolean("aoso_combat.debug");

    private static void onIncoming(LivingIncomingDamageEvent e) {
        final DamageSource src = e.getSource();
        if (striking != null && src.getEntity() == striking) {
            // Only damage caused by the player inside strike is scaled.
            e.setAmount(e.getAmount() * scale);
            if (DEBUG) AosoCombat.LOG.info("[aoso_combat] blow {} with {} on {}: {}",
                    state(striking).move, BuiltInRegistries.ITEM.getKey(
                            striking.getMainHandItem().getItem()), e.getEntity().getName().getString(), e.getAmount());
        }
        // Damage that bypasses invulnerability is never dodged or guarded.
        if (e.getEntity() instanceof ServerPlayer p && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            final State s = state(p);
            final Move m = Moves.get(s.move);
            final float t = s.tick / 20f;
            if (m != null && m.iframes(t)) {
                e.setCanceled(true);
                // A perfect dodge: a living attacker's blow avoided early in a dodge.
                if (s.move != null && dodge(s.move) && s.tick <= PERFECT_TICKS + AosoLink.skillRank(p, "agi_evade")
                        && !s.perfectUsed && src.getEntity() instanceof LivingEntity && src.getEntity() != p) {
                    // The window is PERFECT_TICKS plus the evade rank, counted in ticks from the
                    // dodge start. Only the first avoided blow of each dodge counts.
                    perfect(p, s);
                }
                return;
            }
            // A source with no position cannot be judged front or back, so it is never blocked.
            if (!s.guard || src.is(DamageTypeTags.BYPASSES_SHIELD) || src.getSourcePosition() == null) return;
            // Some lords' attacks cannot be blocked.
            final net.minecraft.world.entity.Entity lord =
                    AosoLink.isLord(src.getEntity()) ? src.getEntity() : null;
            if (lord != null && AosoLink.unblockable(lord)) return;
            // Only blows from the front are blocked.
            final Vec3 from = src.getSourcePosition();
            final float to = (float) (Mth.atan2(-(from.x - p.getX()), from.z - p.getZ()) * 180.0 / Mth.PI);
            // Blows within 80 degrees either side of the facing are blocked, a 160-degree front
            // arc.
            if (Math.abs(Mth.wrapDegrees(to - p.getYRot())) > 80f) return;
            final WeaponClass wc = weapon(p, s);
            final Vec3 at = p.getEyePosition().add(Vec3.directionFromRotation(0f, p.getYRot()).scale(0.6)).add(0, -0.35, 0);
            // Parry: a blow right after raising the guard.
            final long now = p.level().getGameTime();
            // guardTick is 0 on the raising tick and grows once per tick. The parry therefore
            // covers the raise and the 5 ticks after it, once per raise.
            if (s.guardTick <= PARRY_TICKS && !s.parryUsed) {
                s.parryUsed = true;
                e.setCanceled(true);
                final Entity direct = src.getDirectEntity(), attacker = src.getEntity();
                if (direct instanceof Projectile proj && direct != attacker) {
                    // reflect the projectile back, now owned by the player
                    proj.setDeltaMovement(proj.getDeltaMovement().scale(-1.1));
                    proj.setOwner(p);
                    proj.needsSync = true;
                } else if (lord != null && attacker instanceof LivingEntity le) {
                    AosoLink.parried(lord, p);
                    s.riposte = le.getId();
                    // The riposte window lasts 50 ticks (2.5 s) and is checked in strike.
                    s.riposteUntil = now + 50;
                } else if (attacker instanceof LivingEntity le) {
                    // stagger the attacker and open a riposte
                    le.knockback(0.9f, p.getX() - le.getX(), p.getZ() - le.getZ(),
                            p.damageSources().playerAttack(p), 0f);
                    le.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, 5, false, false));
                    le.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 45, 2, false, false));
                    if (le instanceof Mob mob) mob.getNavigation().stop();
                    s.riposte = le.getId();
                    s.riposteUntil = now + 50;
                }
                s.stamina = Math.min(maxStamina(p), s.stamina + 12f);
                s.guardHitAt = now;
                force(p, s, Moves.find(wc, "parry"));
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ANVIL_LAND,
                        SoundSource.PLAYERS, 0.6f, 1.8f);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Hit(p.getId(),
                        attacker == null ? -1 : attacker.getId(), 4, 4, 0.5f, (float) at.x, (float) at.y, (float) at.z));
                return;
            }
            // Guard hit: reduced damage, paid for with stamina.
            final float amount = e.getAmount();
            // keep is the share of damage that gets through. A 10-damage blow on a greatsword
            // guard deals 1.
            final float keep = switch (wc) {
                case GREATSWORD, HAMMER -> 0.1f;
                case DAGGER, DUAL_DAGGER, FIST -> 0.4f;
                case UNARMED -> 0.5f;
                default -> 0.2f;
            };
            if (lord != null) AosoLink.guarded(lord, p);
            // A 10-damage blow costs 22 stamina, and any blow costs at least 3.
            s.stamina -= Math.max(3f, amount * 2.2f);
            s.regenDelay = Math.max(s.regenDelay, 12);
            s.guardHitAt = now;
            if (s.stamina <= 0f) {
                // Guard break: stamina ran out.
                s.stamina = 0f;
                s.guard = false;
                s.guardEnded = now;
                // A breaking guard still cuts the blow to 60%.
                e.setAmount(amount * 0.6f);
                // When the weapon class has no guard_break move, the plain id is tried. If that
                // has no move either, force does nothing.
                force(p, s, Moves.find(wc, "guard_break") != null ? Moves.find(wc, "guard_break") : "guard_break");
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Stance(p.getId(), false, s.combat));
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Hit(-1, p.getId(),
                        6, 3, 0.7f, (float) at.x, (float) at.y, (float) at.z));
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SHIELD_BREAK,
                        SoundSource.PLAYERS, 1f, 0.8f);
                return;
            }
            e.setAmount(amount * keep);
            // Already reacting to a guard hit: restart it instead of forcing it again.
            if (s.move != null && s.move.endsWith("_guard_hit")) s.tick = 0;
            else force(p, s, Moves.find(wc, "guard_hit"));
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Hit(-1, p.getId(),
                    3, 2, 0.25f, (float) at.x, (float) at.y, (float) at.z));
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SHIELD_BLOCK,
                    SoundSource.PLAYERS, 0.9f, 0.9f + p.getRandom().nextFloat() * 0.2f);
        }
    }

    /** Holding moves reduce fall damage; a long fall in combat mode plays the heavy landing. */
    private static void onFall(LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.isAlive() || p.isSpectator()) return;
        final State s = state(p);
        if (s.off) return;
        final Move m = Moves.get(s.move);
        if (m != null && m.holds()) {
            // Any hold move quarters fall damage and skips the heavy landing.
            e.setDamageMultiplier(e.getDamageMultiplier() * 0.25f);
            return;
        }
        // The heavy landing needs combat mode and a fall of at least 7 blocks.
        if (!s.combat || e.getDistance() < 7 || p.isInWater() || p.isFallFlying()) return;
        if (bound(p)) return;
        // Only interrupt nothing, a looping move, or a guard pose.
        if (m != null && !m.loop && !m.name.endsWith("_guard")) return;
        if (Moves.get("land_heavy") == null) return;
        s.guard = false;
        // A 16-block fall gives k = (16 - 7) / 18 = 0.5. A fall of 25 blocks or more gives 1.
        final float k = (float) Mth.clamp((e.getDistance() - 7) / 18.0, 0.0, 1.0);
        start(s, "land_heavy", k, 0f, 0);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                new CombatNet.PlayMove(p.getId(), "land_heavy", k, 0f));
    }

    /** The flinch: taking real damage interrupts what the player is doing with a hurt move. */
    private static void onDamaged(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.isAlive()) return;
        if (e.getInflictedDamage() < 1f) return;   // fully absorbed: nothing to flinch at
        final State s = state(p);
        if (s.off) return;
        // The guard hit already reacted this tick.
        if (s.guardHitAt == p.level().getGameTime()) return;
        final Move m = Moves.get(s.move);
        // Armored phases and dodges do not flinch.
        if (m != null && (m.armored(s.tick / 20f) || dodge(s.move))) return;
        if (e.getSource().is(DamageTypeTags.IS_FALL)) return;
        final WeaponClass held = WeaponClass.of(p.getMainHandItem());
        if (held == WeaponClass.NONE && m == null) return;
        // Unarmed and idle: only flinch in combat mode shortly after the last move.
        if (held == WeaponClass.UNARMED && m == null && (!s.combat
                || p.level().getGameTime() - s.lastMove > 100)) return;
        final long now = p.level().getGameTime();
        final boolean big = e.getInflictedDamage() >= 8f;
        // Within 30 ticks of the last flinch, only big hits (8 or more) flinch again.
        if (now - s.flinchAt < 30 && !big) return;
        // Small hits do not interrupt a committed move.
        if (!big && m != null && !m.loop && !s.move.startsWith("hurt")) {
            // A committed move is interrupted only by 4 or more damage. Loops, hurt moves and idle
            // players flinch at any hit of at least 1.
            if (e.getInflictedDamage() < 4f) return;
        }
        s.flinchAt = now;
        // The guard drops with the flinch.
        if (s.guard) {
            s.guard = false;
            s.guardEnded = now;
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CombatNet.Stance(p.getId(), false, s.combat));
        }
        // Falls back to "hurt" when no hurt_big move exists.
        force(p, s, big && Moves.get("hurt_big") != null ? "hurt_big" : "hurt");
    }

    static State state(ServerPlayer p) {
        // The entry is created on first use. It is removed on logout and on clone, so a respawned
        // player starts fresh.
        return STATES.computeIfAbsent(p.getUUID(), k -> new State());
    }

    /** Whether the player currently holds a raised guard. */
    public static boolean guarding(Player p) {
        // get is used instead of state, so asking never creates an entry. A player that is not a
        // ServerPlayer always reads false.
        final State s = p instanceof ServerPlayer sp ? STATES.get(sp.getUUID()) : null;
        return s != null && s.guard && !s.off;
    }

}
