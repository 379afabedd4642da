/*
 * Registers the /aosocombat client command tree and a field-of-view listener on the NeoForge event
 * bus. Some subcommands switch combat on or off through CombatClient or set the dual-wield option.
 * Others drive the Animator state of the local player directly (play, freeze, unfreeze, view) or
 * print it (state). dodgetest and parry need a singleplayer server and run their work on its
 * thread. Each command returns 1 when it acts and 0 when there is no local player or server.
 */
package com.torrolor.combat.client;

import com.torrolor.combat.move.Moves;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client development commands under {@code /aosocombat}.
 *
 * {@code play}/{@code freeze} drive the animator directly, one move and an exact time.
 */
public final class DebugCommands {

    private DebugCommands() {}

    /** Field of view override, degrees, 0 off. */
    static float fov;

    /**
     * Both listeners are attached here, so nothing works until this is called.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(DebugCommands::onRegister);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
            (net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov e) -> {
                // fov is read on every FOV computation, so a change from the fov command shows on
                // the next frame. At 0, the default, the game's own FOV is kept.
                if (fov > 0) e.setFOV(fov);
            });
    }

    private static void onRegister(RegisterClientCommandsEvent e) {
        // toggle reads CombatConfig.enabled(), which prefers the value set in game over the saved
        // config.
        e.getDispatcher().register(
            Commands.literal("aosocombat")
                .then(Commands.literal("on")
                    .executes(c -> CombatClient.setEnabled(true)))
                .then(Commands.literal("off")
                    .executes(c -> CombatClient.setEnabled(false)))
                .then(Commands.literal("toggle")
                    .executes(c -> CombatClient.setEnabled(!CombatConfig.enabled())))
                .then(Commands.literal("play")
                    .then(Commands.argument("move", StringArgumentType.word())
                        .executes(c -> {
                            LocalPlayer p = Minecraft.getInstance().player;
                            String m = StringArgumentType.getString(c, "move");
                            // Unlike freeze, play fails silently on an unknown move.
                            if (p == null || !Moves.has(m)) return 0;
                            Animator.State s = Animator.state(p);
                            // Clearing frozen first lets a move parked by freeze play on normally.
                            s.frozen = false;
                            Animator.play(p, m, 1.0f, 0.0f, 0.0f);
                            return 1;
                        })))
                .then(Commands.literal("freeze")
                    // `freeze <move> <t>` starts the move at t seconds and parks it there.
                    .then(Commands.argument("move", StringArgumentType.word())
                        .then(Commands.argument("t", FloatArgumentType.floatArg(0.0f))
                            .executes(c -> {
                                LocalPlayer p = Minecraft.getInstance().player;
                                String m = StringArgumentType.getString(c, "move");
                                if (p == null || !Moves.has(m)) {
                                    if (p != null) p.sendSystemMessage(Component.literal("no move " + m));
                                    return 0;
                                }
                                Animator.State s = Animator.state(p);
                                // t is given in seconds and converted at 20 ticks per second. For
                                // example, t = 1.5 gives a start of 30.0.
                                Animator.play(p, m, 1.0f, 0.0f,
                                    FloatArgumentType.getFloat(c, "t") * 20.0f);
                                // Show the pose as is, without blending from the previous one.
                                s.since = 1000.0f;
                                // These fields are set after play, so they hold the values written
                                // here whatever play did to them.
                                s.prev = null;
                                // With frozen set, the move stays at time t until unfreeze or play
                                // clears it.
                                s.frozen = true;
                                return 1;
                            }))))
                .then(Commands.literal("dodgetest")
                    // Runs on the integrated server thread and reports CombatServer.debugDodge.
                    .executes(c -> {
                        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                        // getSingleplayerServer is null when connected to a remote server, so the
                        // command returns 0 there.
                        IntegratedServer srv = mc.getSingleplayerServer();
                        if (srv == null || mc.player == null) return 0;
                        // Only the UUID crosses to the server thread, where the matching
                        // ServerPlayer is looked up. The lookup can return null if the player has
                        // left by the time the task runs.
                        java.util.UUID id = mc.player.getUUID();
                        // execute queues the task, so the command returns 1 before the report
                        // arrives.
                        srv.execute(() -> {
                            net.minecraft.server.level.ServerPlayer sp = srv.getPlayerList().getPlayer(id);
                            if (sp != null) {
                                sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                                    com.torrolor.combat.server.CombatServer.debugDodge(sp)));
                            }
                        });
                        return 1;
                    }))
                .then(Commands.literal("unfreeze")
                    .executes(c -> {
                        LocalPlayer p = Minecraft.getInstance().player;
                        if (p == null) return 0;
                        Animator.State s = Animator.state(p);
                        s.frozen = false;
                        s.viewYaw = 0.0f;
                        // unfreeze also resets the view yaw set by the view command and stops the
                        // animator.
                        Animator.stop(p);
                        return 1;
                    }))
                .then(Commands.literal("parry")
                    // On the integrated server: the nearest lord within 24 blocks is parried by
                    // this player, and its name and description are reported.
                    .executes(c -> {
                        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                        IntegratedServer srv = mc.getSingleplayerServer();
                        if (srv == null || mc.player == null) return 0;
                        java.util.UUID id = mc.player.getUUID();
                        srv.execute(() -> {
                            net.minecraft.server.level.ServerPlayer sp = srv.getPlayerList().getPlayer(id);
                            if (sp == null) return;
                            // The search box reaches 24 blocks along each axis. Sorting by squared
                            // distance puts the nearest lord at index 0.
                            java.util.List<net.minecraft.world.entity.LivingEntity> near = sp.level()
                                .getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                                    sp.getBoundingBox().inflate(24.0),
                                    x -> com.torrolor.combat.AosoLink.isLord(x));
                            near.sort(java.util.Comparator.comparingDouble(x -> x.distanceToSqr(sp)));
                            // With no lord nearby, nothing is parried and no message is sent.
                            if (near.isEmpty()) return;
                            com.torrolor.combat.AosoLink.parried(near.get(0), sp);
                            sp.sendSystemMessage(
                                net.minecraft.network.chat.Component.literal(near.get(0).getName().getString()
                                    + " " + com.torrolor.combat.AosoLink.describe(near.get(0))));
                        });
                        return 1;
                    }))
                .then(Commands.literal("dual")
                    // Sets and saves the dual-wield option.
                    .then(Commands.argument("on", BoolArgumentType.bool())
                        .executes(c -> {
                            boolean on = BoolArgumentType.getBool(c, "on");
                            // The message below echoes the requested value.
                            CombatConfig.setDual(on);
                            net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
                            if (p != null) p.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                                "aoso_combat.config.dual_wield").append(": " + (on ? "ON" : "OFF")));
                            return 1;
                        })))
                .then(Commands.literal("help")
                    .executes(c -> {
                        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
                        // Help.show does the printing, and nothing happens without a player.
                        if (p != null) Help.show(p);
                        return 1;
                    }))
                .then(Commands.literal("state")
                    .executes(c -> {
                        LocalPlayer p = Minecraft.getInstance().player;
                        if (p == null) return 0;
                        Animator.State s = Animator.state(p);
                        // Prints the move and clock of the animator next to the input, charge,
                        // stamina and guard flags of CombatClient in one line.
                        p.sendSystemMessage(Component.literal("move=" + s.move
                            + " clock=" + s.clock
                            + " frozen=" + s.frozen
                            + " down=" + CombatClient.attackDown
                            + " queued=" + CombatClient.pressQueued
                            + " charging=" + CombatClient.charging
                            + " stamina=" + CombatClient.stamina
                            + " guard=" + CombatClient.guardSent
                            + " active=" + CombatClient.active()
                            + " held=" + CombatClient.attackHeld));
                        return 1;
                    }))
                .then(Commands.literal("fov")
                    .then(Commands.argument("deg", FloatArgumentType.floatArg(0.0f))
                        .executes(c -> { fov = FloatArgumentType.getFloat(c, "deg"); return 1; })))
                .then(Commands.literal("view")
                    // Sets the animator's view yaw, in degrees.
                    .then(Commands.argument("deg", FloatArgumentType.floatArg())
                        .executes(c -> {
                            LocalPlayer p = Minecraft.getInstance().player;
                            if (p == null) return 0;
                            // Unlike fov, any value is taken, negative ones included.
                            Animator.state(p).viewYaw = FloatArgumentType.getFloat(c, "deg");
                            return 1;
                        })))
        );
    }
}
