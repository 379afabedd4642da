/*
 * Defines the mod's network protocol. Three client-to-server payloads are handled by CombatServer,
 * and five server-to-client payloads are passed to replaceable static Consumer hooks. register()
 * binds every payload type to its codec under protocol version "2" and wraps each handler in
 * enqueueWork, so it runs on the game thread rather than the network thread. Each record's codec
 * writes its fields in declaration order, except Hit, which uses a hand-written codec.
 */
package com.torrolor.combat;

import com.torrolor.combat.server.CombatServer;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 战斗的网络契约（版本 "2"）。Payload 只携带标识符与标量。
 *
 * c2s：出招 / 举盾 / 姿态切换，由服务端处理。
 * s2c：招式动画 / 架势 / 耐力同步 / 拒绝 / 命中事件，交给客户端钩子。
 */
public final class CombatNet {

    private CombatNet() {}

    // —— c2s ——————————————————————————————————————————————————

    /**
     * @param move   招式 id
     * @param charge 蓄力量
     * @param yaw    输入偏角
     * @param at     锁定目标实体 id
     */
    public record DoMove(String move, float charge, float yaw, int at) implements CustomPacketPayload {
        /**
         * Field order must match on both sides (string, float, float, var-int); reordering the
         * composite entries changes the wire format.
         */
        public static final Type<DoMove> TYPE = new Type<>(AosoCombat.id("do_move"));
        public static final StreamCodec<ByteBuf, DoMove> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DoMove::move,
                ByteBufCodecs.FLOAT, DoMove::charge,
                ByteBufCodecs.FLOAT, DoMove::yaw,
                ByteBufCodecs.VAR_INT, DoMove::at,
                DoMove::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 举盾开关。 */
    public record Guard(boolean on) implements CustomPacketPayload {
        public static final Type<Guard> TYPE = new Type<>(AosoCombat.id("guard"));
        /**
         * One boolean per packet, so the receiver gets the new on/off state rather than a toggle.
         */
        public static final StreamCodec<ByteBuf, Guard> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, Guard::on, Guard::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * 姿态切换。
     * @param combat 是否进入战斗姿态
     * @param off    副手标志
     */
    public record Mode(boolean combat, boolean off) implements CustomPacketPayload {
        public static final Type<Mode> TYPE = new Type<>(AosoCombat.id("mode"));
        public static final StreamCodec<ByteBuf, Mode> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, Mode::combat, ByteBufCodecs.BOOL, Mode::off, Mode::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // —— s2c —————————————————————————————————————————————————

    /** 实体出招 → 客户端播放招式动画 */
    public record PlayMove(int entity, String move, float charge, float yaw) implements CustomPacketPayload {
        public static final Type<PlayMove> TYPE = new Type<>(AosoCombat.id("play_move"));
        /**
         * It has the same fields as DoMove plus the acting entity id, which is written first, so
         * the two records are not wire-compatible even though they share fields.
         */
        public static final StreamCodec<ByteBuf, PlayMove> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PlayMove::entity,
                ByteBufCodecs.STRING_UTF8, PlayMove::move,
                ByteBufCodecs.FLOAT, PlayMove::charge,
                ByteBufCodecs.FLOAT, PlayMove::yaw,
                PlayMove::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 架势同步（守/战） */
    public record Stance(int entity, boolean guard, boolean combat) implements CustomPacketPayload {
        public static final Type<Stance> TYPE = new Type<>(AosoCombat.id("stance"));
        public static final StreamCodec<ByteBuf, Stance> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Stance::entity,
                ByteBufCodecs.BOOL, Stance::guard,
                ByteBufCodecs.BOOL, Stance::combat,
                Stance::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 耐力同步 */
    public record Stamina(float value, float max) implements CustomPacketPayload {
        /**
         * Both the current value and the maximum are sent, so the receiver needs no separate sync
         * for the maximum.
         */
        public static final Type<Stamina> TYPE = new Type<>(AosoCombat.id("stamina"));
        public static final StreamCodec<ByteBuf, Stamina> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, Stamina::value,
                ByteBufCodecs.FLOAT, Stamina::max,
                Stamina::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 招式被拒 → 客户端收回起手。 */
    public record Reject(String move) implements CustomPacketPayload {
        public static final Type<Reject> TYPE = new Type<>(AosoCombat.id("reject"));
        /**
         * It carries only the move id, so the receiver identifies the move to undo by this string
         * alone.
         */
        public static final StreamCodec<ByteBuf, Reject> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, Reject::move, Reject::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * 命中事件。kind 与 stop 按单字节传输。
     * @param kind  命中效果种类
     * @param stop  顿帧
     * @param shake 屏震幅度
     */
    public record Hit(int attacker, int target, int kind, int stop, float shake,
                      float x, float y, float z) implements CustomPacketPayload {
        public static final Type<Hit> TYPE = new Type<>(AosoCombat.id("hit"));
        /**
         * The codec is hand-written because kind and stop travel as single bytes. writeByte keeps
         * the low 8 bits and readByte sign-extends, so only -128..127 round-trip exactly; for
         * example, 200 decodes as -56. Decode must read in the order encode writes: two var-ints,
         * two bytes, then four floats.
         */
        public static final StreamCodec<ByteBuf, Hit> CODEC = new StreamCodec<>() {
            @Override public Hit decode(ByteBuf b) {
                return new Hit(ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                        b.readByte(), b.readByte(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat());
            }
            @Override public void encode(ByteBuf b, Hit h) {
                ByteBufCodecs.VAR_INT.encode(b, h.attacker); ByteBufCodecs.VAR_INT.encode(b, h.target);
                b.writeByte(h.kind); b.writeByte(h.stop); b.writeFloat(h.shake);
                b.writeFloat(h.x); b.writeFloat(h.y); b.writeFloat(h.z);
            }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // —— 客户端钩子（由客户端代码替换）——

    public static java.util.function.Consumer<PlayMove> onPlayMove = p -> {};
    public static java.util.function.Consumer<Stance> onStance = p -> {};
    public static java.util.function.Consumer<Stamina> onStamina = p -> {};
    public static java.util.function.Consumer<Reject> onReject = p -> {};
    public static java.util.function.Consumer<Hit> onHit = p -> {};

    // —— 注册 ——

    public static void register(RegisterPayloadHandlersEvent e) {
        // The version string "2" is part of channel negotiation, so client and server must
        // register the same version.
        PayloadRegistrar r = e.registrar("2");
        r.playToServer(DoMove.TYPE, DoMove.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> CombatServer.onDoMove((ServerPlayer) ctx.player(), p)));
        r.playToServer(Guard.TYPE, Guard.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> CombatServer.onGuard((ServerPlayer) ctx.player(), p.on())));
        r.playToServer(Mode.TYPE, Mode.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> CombatServer.onMode((ServerPlayer) ctx.player(), p.combat(), p.off())));
        r.playToClient(PlayMove.TYPE, PlayMove.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onPlayMove.accept(p)));
        r.playToClient(Stance.TYPE, Stance.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onStance.accept(p)));
        r.playToClient(Stamina.TYPE, Stamina.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onStamina.accept(p)));
        r.playToClient(Reject.TYPE, Reject.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onReject.accept(p)));
        r.playToClient(Hit.TYPE, Hit.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onHit.accept(p)));
    }
}
