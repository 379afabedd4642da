/*
 * Optional reflective bridge to another mod. look() resolves each target class and method once, on
 * first use, and every public wrapper invokes the cached Method, catches any Throwable and returns
 * a neutral default (1, 0, false, -1, "?" or nothing). The boss-poise wrappers first fetch a poise
 * object through poiseOf(), then call methods that were looked up on that object's declared return
 * type. Lookups run once per JVM, so a target that becomes available later is never picked up.
 */
package com.torrolor.combat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * 与 AOSO 的柔性链接：通过反射调用 {@code com.torrolor.saga.*}，不编译依赖 AOSO。
 *
 * AOSO 不在场时各方法置空，不抛，返回安全默认值。
 */
public final class AosoLink {

    private AosoLink() {}

    /**
     * The flag is set before any lookup runs, so a failed lookup is never retried.
     */
    private static boolean looked;
    private static @Nullable Method staminaFactor;
    private static @Nullable Method isBound, shake, skillRank, slowMo;
    private static @Nullable Class<?> poiseHolder;
    private static @Nullable Method poise, unblockable, parried, guarded, posture, kind;

    private static void look() {
        if (looked) return;
        looked = true;
        // Each lookup has its own try, so one missing class or method leaves the others usable and
        // only that field stays null.
        try { staminaFactor = Class.forName("com.torrolor.saga.skill.SkillServer").getMethod("staminaFactor", Player.class); } catch (Throwable ig) {}
        try { isBound = Class.forName("com.torrolor.saga.world.Shackles").getMethod("isBound", Entity.class); } catch (Throwable ig) {}
        try { shake = Class.forName("com.torrolor.saga.client.fx.ScreenShake").getMethod("add", float.class, Vec3.class); } catch (Throwable ig) {}
        try { skillRank = Class.forName("com.torrolor.saga.skill.SkillServer").getMethod("rank", Player.class, String.class); } catch (Throwable ig) {}
        try { slowMo = Class.forName("com.torrolor.saga.combat.SlowMo").getMethod("request", net.minecraft.server.level.ServerLevel.class, Vec3.class, double.class, float.class, int.class); } catch (Throwable ig) {}
        // This group is all-or-nothing for isLord: any failure resets poiseHolder to null, so
        // isLord then returns false.
        try {
            poiseHolder = Class.forName("com.torrolor.saga.entity.boss.PoiseHolder");
            poise = poiseHolder.getMethod("poise");
            // The status methods are resolved on the declared return type of poise(), not on a
            // fixed class name.
            Class<?> p = poise.getReturnType();
            unblockable = p.getMethod("unblockable");
            parried = p.getMethod("parried", LivingEntity.class);
            guarded = p.getMethod("guarded", LivingEntity.class);
            posture = p.getMethod("posture");
            kind = p.getMethod("kind");
        } catch (Throwable ig) { poiseHolder = null; }
    }

    /** 耐力系数；无 AOSO = 1（不变）。 */
    public static float staminaFactor(Player p) {
        look();
        // A thrown call, a null result or a non-float result all land in the catch and give 1f.
        try { return staminaFactor == null ? 1f : (float) staminaFactor.invoke(null, p); } catch (Throwable t) { return 1f; }
    }

    /** 是否被束缚。无 AOSO = false。 */
    public static boolean isBound(net.minecraft.world.entity.Entity e) {
        look();
        try { return isBound != null && (boolean) isBound.invoke(null, e); } catch (Throwable t) { return false; }
    }

    /** 屏震。无 AOSO 或调用失败 = false。 */
    public static boolean shake(float k, Vec3 at) {
        look();
        if (shake == null) return false;
        try { shake.invoke(null, k, at); return true; } catch (Throwable t) { return false; }
    }

    /** 判定实体是否为 AOSO 的 BOSS（实现 PoiseHolder）。 */
    public static boolean isLord(@Nullable Entity e) {
        look();
        return e != null && poiseHolder != null && poiseHolder.isInstance(e);
    }

    /**
     * This does not call look(); if poise is still unset, the invoke throws and is caught, null is
     * returned, and every wrapper below then returns its default.
     */
    private static @Nullable Object poiseOf(Entity lord) {
        try { return poise.invoke(lord); } catch (Throwable t) { return null; }
    }

    /** BOSS 是否不可格挡。无 AOSO = false。 */
    public static boolean unblockable(Entity lord) {
        Object p = poiseOf(lord);
        try { return p != null && (boolean) unblockable.invoke(p); } catch (Throwable t) { return false; }
    }

    /** 通知 BOSS 被弹反。无 AOSO = no-op。 */
    public static void parried(Entity lord, @Nullable LivingEntity by) {
        Object p = poiseOf(lord);
        try { if (p != null) parried.invoke(p, by); } catch (Throwable ignored) {}
    }

    /** 通知 BOSS 的攻击被格挡。无 AOSO / 非 BOSS = no-op。 */
    public static void guarded(Entity lord, @Nullable LivingEntity by) {
        Object p = poiseOf(lord);
        try { if (p != null) guarded.invoke(p, by); } catch (Throwable ignored) {}
    }

    /** 技能等级。无 AOSO = 0。 */
    public static int skillRank(Player p, String id) {
        look();
        try { return skillRank == null ? 0 : (int) skillRank.invoke(null, p, id); } catch (Throwable t) { return 0; }
    }

    /**
     * These mirror the values poiseKind() reads from the poise object; the -1 that poiseKind
     * returns stays apart from them and means unavailable.
     */
    public static final int NONE = 0, STAGGER = 1, BROKEN = 2;

    /** BOSS 当前失衡等级（NONE/STAGGER/BROKEN）；无 AOSO 或读取失败 = -1。 */
    public static int poiseKind(Entity lord) {
        Object p = poiseOf(lord);
        try { return p == null ? -1 : (int) kind.invoke(p); } catch (Throwable t) { return -1; }
    }

    /** 命中慢放。无 AOSO = no-op。 */
    public static void slowMo(net.minecraft.server.level.ServerLevel level, Vec3 at, float rate, int realMs) {
        look();
        // The 64.0 passed between the position and the rate is fixed here; callers supply only the
        // level, position, rate and duration.
        try { if (slowMo != null) slowMo.invoke(null, level, at, 64.0, rate, realMs); } catch (Throwable ignored) {}
    }

    /** 调试用的失衡状态描述。 */
    public static String describe(Entity lord) {
        Object p = poiseOf(lord);
        // Posture and kind are read in one try, so a failure in either yields "?" rather than a
        // partial string.
        try { return p == null ? "?" : "posture " + posture.invoke(p) + " kind " + kind.invoke(p); } catch (Throwable t) { return "?"; }
    }
}
