// Part of the stand-in host: the server side of the world (entities, movement, damage) and the client copies.
package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class World {
    private World() {}

    /** Each server entity's copy in the client level. */
    private static final Map<Entity, Entity> COPIES = new IdentityHashMap<>();

    static {
        Item sword = item("minecraft:iron_sword", new Item()), axe = item("minecraft:iron_axe", new Item());
        sword.tags.add(ItemTags.SWORDS);
        axe.tags.add(ItemTags.AXES);
        item("minecraft:mace", new MaceItem());
        item("minecraft:trident", new TridentItem());
        item("minecraft:bread", new Item());
        item("minecraft:stone", new BlockItem());
        item("minecraft:bow", new BowItem());
        item("minecraft:stick", new Item());
    }

    private static Item item(String id, Item item) { return BuiltInRegistries.ITEM.register(Identifier.parse(id), item); }

    /** Puts the local player into both levels. */
    static void join(ServerPlayer server, LocalPlayer client) {
        Session.serverLevel.addEntity(server);
        Session.server.getPlayerList().getPlayers().add(server);
        Session.clientLevel.addEntity(client);
    }

    // ---- the server tick ----

    static void serverTick() {
        ServerLevel level = Session.serverLevel;
        ServerPlayer local = Session.player;
        boolean was = local.onGround();
        // The server copy takes the client copy's pose as it is, with no movement packet and no
        // check of the move, unlike the game's server.
        copyPose(Session.localPlayer, local);
        land(local, was);
        Session.server.runTasks();
        level.setGameTime(level.getGameTime() + 1);
        for (Entity e : new ArrayList<>(level.allEntities())) {
            if (e.isRemoved()) continue;
            if (e != local) e.setOldPos();
            e.tick();
            if (e != local) {
                was = e.onGround();
                move(e);
                if (e instanceof LivingEntity le) land(le, was);
                // A projectile is discarded as soon as it lands, while in the game an arrow stays
                // stuck in the block until it is picked up or despawns.
                if (e instanceof Projectile && e.onGround()) e.discard();
            }
            if (e instanceof EnderDragon d) d.placeParts();
            if (e instanceof ServerPlayer p) {
                p.updateEquipment();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
        }
        // Dead mobs leave the level on the tick they die, without the twenty ticks a dying mob
        // stays in the game.
        level.allEntities().removeIf(e -> !(e instanceof Player) && (e.isRemoved() || !e.isAlive()));
    }

    /**
     * Plain movement: the position moves by the velocity; a downward move stops on the top of the first solid
     * block below the centre (onGround true, vertical velocity 0). fallDistance is cleared when the entity starts the
     * move on the ground and grows by every drop, the landing one too, so on the landing tick it holds the whole
     * fall. Then gravity ((vy - 0.08) * 0.98) and friction (horizontal * 0.546 on the ground, * 0.91 in the air)
     * leave the velocity for the next tick. Sets xo/yo/zo first and feeds a living entity's walk animation.
     * Creative flight has no gravity and no fall; a glide sinks 0.1 a tick drifting 0.5 along the look, takes no
     * fall and ends once it has landed.
     */
    public static void move(Entity e) {
        Level level = e.level();
        double x = e.getX(), y = e.getY(), z = e.getZ();
        e.xo = x;
        e.yo = y;
        e.zo = z;
        if (e.onGround()) e.fallDistance = 0;
        Vec3 v = e.getDeltaMovement();
        boolean flying = e instanceof Player p && p.getAbilities().flying;
        if (e instanceof LivingEntity le && le.fallFlying) {
            if (e.onGround()) le.fallFlying = false;
            else {
                Vec3 look = e.getViewVector(1f);
                // A fixed drift stands in for elytra flight here, while in the game a glide speeds
                // up or slows down with the pitch.
                v = new Vec3(look.x * 0.5, -0.1, look.z * 0.5);
                e.fallDistance = 0;
            }
        }
        if (flying) e.fallDistance = 0;
        double ny = y + v.y;
        boolean ground = false;
        // Only a downward move collides, and only with the block column under the new centre,
        // while the game checks the whole bounding box on every axis, so walls and ceilings stop
        // nothing here.
        if (v.y <= 0) {
            for (int b = (int) Math.floor(y - 1); b >= Math.ceil(ny - 1) && !ground; b--) {
                if (level.solid(BlockPos.containing(x + v.x, b, z + v.z))) {
                    ny = b + 1;
                    ground = true;
                }
            }
        }
        e.fallDistance += Math.max(0, y - ny);
        e.setPos(x + v.x, ny, z + v.z);
        e.setOnGround(ground);
        double friction = ground ? 0.546 : 0.91;
        e.setDeltaMovement(v.x * friction, flying ? 0 : ((ground ? 0 : v.y) - 0.08) * 0.98, v.z * friction);
        if (e instanceof LivingEntity le) le.walkAnimation.update((float) Math.sqrt(v.x * v.x + v.z * v.z));
    }

    /** A landing after a fall: the loader's fall event, then fall damage unless it was cancelled. */
    private static void land(LivingEntity e, boolean wasOnGround) {
        if (wasOnGround || !e.onGround() || e.fallDistance <= 0 || !e.isAlive()) return;
        LivingFallEvent ev = NeoForge.EVENT_BUS.post(new LivingFallEvent(e, e.fallDistance, 1f));
        if (ev.isCanceled()) return;
        // The 3 blocks of free fall are fixed here, while the game reads them from the safe fall
        // distance attribute.
        float damage = (float) Math.max(0, Math.ceil((ev.getDistance() - 3) * ev.getDamageMultiplier()));
        if (damage > 0) e.hurtServer(Session.serverLevel, e.damageSources().fall(), damage);
    }

    /** Position, old position, rotation, body and head yaw, ground, fall, sprint, crouch and velocity. */
    private static void copyPose(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setOnGround(from.onGround());
        to.fallDistance = from.fallDistance;
        to.setSprinting(from.isSprinting());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setDeltaMovement(from.getDeltaMovement());
        if (from instanceof LivingEntity f && to instanceof LivingEntity t) {
            t.yBodyRot = f.yBodyRot;
            t.yBodyRotO = f.yBodyRotO;
            t.yHeadRot = f.yHeadRot;
            t.yHeadRotO = f.yHeadRotO;
            t.fallFlying = f.fallFlying;
        }
    }

    // ---- the client copies ----

    /** Brings the client copies in line with the server. */
    static void sync() {
        Session.clientLevel.setGameTime(Session.serverLevel.getGameTime());
        // Every server entity is copied to the client every tick whatever its distance, while the
        // game sends only entities within tracking range.
        for (Entity e : Session.serverLevel.allEntities()) {
            if (e == Session.player || e.isRemoved()) continue;
            Entity c = copy(e);
            if (c instanceof LivingEntity lc) lc.walkAnimation.update((float) Math.sqrt(sq(e.getX() - e.xo) + sq(e.getZ() - e.zo)));
        }
        COPIES.entrySet().removeIf(en -> {
            if (!en.getKey().isRemoved()) return false;
            en.getValue().discard();
            Session.clientLevel.removeEntity(en.getValue());
            return true;
        });
        ServerPlayer server = Session.player;
        Session.localPlayer.setHealth(server.getHealth());
        if (server.needsSync) Session.localPlayer.setDeltaMovement(server.getDeltaMovement());
        server.needsSync = server.syncVelocity = false;
    }

    private static double sq(double d) { return d * d; }

    /** The entity's client copy (made on first use, same id and UUID) brought up to date. */
    private static Entity copy(Entity e) {
        Entity c = COPIES.get(e);
        if (c == null) {
            c = create(e.kind(), Session.clientLevel, e.getName().getString());
            c.copyIdentity(e);
            for (int i = 0; i < e.parts().size(); i++) c.parts().get(i).copyIdentity(e.parts().get(i));
            if (e instanceof ArmorStand a) ((ArmorStand) c).setMarker(a.isMarker());
            if (e instanceof Wolf w && w.getOwnerReference() != null) ((Wolf) c).setOwner(w.getOwnerReference().getUUID());
            COPIES.put(e, c);
            Session.clientLevel.addEntity(c);
        }
        copyPose(e, c);
        c.tickCount = e.tickCount;
        e.needsSync = e.syncVelocity = false;
        if (e instanceof LivingEntity le && c instanceof LivingEntity lc) {
            lc.setHealth(le.getHealth());
            lc.setItemInHand(InteractionHand.MAIN_HAND, le.getMainHandItem());
            lc.setItemInHand(InteractionHand.OFF_HAND, le.getOffhandItem());
        }
        if (e instanceof Projectile p) ((Projectile) c).setOwner(p.getOwner() == Session.player ? Session.localPlayer : COPIES.get(p.getOwner()));
        if (c instanceof EnderDragon d) d.placeParts();
        return c;
    }

    private static Entity create(String kind, Level level, String name) {
        return switch (kind) {
            case "zombie" -> new Zombie(level);
            case "cow" -> new Cow(level);
            case "armor_stand", "marker" -> new ArmorStand(level);
            case "wolf" -> new Wolf(level);
            case "dragon" -> new EnderDragon(level);
            case "arrow" -> new Arrow(level);
            case "player" -> level instanceof ServerLevel s ? new ServerPlayer(s, name) : new RemotePlayer((ClientLevel) level, name);
            default -> throw new IllegalArgumentException("no entity kind " + kind);
        };
    }

    // ---- the script's commands ----

    static void command(String name, String[] args) {
        command(Session.player, name, args);
    }

    private static void command(ServerPlayer p, String name, String[] a) {
        switch (name) {
            case "give" -> give(p, a);
            case "spawn" -> spawn(a[0], vec(a, 1), a.length > 4 ? a[4] : null);
            case "setblock" -> {
                Block block = Blocks.BY_NAME.get(a[3]);
                if (block == null) throw new IllegalArgumentException("no block " + a[3]);
                BlockPos pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                Session.serverLevel.setBlock(pos, block.defaultBlockState());
                Session.clientLevel.setBlock(pos, block.defaultBlockState());
            }
            case "tp" -> {
                Vec3 to = vec(a, 0);
                for (Entity e : copies(p)) {
                    e.moveTo(to.x, to.y, to.z);
                    e.setDeltaMovement(Vec3.ZERO);
                    e.fallDistance = 0;
                }
                if (a.length > 4) turn(p, Float.parseFloat(a[3]), Float.parseFloat(a[4]));
            }
            case "look" -> turn(p, Float.parseFloat(a[0]), Float.parseFloat(a[1]));
            case "hurt" -> hurt(p, a[0], Float.parseFloat(a[1]));
            case "fall" -> {
                int b = (int) Math.floor(p.getY() - 0.001);
                while (b > -64 && !p.level().solid(BlockPos.containing(p.getX(), b, p.getZ()))) b--;
                for (Entity e : copies(p)) {
                    e.moveTo(e.getX(), b + 1 + Double.parseDouble(a[0]), e.getZ());
                    e.setDeltaMovement(Vec3.ZERO);
                    e.setOnGround(false);
                    e.fallDistance = 0;
                }
            }
            case "fly" -> {
                for (Player e : copies(p)) e.getAbilities().mayfly = e.getAbilities().flying = on(a[0]);
            }
            case "glide" -> {
                for (Player e : copies(p)) e.fallFlying = on(a[0]);
            }
            case "respawn" -> respawn(p);
            case "as" -> as(a);
            case "state" -> state();
            default -> throw new IllegalArgumentException("no command " + name);
        }
    }

    /** The player's server copy, and its client copy when its client is this host. */
    private static List<Player> copies(ServerPlayer p) {
        return p == Session.player ? List.of(p, Session.localPlayer) : List.of(p);
    }

    private static void turn(ServerPlayer p, float yaw, float pitch) {
        for (Player e : copies(p)) {
            e.setYRot(yaw);
            e.setXRot(pitch);
            e.yHeadRot = e.yBodyRot = yaw;
        }
    }

    private static Vec3 vec(String[] a, int from) {
        return new Vec3(Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    /** {@code give main|off <item> [weapon] [tool] [damage=N]}: known items carry their own components. */
    private static void give(ServerPlayer p, String[] a) {
        String id = Identifier.parse(a[1]).toString();
        ItemStack stack = ItemStack.EMPTY;
        if (!id.equals("minecraft:air")) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            // An unknown id is registered on the spot as a plain item, while the game's registry
            // is fixed after loading and its give command rejects an unknown item.
            stack = new ItemStack(item != null ? item : item(id, new Item()));
            switch (id) {
                case "minecraft:iron_sword" -> { stack.set(DataComponents.WEAPON, true); damage(stack, 5); }
                case "minecraft:iron_axe" -> { stack.set(DataComponents.TOOL, true); damage(stack, 8); }
                case "minecraft:bread" -> stack.set(DataComponents.FOOD, true);
                default -> {}
            }
            for (int i = 2; i < a.length; i++) {
                if (a[i].equals("weapon")) stack.set(DataComponents.WEAPON, true);
                else if (a[i].equals("tool")) stack.set(DataComponents.TOOL, true);
                else if (a[i].startsWith("damage=")) damage(stack, Double.parseDouble(a[i].substring(7)));
                else throw new IllegalArgumentException("no item component " + a[i]);
            }
        }
        InteractionHand hand = switch (a[0]) {
            case "main" -> InteractionHand.MAIN_HAND;
            case "off" -> InteractionHand.OFF_HAND;
            default -> throw new IllegalArgumentException("no hand " + a[0]);
        };
        for (Player e : copies(p)) e.setItemInHand(hand, stack);
    }

    /** An attack-damage modifier on the main hand, as the game's weapons have. */
    private static void damage(ItemStack stack, double amount) {
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), amount), EquipmentSlot.MAINHAND))));
    }

    private static void spawn(String kind, Vec3 at, String name) {
        ServerLevel level = Session.serverLevel;
        Entity e = create(kind, level, name != null ? name : "Player" + (level.players().size() + 1));
        if (name != null && !(e instanceof Player)) e.setCustomName(name);
        if (kind.equals("marker")) ((ArmorStand) e).setMarker(true);
        // Every spawned wolf is owned by the local player, while a wolf spawned in the game starts
        // with no owner.
        if (e instanceof Wolf w) w.setOwner(Session.player.getUUID());
        e.moveTo(at.x, at.y, at.z);
        if (e instanceof EnderDragon d) d.placeParts();
        level.addEntity(e);
        copy(e);
        if (!(e instanceof ServerPlayer sp)) return;
        Session.server.getPlayerList().getPlayers().add(sp);
        track(sp);
    }

    /** A player who comes into the world and the players already there start to see each other. */
    static void track(ServerPlayer sp) {
        for (ServerPlayer other : Session.serverLevel.players()) {
            if (other == sp) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, sp));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(sp, other));
        }
    }

    /** The dead player back at 0 0 0 with full health, as a new body: the loader's clone event. */
    private static void respawn(ServerPlayer p) {
        if (p.isAlive()) throw new IllegalStateException(p.getName().getString() + " is not dead");
        // The same objects are revived in place at 0 0 0, while the game makes a new ServerPlayer
        // at the spawn point and its clone event carries both the old and the new player.
        for (Player e : copies(p)) {
            e.revive();
            e.setHealth(e.getMaxHealth());
            e.moveTo(0, 0, 0);
            e.setDeltaMovement(Vec3.ZERO);
            e.fallDistance = e.invulnerableTime = 0;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p));
    }

    /** Something hurts the player: a mob's blow, an arrow a mob shot, magic or the void. */
    private static void hurt(ServerPlayer p, String by, float amount) {
        ServerLevel level = p.level();
        DamageSource source;
        Arrow arrow = null;
        if (by.equals("magic")) source = p.damageSources().magic();
        else if (by.equals("void")) source = p.damageSources().fellOutOfWorld();
        else if (by.startsWith("arrow:")) {
            LivingEntity mob = find(by.substring(6));
            arrow = new Arrow(level);
            arrow.setOwner(mob);
            arrow.moveTo(mob.getX(), mob.getEyeY() - 0.1, mob.getZ());
            arrow.setDeltaMovement(p.getEyePosition().subtract(arrow.position()).normalize().scale(1.5));
            level.addEntity(arrow);
            copy(arrow);
            source = p.damageSources().arrow(arrow, mob);
        } else source = p.damageSources().mobAttack(find(by));
        // An arrow that went in stays in the player; one that was turned away flies on.
        if (p.hurtServer(level, source, amount) && arrow != null) arrow.discard();
    }

    private static LivingEntity find(String name) {
        for (Entity e : Session.serverLevel.allEntities())
            if (e instanceof LivingEntity le && le.isAlive() && le.getName().getString().equals(name)) return le;
        throw new IllegalArgumentException("no living entity named " + name);
    }

    /** {@code as <player> <command>}: the player's own commands, or what its client would send. */
    private static void as(String[] a) {
        ServerPlayer p = null;
        for (ServerPlayer q : Session.server.getPlayerList().getPlayers()) if (q.getName().getString().equals(a[0])) p = q;
        if (p == null) throw new IllegalArgumentException("no player " + a[0]);
        String[] rest = java.util.Arrays.copyOfRange(a, 2, a.length);
        ByteBuf buf = Unpooled.buffer();
        switch (a[1]) {
            case "do_move" -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, rest[0]);
                buf.writeFloat(rest.length > 1 ? Float.parseFloat(rest[1]) : 0f);
                buf.writeFloat(0f);
                ByteBufCodecs.VAR_INT.encode(buf, 0);
            }
            case "guard" -> buf.writeBoolean(on(rest[0]));
            case "mode" -> {
                buf.writeBoolean(on(rest[0]));
                buf.writeBoolean(on(rest[1]));
            }
            default -> {
                command(p, a[1], rest);
                return;
            }
        }
        Net.toServer(p, Session.container.getModId() + ":" + a[1], buf);
    }

    private static boolean on(String word) {
        return switch (word) {
            case "on", "true" -> true;
            case "off", "false" -> false;
            default -> throw new IllegalArgumentException("not on/off: " + word);
        };
    }

    /** One line an entity (a dead player too), the player first: name, id, position, rotation, velocity, health and held items. */
    private static void state() {
        for (Entity e : Session.serverLevel.allEntities()) {
            if (e.isRemoved() && !(e instanceof Player)) continue;
            StringBuilder s = new StringBuilder(String.format(Locale.ROOT, "state %s id %d pos %.2f %.2f %.2f rot %.1f %.1f motion %.2f %.2f %.2f",
                    e.getName().getString(), e.getId(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(),
                    e.getDeltaMovement().x, e.getDeltaMovement().y, e.getDeltaMovement().z));
            if (e instanceof LivingEntity le) s.append(String.format(Locale.ROOT, " health %.2f main %s off %s",
                    le.getHealth(), le.getMainHandItem(), le.getOffhandItem()));
            if (e instanceof Projectile pr && pr.getOwner() != null) s.append(" owner ").append(pr.getOwner().getName().getString());
            if (e.onGround()) s.append(" ground");
            if (e == Session.player && Net.stamina != null) s.append(" stamina ").append(Net.stamina);
            Host.out(s.toString());
        }
    }
}
