package com.torrolor.combat.client;

import com.torrolor.combat.CombatNet;
import com.torrolor.combat.WeaponClass;
import com.torrolor.combat.move.Move;
import com.torrolor.combat.move.Moves;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Client-side coordinator: key mappings, mouse input (attack key = attack, use key = guard),
 * per-tick combat logic (combos, charges, dodges, guard, stamina) and the packets that ask the
 * server to enforce the moves played locally.
 */
public final class CombatClient {
    private CombatClient() {}

    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("aoso_combat", "aoso_combat"));
    public static final KeyMapping DODGE =
            new KeyMapping("key.aoso_combat.dodge", 226, CATEGORY);
    /** Dedicated guard key; the use key guards too (see {@link #guardOnUse}). */
    public static final KeyMapping GUARD =
            new KeyMapping("key.aoso_combat.guard", 25, CATEGORY);
    /** Combat ↔ work mode. */
    public static final KeyMapping MODE =
            new KeyMapping("key.aoso_combat.mode", 29, CATEGORY);
    /** Master combat on/off. */
    public static final KeyMapping TOGGLE =
            new KeyMapping("key.aoso_combat.toggle", 17, CATEGORY);
    public static final KeyMapping LOCK =
            new KeyMapping("key.aoso_combat.lock", InputConstants.Type.MOUSE, 2 /*MMB*/, CATEGORY);

    /** The `enabled` flag as last told to the server; a change (e.g. from the config screen) or
     *  null makes the next tick apply and resend it. */
    static Boolean toldEnabled;

    /** Combat ↔ work mode, toggled with {@link #MODE}. Starts on. */
    public static boolean combatMode = true;

    /** Stamina and its maximum, mirrored from the server. */
    public static float stamina = 100f, maxStamina = 100f;
    /** Smoothed copy of {@link #stamina} that the bar actually draws. */
    public static float staminaShown = 100f;
    /** Ticks left of the "empty" red flash — set when a move is turned away for lack of stamina. */
    public static int staminaFlash;

    static boolean attackDown, pressQueued, chargedThisPress, charging; // charging ⇒ attack held for a charge move
    static int attackHeld, pressAge, chargeTicks;
    static boolean useDown, guardSent;
    /** A dodge press accepted while committed to an attack: waits for a cancel window. */
    static String dodgeQueued;
    static float dodgeYaw;
    static int dodgeAge;
    /** Ticks until the one-time "how to play" nudge; -1 = done / not due. */
    static int helpIn = -1;
    static float moveYaw;    // body yaw plus dodge heading when our own move started (drives dodge motion)

    /** Wires key mappings, config, event listeners and network callbacks. */
    public static void init(IEventBus modBus, ModContainer container) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.registerCategory(CATEGORY);
            e.register(DODGE);
            e.register(GUARD);
            e.register(LOCK);
            e.register(MODE);
            e.register(TOGGLE);
        });
        container.registerConfig(ModConfig.Type.CLIENT, CombatConfig.SPEC);
        modBus.addListener((ModConfigEvent.Loading e) -> CombatConfig.reloaded(e));
        modBus.addListener((ModConfigEvent.Reloading e) -> CombatConfig.reloaded(e));
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);
        modBus.addListener(Hud::register);
        modBus.addListener(CombatRenderTypes::register);
        NeoForge.EVENT_BUS.addListener(CombatClient::onTick);
        NeoForge.EVENT_BUS.addListener(CombatClient::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CombatClient::onMouse);
        NeoForge.EVENT_BUS.addListener(CombatClient::onInput);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // Forgetting the synced flag makes the next session resend it.
            toldEnabled = null;
            Animator.clear();
            LockOn.clear();
            Trails.clear();
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> {
            // The help nudge is scheduled only for players who have not seen it and have combat
            // enabled.
            helpIn = !Help.seen() && CombatConfig.enabled() ? 60 : -1;
            toldEnabled = null;
        });
        Fx.register();
        LockOn.register();
        Trails.register();
        FirstPerson.register();
        DebugCommands.register();
        CombatNet.onPlayMove = CombatClient::onPlayMove;
        CombatNet.onStance = p -> {
            Minecraft mc = Minecraft.getInstance();
            // Other players: mirror their guard and mode.
            if (mc.level != null && mc.level.getEntity(p.entity()) instanceof Player pl && pl != mc.player) {
                Animator.State s = Animator.state(pl);
                s.guard = p.guard();
                s.combatMode = p.combat();
                return;
            }
            // Ourselves: only accept the server dropping our guard.
            if (mc.player != null && p.entity() == mc.player.getId() && !p.guard()) {
                Animator.state(mc.player).guard = false;
                guardSent = false;
            }
        };
        CombatNet.onStamina = p -> {
            stamina = p.value();
            maxStamina = p.max();
        };
        CombatNet.onReject = p -> {
            LocalPlayer pl = Minecraft.getInstance().player;
            if (pl != null) {
                Animator.State s = Animator.state(pl);
                // Stops the animation only if the rejected move is still the one playing.
                if (p.move().equals(s.move)) Animator.stop(pl);
                charging = false;
            }
        };
        CombatNet.onHit = Fx::onHit;
    }

    // Attack input is ours only in combat mode, with a weapon class in hand (fists count) and no screen open.
    public static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Also requires Animator.calm, so any state it rejects blocks combat input.
        return combatMode && CombatConfig.enabled() && p != null && mc.gui.screen() == null
                && WeaponClass.of(p.getMainHandItem()) != WeaponClass.NONE && Animator.calm(p);
    }

    /** Dodging doesn't need a weapon in hand. */
    public static boolean canDodge() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        return combatMode && CombatConfig.enabled() && p != null && mc.gui.screen() == null
                && Animator.calm(p) && !p.getAbilities().flying;
    }

    /** Bare hands aimed at a block = working (placing/holding/mining), even with combat on. */
    static boolean handsOnBlock(LocalPlayer p) {
        HitResult hr = Minecraft.getInstance().hitResult;
        return WeaponClass.of(p.getMainHandItem()) == WeaponClass.UNARMED
                && hr != null && hr.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Should the attack key WORK (mine), not swing? Yes when the crosshair is on a block, nothing
     * is locked on and no foe is ahead.
     */
    static boolean working(LocalPlayer p) {
        HitResult hr = Minecraft.getInstance().hitResult;
        // A foe ahead or a lock-on turns a block click back into an attack.
        if (hr != null && hr.getType() == HitResult.Type.BLOCK) return LockOn.target() == null && !foeAhead(p);
        return false;
    }

    /**
     * Is a hostile mob, a player, or a mob targeting us within reach and inside a 35° cone of
     * the view direction?
     */
    static boolean foeAhead(LocalPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1f);
        double reach = 4.5;
        double cos = Math.cos(Math.toRadians(35));
        // The search box is one block wider than reach, so it still includes targets that the
        // width allowance below brings into range.
        for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(reach + 1))) {
            if (!(e instanceof LivingEntity le) || !le.isAlive() || e instanceof ArmorStand) continue;
            boolean foe = e instanceof Enemy || e instanceof Player
                    || (e instanceof Mob m && m.getTarget() == p);
            if (!foe) continue;
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double d = to.length();
            // Skips a foe sitting at the eye, which would otherwise divide by zero. Reach grows
            // with the target's width, so wide mobs count from further away.
            if (d < 1.0E-4 || d > reach + e.getBbWidth()) continue;
            // The dot product of two unit vectors is the cosine of the angle between them; above
            // cos 35°, about 0.82, the target is inside the cone.
            if (to.scale(1 / d).dot(look) > cos) return true;
        }
        return false;
    }

    /**
     * Does this stack place or operate a BLOCK? Block items do; any other item counts when its
     * class overrides {@code Item.useOn}.
     */
    // Cached per class: many items share a class.
    static final java.util.Map<Class<?>, Boolean> OWN_USE_ON = new java.util.concurrent.ConcurrentHashMap<>();

    static boolean useOnBlock(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof BlockItem) return true;
        return OWN_USE_ON.computeIfAbsent(item.getClass(), c -> {
            // getMethod also finds inherited public methods, so the declaring class shows whether
            // any class in the chain overrides useOn.
            try { return c.getMethod("useOn", UseOnContext.class).getDeclaringClass() != Item.class; }
            catch (NoSuchMethodException e) { return false; }
        });
    }

    /**
     * Does this stack DO something when right-clicked that is not a guard? True when its class
     * overrides {@code Item.use}, or when it is food or a consumable.
     */
    private static final java.util.Map<Class<?>, Boolean> OWN_USE = new java.util.HashMap<>();

    static boolean ownUse(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        return OWN_USE.computeIfAbsent(item.getClass(), c -> {
            try {
                Class<?> d = c.getMethod("use", Level.class, Player.class, InteractionHand.class).getDeclaringClass();
                return d != Item.class;
            } catch (NoSuchMethodException e) { return false; }
        }) || stack.has(DataComponents.FOOD) || stack.has(DataComponents.CONSUMABLE);
    }

    /** Right-click intent: guard (general), or, for block-use tools, let the game place/use it. */
    static boolean guardOnUse(LocalPlayer p) {
        // An item with its own right-click action keeps it.
        if (ownUse(p.getMainHandItem()) || ownUse(p.getOffhandItem())) return false;
        Minecraft mc = Minecraft.getInstance();
        HitResult hr = mc.hitResult;
        // A block-using item aimed at a block, with no foe around, uses the block.
        if (hr instanceof BlockHitResult && hr.getType() == HitResult.Type.BLOCK
                && (useOnBlock(p.getMainHandItem()) || useOnBlock(p.getOffhandItem()))) {
            // A lock-on or a foe ahead means guard rather than using the block.
            if (LockOn.target() == null && !foeAhead(p)) return false;
        }
        if (hr instanceof net.minecraft.world.phys.EntityHitResult eh) {
            Entity e = eh.getEntity();
            return e instanceof Enemy || e instanceof Player;   // parry PvE + PvP, never plain animals
        }
        if (hr instanceof BlockHitResult bh && hr.getType() == HitResult.Type.BLOCK) {
            // Sneak ALWAYS places (vanilla); never guard while sneaking/building.
            if (p.isShiftKeyDown()) return false;
            // Let vanilla handle anything with a UI or behaviour; only guard plain block faces.
            BlockPos pos = bh.getBlockPos();
            BlockState st = p.level().getBlockState(pos);
            // Has a block entity or a menu -> use it.
            if (p.level().getBlockEntity(pos) != null) return false;
            if (st.getMenuProvider(p.level(), pos) != null) return false;
            // These behave when clicked, so vanilla handles them:
            if (st.is(BlockTags.DOORS) || st.is(BlockTags.TRAPDOORS) || st.is(BlockTags.FENCE_GATES)
                    || st.is(BlockTags.BUTTONS) || st.is(BlockTags.BEDS)) return false;
            String n = st.getBlock().getClass().getSimpleName();
            // Matches on the block class's simple name, so any block class whose name contains one
            // of these words is left to the game.
            if (n.contains("Lever") || n.contains("Repeater") || n.contains("Comparator") || n.contains("Note")
                    || n.contains("Bell") || n.contains("Cake") || n.contains("Daylight") || n.contains("Crafting")
                    || n.contains("Anvil") || n.contains("Loom") || n.contains("Grindstone") || n.contains("Stonecutter")
                    || n.contains("Cartography") || n.contains("Smithing") || n.contains("Respawn") || n.contains("Composter")
                    || n.contains("Cauldron") || n.contains("Jukebox")) return false;
        }
        // A hit on a plain animal does not reach this line; it returned false above.
        return true; // bare hand / no usable block-face → guard
    }

    // ----- client event wiring -----------------------------------------------------------------

    /**
     * The attack key (attack) and use key (guard) are consumed HERE, on the mouse event, before the
     * game turns them into block-breaking and item-use. Cancelling the press is what stops the
     * vanilla action firing; the held state is then acted on in onTick().
     */
    private static void onMouse(InputEvent.MouseButton.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return;
        // Wraps the raw button info with zero coordinates only so the key mappings' matchesMouse
        // can test it.
        var b = new net.minecraft.client.input.MouseButtonEvent(0, 0, e.getMouseButtonInfo());
        int action = e.getAction();
        if (mc.options.keyAttack.matchesMouse(b)) {
            // The press is only taken over when it will not mine. A press the game handled is not
            // marked attackDown, so its release is passed through as well.
            if (action == InputConstants.PRESS && mc.gui.screen() == null && active() && !handsOnBlock(p) && !working(p)) {
                attackDown = true; attackHeld = 0; pressQueued = true; pressAge = 0; chargedThisPress = false;
                e.setCanceled(true);
            } else if (action == InputConstants.RELEASE && attackDown) {
                attackDown = false;
                e.setCanceled(true);
            }
        } else if (mc.options.keyUse.matchesMouse(b)) {
            if (action == InputConstants.PRESS && mc.gui.screen() == null && active() && guardOnUse(p)) {
                useDown = true; e.setCanceled(true);
            } else if (action == InputConstants.RELEASE && useDown) {
                useDown = false; e.setCanceled(true);
            }
        } else if (LOCK.matchesMouse(b) && action == InputConstants.PRESS && mc.gui.screen() == null && active()) {
            LockOn.toggle();
            e.setCanceled(true);
        }
    }

    private static void onTick(ClientTickEvent.Post e) {
        if (Hud.focus > 0) Hud.focus--;
        Minecraft mc = Minecraft.getInstance();
        Animator.tick(); // advance the playing moves
        // Sprung follow: stamina eases toward its truth, so spending it slides instead of snapping.
        staminaShown += (stamina - staminaShown) * 0.4f;
        if (staminaFlash > 0) staminaFlash--;
        LocalPlayer p = mc.player;
        if (p == null) return;
        if (!keysMoved) moveKeys(mc, p);
        // Counts down from 60 after login and fires once, on the tick it reaches 0.
        if (helpIn > 0 && --helpIn == 0) { Help.show(p); Help.markSeen(); }
        while (TOGGLE.consumeClick()) setEnabled(!CombatConfig.enabled());
        // A new player entity (respawn, dimension change) means re-telling the server whether combat is on.
        if (p.getId() != lastBody) { lastBody = p.getId(); toldEnabled = null; }
        // Apply a change the config screen made directly (and sync it on join).
        if (toldEnabled == null || toldEnabled != CombatConfig.enabled()) applyEnabled(p);
        else if (p.tickCount % 100 == 37) {
            // Periodic resend keeps the server's copy of the mode in step.
            ClientPacketDistributor.sendToServer(new CombatNet.Mode(combatMode && CombatConfig.enabled(), !CombatConfig.enabled()));
        }
        // Own stance follows the mode, independent of the weapon held.
        Animator.State own = Animator.state(p);
        boolean ownWant = combatMode && CombatConfig.enabled();
        if (own.combatMode != ownWant) own.combatMode = ownWant;
        // Master switch OFF: drain the combat keys and drop any held combat input.
        if (!CombatConfig.enabled()) {
            while (MODE.consumeClick()) p.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("aoso_combat.toggle.is_off", TOGGLE.getTranslatedKeyMessage()));
            while (LOCK.consumeClick()) ;
            while (DODGE.consumeClick()) ;
            charging = false; pressQueued = false; useDown = false; attackDown = false; dodgeQueued = null;
            return;
        }
        // MODE toggles combat/work mode, synced to the server.
        while (MODE.consumeClick()) {
            combatMode = !combatMode;
            ClientPacketDistributor.sendToServer(new CombatNet.Mode(combatMode, false));
            Animator.state(p).combatMode = combatMode;
            p.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    combatMode ? "aoso_combat.mode.combat" : "aoso_combat.mode.work"));
            if (!combatMode) { LockOn.clear(); charging = false; }
        }
        // Lock-on only toggles while combat input is active; other presses are drained.
        boolean act = active();
        while (LOCK.consumeClick()) { if (act) LockOn.toggle(); }
        boolean dodgePressed = false;
        while (DODGE.consumeClick()) dodgePressed = true;
        Animator.State s = Animator.state(p);
        if (canDodge()) {
            // New dodges are only queued on the ground. A dodge already queued can still fire.
            if (dodgePressed && p.onGround()) queueDodge(p);
            if (dodgeQueued != null) {
                Move dc = s.moveData(); float dt = s.time();
                // A queued dodge fires from idle, a cancel or combo window, a looping move, or late
                // hitstun; otherwise it waits a few ticks and is dropped.
                boolean canDodgeNow = dc == null || dc.cancellable(dt) || dc.inCombo(dt) || dc.loop
                        || (s.move != null && s.move.startsWith("hurt") && dt >= 0.10f);
                if (canDodgeNow) {
                    startMove(p, s, dodgeQueued, 0f, dodgeYaw);
                    dodgeQueued = null; charging = false; pressQueued = false;
                } else if (++dodgeAge > 7) dodgeQueued = null;
            }
        } else dodgeQueued = null;
        // When combat input is inactive, buffered presses and charges are dropped and a guard is
        // released once no use key is held. Held keys are cleared on death, outside combat mode or
        // with no weapon class in hand.
        if (!act) { pressQueued = false; charging = false; if (!useDown && guardSent) setGuard(p, s, false); if (!p.isAlive()) { useDown = false; attackDown = false; } if (!combatMode || WeaponClass.of(p.getMainHandItem()) == WeaponClass.NONE) { attackDown = false; useDown = false; } return; }
        WeaponClass wc = Animator.weapon(p);
        Move cur = s.moveData(); float t = s.time();
        // attackHeld, pressAge and chargeTicks all count client ticks.
        if (attackDown) attackHeld++;
        // commit a charge on RELEASE
        if (charging) {
            chargeTicks++;
            if (!attackDown) {
                String heavy = Moves.find(wc, "heavy"); charging = false;
                // Charge strength starts counting after 4 ticks and is full at 24; for example 14
                // charge ticks gives (14 - 4) / 20 = 0.5. The clamp keeps it within 0 to 1.
                if (heavy != null) startMove(p, s, heavy, Mth.clamp((chargeTicks - 4) / 20f, 0f, 1f), 0f);
            }
        } else if (pressQueued) {
            pressAge++;
            boolean free = cur == null || cur.inCombo(t) || cur.loop
                    || (s.move != null && s.move.startsWith("hurt") && t >= 0.10f); // cancel hitstun early
            // The click is cleared before the move starts, so an honoured press fires once only.
            if (free) { pressQueued = false; // consume the click once honored (else it lingers and re-fires)
                String next = nextLight(p, wc, s, cur, t); if (next != null) startMove(p, s, next, 0f, 0f); }
            else if (pressAge > 24) pressQueued = false; // combo window missed: drop the buffered click (no ghost attack)
        } else if (attackDown && !chargedThisPress && attackHeld >= 6 && (cur == null || cur.inCombo(t))) {
            String charge = Moves.find(wc, "charge");
            // Only reads s.move when a move is playing. A charge never starts straight out of a
            // heavy.
            if (charge != null && (cur == null || !s.move.endsWith("_heavy"))) {
                chargedThisPress = true; charging = true; chargeTicks = 0; startMove(p, s, charge, 0f, 0f);
            }
        }
        // Guard while the use or guard key is held and not charging, once the current move
        // (if any) is a guard hit, a parry, or cancellable.
        boolean want = (useDown || GUARD.isDown()) && !charging
                && (s.move == null || s.move.endsWith("_guard_hit") || s.move.endsWith("_parry")
                    || (cur != null && cur.cancellable(t)));
        if (want != guardSent) setGuard(p, s, want);
        // Runs after the wanted-guard check, so a committed move that cannot be cancelled drops
        // the guard even while the key is held.
        if (guardSent && s.move != null && !s.move.endsWith("_guard_hit") && !s.move.endsWith("_parry") && cur != null && !cur.cancellable(t))
            setGuard(p, s, false); // a committed, non-cancellable move drops the guard
    }

    /** Entity id of the player we last synced the enabled flag for; a different one triggers a resend. */
    private static int lastBody = Integer.MIN_VALUE;

    /** Once per install (a marker file in the config dir records it), move MODE and TOGGLE off
     *  their old default keys and tell the player. */
    private static boolean keysMoved;
    private static void moveKeys(Minecraft mc, LocalPlayer p) {
        // Set first so this runs once per session, whatever happens below.
        keysMoved = true;
        java.nio.file.Path mark = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("aoso_combat_keys.txt");
        try {
            if (java.nio.file.Files.exists(mark)) return;
            boolean moved = false;
            // Only rebinds a key still on its previous default, so a key the player chose is kept.
            if (MODE.getKey().getValue() == 21) { MODE.setKey(InputConstants.Type.KEYBOARD.getOrCreate(29)); moved = true; }
            if (TOGGLE.getKey().getValue() == 14) { TOGGLE.setKey(InputConstants.Type.KEYBOARD.getOrCreate(17)); moved = true; }
            if (moved) {
                // resetMapping rebuilds the key lookup after setKey, and save stores the new
                // bindings in the options file.
                KeyMapping.resetMapping(); mc.options.save();
                p.sendSystemMessage(net.minecraft.network.chat.Component.translatable("aoso_combat.keys.moved",
                        MODE.getTranslatedKeyMessage(), TOGGLE.getTranslatedKeyMessage()).withStyle(net.minecraft.ChatFormatting.GOLD));
            }
            // The marker is written even when nothing moved, so the check runs once per install.
            // If an exception skips it, the check runs again on the next launch.
            java.nio.file.Files.writeString(mark, "AOSO: Epic Combat keys moved off R / K (the shaders' keys)\n");
        } catch (Exception e) {}
    }

    /** Master combat on/off: flips the `enabled` config, resets held combat input when turning on,
     *  and plays a sound cue + overlay message. Returns 1 so it works behind a /command. */
    public static int setEnabled(boolean on) {
        Minecraft mc = Minecraft.getInstance();
        CombatConfig.set(on);
        // Turning on starts from combat mode with no held input, guard or move.
        if (on) { combatMode = true; charging = false; pressQueued = false; useDown = false; attackDown = false; guardSent = false;
            if (mc.player != null) { Animator.stop(mc.player); Animator.state(mc.player).guard = false; } }
        LocalPlayer p = mc.player;
        if (p != null) {
            applyEnabled(p);   // tells the server + clears input
            p.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(on ? "aoso_combat.toggle.on" : "aoso_combat.toggle.off",
                    TOGGLE.getTranslatedKeyMessage()).withStyle(on ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                    on ? net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON.value() : net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value(), on ? 1.0f : 0.8f, 0.9f));
        }
        // Always 1, so it can be returned directly as a command result.
        return 1;
    }

    /** Tell the server the current mode and enabled flag; when off, drop lock-on, held input,
     *  guard and the playing move. Idempotent. */
    private static void applyEnabled(LocalPlayer p) {
        boolean on = CombatConfig.enabled();
        // Recorded before sending, so onTick sees the flag as synced and does not resend it on the
        // next tick.
        toldEnabled = on;
        // The second field is true only while combat is switched off.
        ClientPacketDistributor.sendToServer(new CombatNet.Mode(combatMode && on, !on));
        Animator.State s = Animator.state(p);
        s.combatMode = combatMode && on;
        if (!on) {
            LockOn.clear(); charging = false; pressQueued = false; useDown = false; attackDown = false; guardSent = false;
            s.guard = false; Animator.stop(p);
        }
    }

    private static void setGuard(LocalPlayer p, Animator.State s, boolean on) {
        // Local guard state and the server are updated together, so guardSent always matches what
        // was last sent.
        guardSent = on;
        s.guard = on;
        ClientPacketDistributor.sendToServer(new CombatNet.Guard(on));
    }

    /** Next light attack: continue the current combo, else pick an opener. */
    static String nextLight(LocalPlayer p, WeaponClass wc, Animator.State s, Move cur, float t) {
        // 1) Keep a standing combo going (cancel-window) by chaining to its NEXT attack.
        if (cur != null && cur.inCombo(t) && !cur.loop) {
            // Follows an explicit link only when that move exists. Otherwise the chain is worked
            // out from the name.
            if (cur.next != null && Moves.has(cur.next)) return cur.next;   // explicit combo routing, one hop
            String n = cur.name;
            int u = n.lastIndexOf("_l");
            // Advances a numbered light chain: a name ending "_l2" looks up "l3". A suffix that
            // isn't a number falls through, and so does a missing next step, which leads to "l1"
            // below.
            if (u >= 0) try { int k = Integer.parseInt(n.substring(u + 2)); String nx = Moves.find(wc, "l" + (k + 1)); if (nx != null) return nx; } catch (NumberFormatException e) {}
            // Dash and heavy attacks carry on into the second light attack, not the first.
            if (n.endsWith("_dash") || n.endsWith("_heavy")) { String l2 = Moves.find(wc, "l2"); if (l2 != null) return l2; }
            return Moves.find(wc, "l1");
        }
        // 2) Opener: plunge when well above ground (not flying), dash attack when sprinting, else the first light.
        boolean aloft = p.getAbilities().flying || p.isFallFlying() || (p.getAbilities().mayfly && !p.onGround());
        // Needs more than 1.4 blocks of drop below the feet.
        if (!aloft && !p.onGround() && heightAboveGround(p) > 1.4) { String pl = Moves.find(wc, "plunge"); if (pl != null) return pl; }   // aerial
        if (p.isSprinting() && p.onGround()) { String d = Moves.find(wc, "dash"); if (d != null) return d; } // dash-attack
        return Moves.find(wc, "l1");
    }

    /** Blocks from actual block collision to {@code p}'s feet; capped at 6. */
    static double heightAboveGround(net.minecraft.world.entity.player.Player p) {
        net.minecraft.world.phys.Vec3 from = p.position();
        // Casts 6 blocks straight down from the feet. Fluids count as a hit, so over water the
        // height is measured to the surface.
        var hit = p.level().clip(new net.minecraft.world.level.ClipContext(from, from.add(0, -6, 0),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.ANY, p));
        // Nothing within 6 blocks counts as 6.
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? 6.0
                : from.y - hit.getLocation().y;
    }

    /**
     * Queue a dodge from the movement keys: a back step with no direction, a roll along the held
     * direction otherwise; while locked on, sideways input gives a side step and straight back a back step.
     */
    private static void queueDodge(LocalPlayer p) {
        Options o = Minecraft.getInstance().options;
        float f = (o.keyUp.isDown() ? 1f : 0f) - (o.keyDown.isDown() ? 1f : 0f);   // + forward, - back
        float l = (o.keyLeft.isDown() ? 1f : 0f) - (o.keyRight.isDown() ? 1f : 0f); // + left, - right
        boolean moving = Math.abs(f) > 0.2f || Math.abs(l) > 0.2f;
        String clip; float yaw = 0f;
        if (LockOn.target() != null){
            // While locked on, pulling straight back with no sideways input is a back step, not a
            // roll.
            if(moving && !(f < -0.2f && Math.abs(l) < 0.5f)) {
                // Locked on: mostly sideways = side step, otherwise a roll along the input.
                clip = Math.abs(l) > Math.abs(f) ? (l > 0 ? "step_l" : "step_r") : "roll_f";
            } else { clip = "step_b"; }
            if (clip.equals("roll_f"))
                yaw = (float) (Mth.atan2(-l, f) * 180.0 / Mth.PI);
        } else if (!moving){clip = "step_b";} //backstep
        else{ clip = "roll_f";
                yaw = (float) (Mth.atan2(-l, f) * 180.0 / Mth.PI); }       // free roll heading
        // A missing step variant becomes a forward roll, and nothing is queued if the roll is
        // missing too.
        if (!Moves.has(clip)) { // variant missing -> forward roll
            clip = "roll_f";
        }
        if (Moves.has(clip)) { dodgeQueued = clip; dodgeYaw = yaw; dodgeAge = 0; }
    }

    /** Apply a move locally + optimistically spend stamina + ask the server to enforce it. Exhausted stamina turns the move away. */
    static void startMove(LocalPlayer p, Animator.State s, String move, float charge, float yaw) {
        Move m = Moves.get(move); if (m == null) return;
        // A heavy released from a charge still fires with empty stamina.
        boolean fromCharge = move.endsWith("_heavy")
                && s.move != null && s.move.endsWith("_charge");
        // Only a fully empty bar blocks a move. A move costing more than what is left still plays;
        // with 5 stamina and a cost of 20 the bar just drops to 0.
        if (m.cost > 0 && stamina <= 0 && !fromCharge) { staminaFlash = 12; return; }
        // Clears the guard locally only; the server is not sent a guard-off here.
        if (guardSent) { guardSent = false; s.guard = false; } // an action drops the guard
        Animator.play(p, move, charge, yaw, 0f);
        // Attacks (not dodges) put the body on alert.
        if (!move.startsWith("roll_") && !move.startsWith("step_")) s.alert = 100;
        // Stored so a dodge keeps its starting heading while the body turns.
        moveYaw = p.getYRot() + yaw;
        // Clamped at 0, because a move that costs more than what is left still plays.
        stamina = Math.max(0f, stamina - m.cost); // optimistic; the server sends the real value
        p.setSprinting(false); // committing a move ends the sprint
        ClientPacketDistributor.sendToServer(new CombatNet.DoMove(move, charge, yaw, 0));
    }

    /** Server says a player started a move: play it (our own only while combat is enabled). */
    private static void onPlayMove(CombatNet.PlayMove pm) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Our own moves are played only while combat is enabled; other players' moves always are.
        if (mc.level.getEntity(pm.entity()) instanceof Player pl && (pl != mc.player || CombatConfig.enabled())) {
            Animator.play(pl, pm.move(), pm.charge(), pm.yaw(), 0f);
            // Actions put the body on alert; dodges, hit-stun and heavy landings do not.
            if (!pm.move().startsWith("roll_") && !pm.move().startsWith("step_")
                    && !pm.move().startsWith("hurt") && !pm.move().equals("land_heavy")) Animator.state(pl).alert = 100;
            // A move confirmed by the server clears any pending charge and buffered press.
            if (pl == mc.player) { charging = false; pressQueued = false; moveYaw = pl.getYRot(); }
        }
    }

    /** Drives our own velocity from the playing move: plunge falls and the move's motion curve. */
    private static void onPlayerTick(PlayerTickEvent.Pre e) {
        if (!(e.getEntity() instanceof LocalPlayer p) || !p.isAlive() || !CombatConfig.enabled()) return;
        Animator.State s = Animator.peek(p);
        if (s == null || s.move == null || s.frozen) return;
        Move m = s.moveData(); if (m == null) return;
        // Falling phase while airborne: fast drop, horizontal speed bleeds off.
        if (m.falling(s.time()) && !p.onGround()) {
            Vec3 v = p.getDeltaMovement();
            // Forces a fall of at least 1.15 blocks per tick and keeps 60% of the horizontal speed
            // each tick.
            p.setDeltaMovement(v.x * 0.6, Math.min(v.y, -1.15), v.z * 0.6);
            return;
        }
        if (m.motions.isEmpty()) return;
        m.motion(s.time(), motion);
        // An all-zero sample leaves vanilla movement untouched for this tick.
        if (motion[0] == 0 && motion[1] == 0 && motion[2] == 0) return;
        // Dodges move along the heading they started with; other moves follow the body's facing.
        boolean dodge = s.move.startsWith("roll_") || s.move.startsWith("step_");
        float yaw = (dodge ? moveYaw : p.getYRot()) * Mth.DEG_TO_RAD;
        // Forward and right unit vectors for this yaw on the horizontal plane.
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);   // forward
        double rx = -Mth.cos(yaw), rz = -Mth.sin(yaw);   // right
        // No forward push into a living, pickable entity just ahead.
        double fwd = motion[0];
        if (fwd > 0) {
            // Probes a box 0.7 blocks ahead, widened by 0.15 on each side, so a lunge stops short
            // of a body.
            AABB ahead = p.getBoundingBox().move(fx * 0.7, 0, fz * 0.7).inflate(0.15, 0, 0.15);
            for (Entity en : p.level().getEntities(p, ahead)) {
                if (en instanceof LivingEntity && en.isAlive() && en.isPickable()) { fwd = 0; break; }
            }
        }
        // Divided by 20 ticks per second, so a curve value of 6 moves 0.3 blocks per tick.
        double vx = (fx * fwd + rx * motion[2]) / 20.0, vz = (fz * fwd + rz * motion[2]) / 20.0;
        Vec3 v = p.getDeltaMovement();
        double vy = motion[1] != 0 ? motion[1] / 20.0 : v.y;   // a vertical curve value overrides, else keep current Y
        p.setDeltaMovement(vx, vy, vz);
    }
    /**
     * Reused on every call so no array is allocated each tick.
     */
    private static final float[] motion = new float[3];

    /** Damps our movement input while a move plays or while guarding. */
    private static void onInput(MovementInputUpdateEvent e) {
        if (e.getEntity() instanceof LocalPlayer p && CombatConfig.enabled()) {
            Animator.State s = Animator.peek(p);
            if (s != null) {
                net.minecraft.client.player.ClientInput in = e.getInput();
                float k = 1f;
                if (s.move != null) {
                    // Dodges take input fully away; charges walk slowly; other moves nearly root.
                    // Jumping is suppressed during any move.
                    boolean dodge = s.move.startsWith("roll_") || s.move.startsWith("step_");
                    // Input is multiplied by 0 for dodges, 0.35 for charges and 0.15 for any other
                    // move.
                    k = dodge ? 0f : s.move.endsWith("_charge") ? 0.35f : 0.15f;
                    net.minecraft.world.entity.player.Input kp = in.keyPresses;
                    // Input is rebuilt with jump set to false; every other key keeps its state.
                    in.keyPresses = new net.minecraft.world.entity.player.Input(
                            kp.forward(), kp.backward(), kp.left(), kp.right(),
                            false, kp.shift(), kp.sprint());
                } else if (s.guard) {
                    // Guarding walks slowly.
                    k = 0.45f;
                }
                if (k < 1f) {
                    in.moveVector = in.moveVector.scale(k);
                    // Sprint ends whenever input is cut below half, which includes guarding at
                    // 0.45.
                    if (k < 0.5f) p.setSprinting(false);
                }
            }
        }
    }

}
