package com.torrolor.combat.client;

import com.torrolor.combat.WeaponClass;
import com.torrolor.combat.anim.Clip;
import com.torrolor.combat.move.Move;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the weapon trails during the Move's {@code trail} windows — a glowing swept arc, computed
 * procedurally (no textures) from the skeleton. Each frame we evaluate the held weapon's blade
 * (base and tip along the blade axis) at the current and a few earlier animation instants,
 * recording time-stamped samples. Those ribbons are then submitted as translucent geometry on the
 * {@link CombatRenderTypes#VEIL} and {@link CombatRenderTypes#GLOW} passes and allowed to fade
 * over ~0.3 s. Geometry is in camera-relative world space.
 */
public final class Trails {

    /** How long a trail segment lingers after the swing. */
    static final float LIFE = 0.30f;
    /** Debug switch, enabled with {@code -Daoso.debugtrails=true}. */
    static boolean DEBUG = Boolean.getBoolean("aoso.debugtrails");

    /** Trails keyed by player id (offhand keys carry the {@link #OFF} bit); ids -1 and -2 are
     *  scratch slots used while replaying a held pose. */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    private static final float[] POSE = new float[Channels.N];
    private static final float[] TMP = new float[Channels.N];
    private static final Vector3f BLADE_BASE = new Vector3f();
    private static final Vector3f BLADE_TIP = new Vector3f();
    /** Key bit marking a player's offhand trail. */
    private static final int OFF = 0x4000_0000;

    private Trails() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Trails::onRender);
    }

    public static void clear() {
        TRAILS.clear();
    }

    /** Blade endpoints {@code [baseFwd, tipFwd]} (model px, + = forward/edge side); a fist trails its
     *  (small, low) knuckle points rather than a sword blade. */
    static float[] span(WeaponClass c) {
        // Each call returns a new array. The fist's negative base sits just behind the knuckles.
        return switch (c) {
            case DAGGER -> new float[] {3, 10};
            case GREATSWORD -> new float[] {6, 24};
            case AXE -> new float[] {8, 14};
            case HAMMER -> new float[] {10, 17};
            case SPEAR -> new float[] {14, 25};
            case STAFF -> new float[] {10, 20};
            case CHAIN -> new float[] {6, 30};
            case FIST -> new float[] {-1, 1.5f};
            default -> new float[] {4, 15};
        };
    }

    /** A coarse readable color for the held item (mod blades read as their aesthetic). */
    static int color(ItemStack s) {
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        // The first matching substring wins, so earlier checks take priority over later ones.
        if (id.contains("energy") || id.contains("krekels") || id.contains("prism")) {
            return 0xFF6FE6FF;
        }
        if (id.contains("blood") || id.contains("aigorthal")) {
            return 0xFFFF3030;
        }
        if (id.contains("falkreth") || id.contains("forge") || id.contains("netherite")) {
            return 0xFFFF8A2A;
        }
        if (id.contains("priest")) {
            return 0xFFE8E0FF;
        }
        if (id.contains("gold")) {
            return 0xFFFFD45A;
        }
        if (id.contains("diamond")) {
            return 0xFF8FF5FF;
        }
        return 0xFFF2EEE4; // default
    }

    private static int key(AbstractClientPlayer p, boolean off) {
        // The offhand key differs from the main key only while the id leaves the OFF bit clear.
        return off ? (p.getId() | OFF) : p.getId();
    }

    /** Add this frame's trail samples for one player's hand ({@code off} → offhand; a blade weapon or
     *  a fist), back-filling a few steps so fast swings don't leave gaps. */
    private static void sample(AbstractClientPlayer p, Animator.State s, float pt, long now, boolean off) {
        int temp = off ? -2 : -1;
        // When still() has parked a scratch trail under -1 or -2, samples go into that scratch
        // entry instead of the player's own trail, so a replayed pose can be captured one sample
        // at a time.
        Trail tr = TRAILS.containsKey(temp) ? TRAILS.get(temp) : TRAILS.computeIfAbsent(key(p, off), k -> new Trail());
        Move m = s.moveData();
        Clip c = Animator.set().clip(s.move);
        if (m == null || c == null) return;
        // The clock counts ticks, so this is in seconds. For example, clock 10, pt 0.5 and rate 2
        // give 11 / 20 = 0.55 s.
        float t = (s.clock + pt * s.rate) / 20f;
        // A different move means a new swing, so lastT is reset. This keeps the back-fill from
        // bridging the end of one move to the start of the next.
        if (!s.move.equals(tr.move)) {
            tr.move = s.move;
            tr.lastT = -1;
        }
        boolean active = off ? m.trailOff(t) : m.trail(t);
        // Leaving the window clears lastT, so the next window starts fresh, and the entry can be
        // pruned once its samples age out.
        if (!active) {
            tr.lastT = -1;
            return;
        }
        ItemStack held = off ? p.getOffhandItem() : p.getMainHandItem();
        WeaponClass wc = WeaponClass.of(held);
        float[] span = span(wc);
        tr.color = color(held);
        boolean mainLeft = p.getMainArm() == HumanoidArm.LEFT;
        // The offhand sits on the left exactly when the main arm is the right one.
        boolean left = off != mainLeft; // the offhand is the opposite physical hand
        boolean slim = p.getSkin().model() == PlayerModelType.SLIM;
        // Model-space → world: body yaw (the renderer re-yaws the head), absolute scale.
        float bodyYaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        float headYaw = Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
        float turn = Mth.wrapDegrees(headYaw - bodyYaw) * Mth.DEG_TO_RAD;
        Vec3 pos = new Vec3(Mth.lerp(pt, p.xo, p.getX()), Mth.lerp(pt, p.yo, p.getY()), Mth.lerp(pt, p.zo, p.getZ()));
        // A crouching player renders their body ~2 px lower; drop the model to match (only crouch
        // offsets the body — sleep/swimming rotate it, which the trail approximation skips).
        if (p.isCrouching()) {
            pos = pos.add(0, p.getScale() * -2f / 16f, 0);
        }
        // This maps model pixels to blocks. x and y are flipped because model y points down, and
        // 1/16 converts pixels.
        Matrix4f m2w = new Matrix4f()
                .translation((float) pos.x, (float) pos.y, (float) pos.z)
                .scale(p.getScale())
                .rotate(new Quaternionf().rotationY((180f - bodyYaw) * Mth.DEG_TO_RAD))
                .scale(-1, -1, 1).scale(0.9375f).translate(0, -1.501f, 0).scale(1 / 16f);
        float from = tr.lastT < 0 ? t : tr.lastT;
        // For example, 0.05 s of swing since the last frame gives ceil(6.25) = 7 steps. When lastT
        // < 0, from equals t and exactly one sample is taken at t.
        int steps = Math.max(1, Math.min(8, (int) Math.ceil((t - from) / 0.008f))); // one step per 8 ms, at most 8
        for (int i = 1; i <= steps; i++) {
            float ti = from + (t - from) * i / steps;
            // addTo accumulates, so the shared pose buffer must be zeroed before every step.
            Arrays.fill(POSE, 0f);
            c.addTo(POSE, ti, 1f);
            // Mirror what the rig applies for this Move: the swing-facing yaw, mainhand mirror,
            // and the weapon axis — so the trail follows the drawn blade, not an offset.
            POSE[Channels.ROOT_RY] += s.yawOff * Mth.DEG_TO_RAD * (mainLeft ? -1 : 1);
            if (mainLeft) {
                Channels.mirror(POSE, TMP);
            }
            POSE[left ? Channels.ITEML_RX : Channels.ITEMR_RX] += Animator.axis(held) * Mth.DEG_TO_RAD;
            Skeleton.blade(POSE, left, slim, span[0], turn, BLADE_BASE);
            Skeleton.blade(POSE, left, slim, span[1], turn, BLADE_TIP);
            m2w.transformPosition(BLADE_BASE);
            m2w.transformPosition(BLADE_TIP);
            // Age this back-filled sample by where it sits in the swing, so intermediate steps get
            // distinct timestamps instead of all collapsing onto "now".
            long at = now - (long) ((t - ti) * 1e9);
            tr.samples.addLast(new Sample(at,
                    new Vec3(BLADE_BASE.x, BLADE_BASE.y, BLADE_BASE.z),
                    new Vec3(BLADE_TIP.x, BLADE_TIP.y, BLADE_TIP.z)));
        }
        tr.lastT = t;
    }

    /** While the animation is frozen, rebuild the trail each frame by replaying the Move's blade
     * path over the slice of its {@code trail} window just before the held point. */
    private static void still(AbstractClientPlayer p, Animator.State s, long now, boolean off) {
        Move m = s.moveData();
        // There is no partial tick, so the replay is identical every frame of the hold.
        float t = s.clock / 20f; // frozen clock doesn't advance
        int temp = off ? -2 : -1;
        Trail tr = TRAILS.computeIfAbsent(key(p, off), k -> new Trail());
        tr.samples.clear(); // a hold doesn't accumulate a streak; the arc is rebuilt below
        tr.lastT = -1;
        // A null tag makes the next live sample() see a move change and reset lastT.
        tr.move = null; // don't leave a stale tag that could gate a later track of this key
        float trailFrom = m == null ? -1 : (off ? m.trailOffFrom : m.trailFrom);
        float trailTo = m == null ? -1 : (off ? m.trailOffTo : m.trailTo);
        if (m == null || trailFrom < 0) {
            return;
        }
        // Replay over the 0.14 s before the hold point, clipped to the trail window.
        float from = Math.max(trailFrom, t - 0.14f);
        float to = Math.min(t, trailTo);
        if (to <= from) {
            return;
        }
        Animator.State tmp = new Animator.State();
        tmp.move = s.move;
        tmp.yawOff = s.yawOff;
        tmp.rate = 1f;
        int n = 24;
        for (int i = 0; i <= n; i++) {
            float ti = from + (to - from) * i / n;
            tmp.clock = ti * 20f;
            Trail one = new Trail();
            // A fresh scratch trail each step means its move tag never matches, so sample() resets
            // lastT, back-fills nothing and leaves exactly one sample at ti.
            TRAILS.put(temp, one);
            sample(p, tmp, 0, now, off); // routes through the normal path (yaw, mirror, blade span…)
            Trail made = TRAILS.remove(temp);
            // sample() adds nothing when ti falls outside this hand's window or the clip is
            // missing.
            if (made == null || made.samples.isEmpty()) {
                continue;
            }
            Sample sm = made.samples.peekLast();
            // Age by remaining band fraction so the arc fades head-to-tip like a live one.
            long age = (long) ((to - ti) / Math.max(0.001f, to - from) * LIFE * 0.9e9);
            tr.samples.addLast(new Sample(now - age, sm.base(), sm.tip()));
            tr.color = made.color;
        }
        // Pruning drops an entry only when it has no samples and lastT < 0, so a positive value
        // keeps a held arc alive even if every replay step was skipped.
        tr.lastT = 0; // non-negative so the entry isn't pruned while held
    }

    /** Samples every animating player, then submits the trails; positions are camera-relative. */
    private static void onRender(SubmitCustomGeometryEvent e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        long now = System.nanoTime();

        for (Player pl : mc.level.players()) {
            if (!(pl instanceof AbstractClientPlayer p)) continue;
            Animator.State s = Animator.peek(p);
            if (s == null || s.move == null) continue;
            Move m = s.moveData();
            // Two-hand Moves sample both hands (each filtered to its own window inside) — one
            // player key per hand so each gets its own slash.
            boolean two = m != null && m.trailOffFrom >= 0;
            if (s.frozen) {
                still(p, s, now, false);
                if (two) still(p, s, now, true);
                continue;
            }
            sample(p, s, pt, now, false);
            if (two) sample(p, s, pt, now, true);
        }
        if (TRAILS.isEmpty()) return;
        Vec3 cp = e.getLevelRenderState().cameraRenderState.pos;
        long life = (long) (LIFE * 1e9);
        // Drop expired samples and finished trails.

        for (var it = TRAILS.entrySet().iterator(); it.hasNext(); ) {
            Trail tr = it.next().getValue();
            while (!tr.samples.isEmpty() && now - tr.samples.peekFirst().at > life) tr.samples.removeFirst();
            if (tr.samples.isEmpty() && tr.lastT < 0) it.remove();
        }

        // Two passes per ribbon: a dim halo under a bright core.
        for (int pass = 0; pass < 2; pass++) {
            FloatArrayList pos = new FloatArrayList();
            IntArrayList col = new IntArrayList();
            for (Trail tr : TRAILS.values()) {
                if (tr.samples.isEmpty()) continue;
                int r = (tr.color >> 16) & 0xFF, g = (tr.color >> 8) & 0xFF, b = tr.color & 0xFF;
                float k = pass == 0 ? 0.80f : 1.0f;
                // The halo is darker, with blue kept a little stronger, and drawn at 80 % alpha.
                if (pass == 0) { r = (int) (r * 0.6f); g = (int) (g * 0.6f); b = (int) (b * 0.7f); }
                Sample prev = null;
                for (Sample sm : tr.samples) {
                    if (prev != null) {
                        // The fade is linear. A sample 0.15 s old gets alpha 0.5, i.e. 127 on the
                        // core pass. Base corners get half alpha, so the ribbon fades toward the
                        // hilt.
                        float a0 = 1f - (float) (now - prev.at) / life;
                        float a1 = 1f - (float) (now - sm.at) / life;
                        a0 = Mth.clamp(a0, 0f, 1f); a1 = Mth.clamp(a1, 0f, 1f);
                        int al0 = (int) (a0 * 255 * k), al1 = (int) (a1 * 255 * k);
                        vertex(pos, col, prev.base, cp, r, g, b, al0 / 2);
                        vertex(pos, col, prev.tip, cp, r, g, b, al0);
                        vertex(pos, col, sm.tip, cp, r, g, b, al1);
                        vertex(pos, col, sm.base, cp, r, g, b, al1 / 2);
                    }
                    prev = sm;
                }
            }
            if (col.isEmpty()) continue;
            RenderType rt =
                    pass == 0 ? CombatRenderTypes.VEIL : CombatRenderTypes.GLOW;
            // Each pass builds fresh lists, so the arrays captured by this callback belong to that
            // pass alone.
            float[] ps = pos.toFloatArray();
            int[] cs = col.toIntArray();
            e.getSubmitNodeCollector().submitCustomGeometry(e.getPoseStack(), rt, (pose, vc) -> {
                for (int i = 0; i < cs.length; i++) {
                    vc.addVertex(pose, ps[i * 3], ps[i * 3 + 1], ps[i * 3 + 2]).setColor(cs[i]);
                }
            });
        }
    }

    private static void vertex(FloatArrayList pos, IntArrayList col, Vec3 p, Vec3 cam, int r, int g, int b, int a) {
        pos.add((float) (p.x - cam.x));
        pos.add((float) (p.y - cam.y));
        pos.add((float) (p.z - cam.z));
        col.add(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    record Sample(long at, Vec3 base, Vec3 tip) {}

    static final class Trail {
        final ArrayDeque<Sample> samples = new ArrayDeque<>();
        String move; // the move these samples were emitted for — a change means "new swing, not a gap"
        float lastT = -1;
        int color;
    }
}
