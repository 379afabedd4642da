// Part of the stand-in host: the client's input, its tick and its chat and config screen.
package standin;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class Client {
    private Client() {}

    /** How far the crosshair reaches a block. */
    static final double BLOCK_REACH = 4.5;

    /** One client tick, in the game's order: the player's tick and its movement input, the movement, the crosshair
     *  target, then the end of the tick (where the mod does its work). */
    static void tick() {
        Minecraft mc = Session.mc;
        LocalPlayer p = Session.localPlayer;
        Options o = mc.options;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        p.setOldPos();
        p.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        ClientInput in = p.input;
        in.keyPresses = new Input(o.keyUp.isDown(), o.keyDown.isDown(), o.keyLeft.isDown(), o.keyRight.isDown(),
                o.keyJump.isDown(), o.keyShift.isDown(), o.keySprint.isDown());
        in.moveVector = new Vec2(axis(o.keyLeft, o.keyRight), axis(o.keyUp, o.keyDown));
        if (!in.keyPresses.forward() || o.keyShift.isDown()) p.setSprinting(false);
        else if (o.keySprint.isDown()) p.setSprinting(true);
        p.setShiftKeyDown(o.keyShift.isDown());
        if (p.isShiftKeyDown()) in.moveVector = in.moveVector.scale(0.3f);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(p, in));
        walk(p, in);
        World.move(p);
        turnBody(p);
        mc.hitResult = pick(p);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static float axis(KeyMapping plus, KeyMapping minus) {
        return (plus.isDown() ? 1f : 0f) - (minus.isDown() ? 1f : 0f);
    }

    /** What the input asks for, added to the player's velocity: 0.1 a tick walking, 0.13 sprinting (half that in
     *  creative flight), turned by the yaw (x to the left, y forward); a jump when on the ground; in flight, jump
     *  rises and sneak sinks 0.3 a tick. */
    private static void walk(LocalPlayer p, ClientInput in) {
        double x = in.moveVector.x(), z = in.moveVector.y(), len = Math.sqrt(x * x + z * z);
        if (len > 1) { x /= len; z /= len; }
        boolean flying = p.getAbilities().flying;
        double speed = (p.isSprinting() ? 0.13 : 0.1) * (flying ? 0.5 : 1);
        float yaw = p.getYRot() * Mth.DEG_TO_RAD, sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        Vec3 v = p.getDeltaMovement();
        double vy = flying ? (in.keyPresses.jump() ? 0.3 : 0) - (in.keyPresses.shift() ? 0.3 : 0)
                : in.keyPresses.jump() && p.onGround() ? 0.42 : v.y;
        p.setDeltaMovement(v.x + (x * cos - z * sin) * speed, vy, v.z + (x * sin + z * cos) * speed);
    }

    /** The head looks where the player looks; the body turns with it while walking, else lags up to 50 degrees. */
    private static void turnBody(LocalPlayer p) {
        p.yHeadRot = p.getYRot();
        float off = Mth.wrapDegrees(p.getYRot() - p.yBodyRot);
        boolean walking = Math.abs(p.getX() - p.xo) + Math.abs(p.getZ() - p.zo) > 0.01;
        if (walking) p.yBodyRot = p.getYRot();
        else if (Math.abs(off) > 50) p.yBodyRot += off - Math.signum(off) * 50;
    }

    /** The crosshair target: the nearest entity the look meets within the entity reach and before any block, else
     *  the block within 4.5 blocks, else a miss. */
    static HitResult pick(LocalPlayer p) {
        Vec3 eye = p.getEyePosition(), look = p.getViewVector(1f);
        BlockHitResult block = p.level().clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        double reach = p.entityInteractionRange();
        if (block.getType() == HitResult.Type.BLOCK) reach = Math.min(reach, block.getLocation().distanceTo(eye));
        Vec3 end = eye.add(look.scale(reach));
        Entity best = null;
        double bestAt = 2;
        for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(reach + 1), e -> e.isPickable() && !e.isSpectator())) {
            double at = enter(e.getBoundingBox(), eye, end);
            if (at >= 0 && at < bestAt) { best = e; bestAt = at; }
        }
        if (best != null) return new EntityHitResult(best, eye.add(end.subtract(eye).scale(bestAt)));
        return block;
    }

    /** How far along the segment from a to b it enters the box (0..1), or -1 when it misses the box. */
    private static double enter(AABB box, Vec3 a, Vec3 b) {
        double[] from = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double lo = 0, hi = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (from[i] < min[i] || from[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - from[i]) / d[i], t2 = (max[i] - from[i]) / d[i];
            lo = Math.max(lo, Math.min(t1, t2));
            hi = Math.min(hi, Math.max(t1, t2));
        }
        return lo <= hi ? lo : -1;
    }

    /** The mapping a script key name stands for: the game's own, or the mod's {@code key.<mod>.<name>}. */
    static KeyMapping mapping(String name) {
        Options o = Session.mc.options;
        return switch (name) {
            case "attack" -> o.keyAttack;
            case "use" -> o.keyUse;
            case "forward" -> o.keyUp;
            case "back" -> o.keyDown;
            case "left" -> o.keyLeft;
            case "right" -> o.keyRight;
            case "sprint" -> o.keySprint;
            case "jump" -> o.keyJump;
            case "sneak" -> o.keyShift;
            default -> o.keyMappings.stream().filter(k -> k.getName().equals("key." + Session.container.getModId() + "." + name))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no key " + name));
        };
    }

    /** A key or button pressed or released; a mouse button first goes to the loader's mouse event, and when nobody
     *  cancels it the game does its own thing with it. */
    static void key(String name, String action) {
        if (action.equals("tap")) {
            key(name, "press");
            key(name, "release");
            return;
        }
        boolean press = switch (action) {
            case "press" -> true;
            case "release" -> false;
            default -> throw new IllegalArgumentException("key " + name + ": press, release or tap, not " + action);
        };
        KeyMapping k = mapping(name);
        if (k.getKey().type() == InputConstants.Type.MOUSE) {
            InputEvent.MouseButton.Pre e = new InputEvent.MouseButton.Pre(new MouseButtonInfo(k.getKey().value(), 0),
                    press ? InputConstants.PRESS : InputConstants.RELEASE);
            if (NeoForge.EVENT_BUS.post(e).isCanceled()) return;
        }
        k.setDown(press);
        LocalPlayer p = Session.localPlayer;
        if (k == Session.mc.options.keyAttack && press) attack(p);
        if (k == Session.mc.options.keyUse) use(p, press);
    }

    /** The game's attack: the main arm swings, and strikes the entity under the crosshair (the player's server copy
     *  strikes the server's entity) or mines the block there. */
    private static void attack(LocalPlayer p) {
        p.swing();
        HitResult hit = Session.mc.hitResult;
        if (hit instanceof EntityHitResult eh) {
            Host.out("vanilla attack " + eh.getEntity().getName().getString());
            Entity target = Session.serverLevel.getEntity(eh.getEntity().getId());
            if (target != null) Session.player.attack(target);
        } else if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK) {
            Host.out("mine " + p.level().getBlockState(bh.getBlockPos()));
        }
    }

    /** The game's use: the held item's own action, on both copies of the player; aimed at a block it goes no further. */
    private static void use(LocalPlayer p, boolean press) {
        List<Player> both = List.of(p, Session.player);
        InteractionHand hand = p.getMainHandItem().isEmpty() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (!press || p.getItemInHand(hand).isEmpty()) {
            both.forEach(q -> q.setUsingItem(false));
            return;
        }
        Host.out("use " + p.getItemInHand(hand));
        if (Session.mc.hitResult != null && Session.mc.hitResult.getType() == HitResult.Type.BLOCK) return;
        for (Player q : both) if (q.getItemInHand(hand).getItem().use(q.level(), q, hand) == InteractionResult.CONSUME) q.setUsingItem(true);
    }

    /** A chat line: {@code /...} runs a client command, anything else is said in chat. */
    static void chat(String text) {
        if (!text.startsWith("/")) {
            Host.out("chat <" + Session.localPlayer.getName().getString() + "> " + text);
            return;
        }
        try {
            Session.CLIENT_COMMANDS.execute(text.substring(1), new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            Host.out("chat " + e.getMessage());
        }
    }

    /** Opens the mod's config screen, sets the value through it and closes it (which saves and reloads). */
    static void config(String key, String value) {
        Screen screen = Session.container.getExtensionPoint(IConfigScreenFactory.class).createScreen(Session.container, null);
        Session.mc.gui.setScreen(screen);
        boolean found = ((ConfigurationScreen) screen).set(key, value);
        screen.onClose();
        if (!found) throw new IllegalArgumentException("no config value " + key);
        Host.out("config " + key + " " + value);
    }
}
